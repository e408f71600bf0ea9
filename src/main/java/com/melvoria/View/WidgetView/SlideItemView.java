/*
 * The row scrolls sideways to reveal an options layout beyond its visible content. On release, the
 * scroll offset and the lift point decide the outcome. The row can open through SlideOpenRunnable,
 * close by scrolling back to zero, or report onReset, onOpened or onClosed. The child views are
 * found on the first measure, and the listener is called without a null check.
 */
package com.melvoria.View.WidgetView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fix.FixService.R;

import app.dialog.SlideOpenRunnable;

/**
 * 侧滑删除布局
 */
public class SlideItemView extends HorizontalScrollView {
    public LinearLayout optLayout;
    public LinearLayout visibleLayout;
    public boolean isOpened = false;
    public boolean firstMeasure = true;
    public int downX;
    public TextView deleteText;
    public SlideItemListener listener;

    public SlideItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The views are found once, after super.onMeasure; until then the fields stay null.
        if (firstMeasure) {
            optLayout = findViewById(R.id.lay_opt);
            visibleLayout = findViewById(R.id.lay_visibile);
            deleteText = findViewById(R.id.tv_delete);
            firstMeasure = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX is relative to this view, as is the release point below, wherever the row
                // sits on the screen.
                downX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                long scrollX = this.getScrollX();

                int currentX = (int) ev.getX();
                // A tap on the closed, unscrolled row, within the visible content, counts as a
                // reset.
                if (scrollX == 0 && (downX == currentX && !isOpened) && currentX <= visibleLayout.getWidth()) {
                    listener.onReset();
                } else if (scrollX >= optLayout.getWidth() / 3) {
                    if (!isOpened) {
                        post(new SlideOpenRunnable(this));
                    } else {
                        int deleteLeft = deleteText.getLeft(); // 内容页左滑打开菜单后，菜单的起点位置
                        int visibleRight = visibleLayout.getRight();// 内容页右边
                        if (currentX >= visibleRight - scrollX) { // 判断手指点击的位置是否是菜单
                            // 手指所点击的位置对应Menu中的位置
                            long menuX = currentX - (visibleRight - scrollX);
                            if (Math.abs(menuX) < deleteLeft) {
                                listener.onClosed();
                            } else {
                                listener.onOpened();
                            }
                        } else {
                            closeItem();
                        }
                    }
                } else {
                    closeItem();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setEnable(boolean isEnable) {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void closeItem() {
        // The work is posted, so it runs once the current event, including super.onTouchEvent, has
        // been handled.
        post(new Runnable() {
            @Override
            public void run() {
                isOpened = false;
                smoothScrollTo(0, 0); // 关闭菜单
            }
        });
    }

    public void setOnViewStateChangedListener(SlideItemListener listener) {
        this.listener = listener;
    }

    public interface SlideItemListener {
        void onSlideStart(int position);

        void onSlideMove(int position);

        void onSlideEnd(int position);

        void onOpened();

        void onClosed();

        void onReset();
    }
}
