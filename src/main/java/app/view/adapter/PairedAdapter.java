/*
 * Lists paired entries as swipeable rows and turns each row's slide events into callbacks on
 * listener that carry the row's position. getView inflates paired_adapter anew on every call and
 * builds a fresh holder. The holder stretches the visible layout to the screen width and hooks a
 * SlideItemView listener. The row shows the primary text, followed on a new line by the secondary
 * text when that is not empty. Forwarded events are debounced per holder by 500 ms timestamps.
 */
package app.view.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fix.FixService.R;
import com.melvoria.View.WidgetView.SlideItemView;

import java.util.ArrayList;

/**
 * 文件名：PairedAdapter
 * Description：配对列表显示适配器类
 */
public class PairedAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context;
    public ArrayList<String> primaryList;      // 标题列表
    /**
     * Read at every position up to getCount, which follows primaryList, so it must be at least as
     * long as primaryList.
     */
    public ArrayList<String> secondaryList;    // 副标题列表

    /**
     * 滑动事件监听
     */
    public SlideItemView.SlideItemListener listener;
    public class PairedViewHolder {
        /**
         * Both timestamps start at holder creation, so an event within 500 ms of the holder being
         * built is not forwarded.
         */
        public long lastResetTime = System.currentTimeMillis();
        public long lastOpenOrCloseTime = System.currentTimeMillis();
        public TextView titleView; 					// 标题
        public PairedViewHolder(final View convertView, final int position) {
            // 标题
            LinearLayout linearLayout = convertView.findViewById(R.id.lay_visibile);
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // 获得屏幕宽度
            linearLayout.getLayoutParams().width = dm.widthPixels;
            titleView = convertView.findViewById(R.id.tv_title);
            final SlideItemView slidingView = convertView.findViewById(R.id.slidingview);
            // Events are remapped for listener: onOpened becomes onSlideMove(position), onClosed
            // becomes onSlideEnd(position) and onReset becomes onSlideStart(position), so the int
            // argument carries the row position. The three slide callbacks are not forwarded.
            slidingView.setOnViewStateChangedListener(new SlideItemView.SlideItemListener() {
                @Override
                public void onSlideStart(int event_type) {
                }
                @Override
                public void onSlideMove(int event_type) {
                }
                @Override
                public void onSlideEnd(int event_type) {
                }
                @Override
                public void onOpened() {
                    // Forwarded only when more than 500 ms have passed since the last open or
                    // close. For example, an open 300 ms after a close is dropped but still
                    // restarts the timer.
                    if (lastOpenOrCloseTime != 0 && System.currentTimeMillis() - lastOpenOrCloseTime > 500) {
                        if (listener != null) {
                            listener.onSlideMove(position);
                            slidingView.closeItem();
                        }
                    }
                    lastOpenOrCloseTime = System.currentTimeMillis();
                }

                @Override
                public void onClosed() {
                    // A close is forwarded as onSlideEnd(position) under the same 500 ms rule,
                    // sharing lastOpenOrCloseTime with onOpened.
                    if (lastOpenOrCloseTime != 0 && System.currentTimeMillis() - lastOpenOrCloseTime > 500) {
                        if (listener != null) {
                            listener.onSlideEnd(position);
                            slidingView.closeItem();
                        }
                    }
                    lastOpenOrCloseTime = System.currentTimeMillis();
                }

                @Override
                public void onReset() {
                    // Resets keep their own timestamp, so they are not debounced against opens or
                    // closes.
                    if (lastResetTime != 0 && System.currentTimeMillis() - lastResetTime > 500) {
                        if (listener != null) {
                            listener.onSlideStart(position);
                        }
                    }
                    lastResetTime = System.currentTimeMillis();
                }
            });
        }
    }
    public PairedAdapter(Context context, ArrayList<String> primaryList, ArrayList<String> secondaryList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.primaryList = primaryList;
        this.secondaryList = secondaryList;
    }
    @Override
    public int getCount() {
        return primaryList.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new view on each call even when convertView is given, so each call also
        // creates a new holder and slide listener.
        convertView = inflater.inflate(R.layout.paired_adapter, null);
        final PairedViewHolder holder = new PairedViewHolder(convertView, position);
        convertView.setTag(holder);
        String titleString;
        // An empty secondary string gives just the primary text; otherwise "A" and "B" show as two
        // lines, "A" then "B".
        if ("".equals(secondaryList.get(position))) {
            // 仅标题
            titleString = primaryList.get(position);
        } else {
            // 标题+副标题
            titleString = primaryList.get(position) + "\n" + secondaryList.get(position);
        }
        holder.titleView.setText(titleString);
        return convertView;
    }
}
