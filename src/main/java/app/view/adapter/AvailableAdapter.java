/*
 * Shows a list of strings, one per row. getCount reports the list size. getView inflates the
 * available_adapter layout only when no view is handed in, keeps the row's title TextView in a
 * holder stored as the view's tag, and writes the string for the given position into it.
 */
package app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fix.FixService.R;

import java.util.ArrayList;

/**
 * 文件名：AvailableAdapter
 * Description：可用列表显示适配器类
 */
public class AvailableAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<String> itemList;     //存放显示的名称列表

    /**
     * 可用列表
     */
    public class AvailableViewHolder{
        public TextView titleView;         //名称
    }
    public AvailableAdapter(Context context, ArrayList<String> itemList) {
        // The adapter keeps the caller's list itself, not a copy, so getCount and getView read
        // whatever it holds at call time.
        this.itemList = itemList;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return itemList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        AvailableViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.available_adapter, null);
            holder = new AvailableViewHolder();
            holder.titleView = convertView.findViewById(R.id.title_name);   //名称
            // The holder set as the tag here is what the reuse branch casts back, so reused rows
            // skip inflation and findViewById.
            convertView.setTag(holder);
        } else {
            holder = (AvailableViewHolder) convertView.getTag();
        }
        holder.titleView.setText(itemList.get(position));
        return convertView;
    }
}
