/*
 * Opens a SlideItemView when run; getWidth is 0 until optLayout has been laid out, so running it
 * before layout scrolls nowhere.
 */
package app.dialog;

import com.melvoria.View.WidgetView.SlideItemView;

/**
 * Marks the item open first, then smoothly scrolls it by the full width of optLayout.
 */
public class SlideOpenRunnable implements Runnable {
    @Override
    public void run() {
        view.isOpened = true;
        view.smoothScrollTo(view.optLayout.getWidth(), 0);
    }

    public final SlideItemView view;
    public SlideOpenRunnable(SlideItemView view) { this.view = view; }
}
