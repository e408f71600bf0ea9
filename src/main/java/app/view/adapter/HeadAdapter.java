/*
 * Shows a list of titles, each with a value field filled from the values map, keyed by the row
 * position cast to byte. getCount reports count, which starts at the title count and is capped by
 * setCount. getView inflates head_item for new row views, sets margins on its inner layout and
 * keeps a holder as the view's tag; reused views get their title and value rewritten for the new
 * position.
 */
package app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fix.FixService.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件名：HeadAdapter
 * Description：标题显示适配器类
 */
public class HeadAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<String> titles;  // 需显示的标题
    public int count = 0;     		// 需显示的个数
    /**
     * Set from outside; while null, no value text is written, and reused rows are cleared.
     */
    public HashMap<Byte, String> values = null;
    /**
     * 标题显示适配器类
     */
    public class HeadViewHolder{
        public TextView titleView;            // 标题
        public TextView valueView;
        public HeadViewHolder(final View convertView, int position) {
            // 标题
            titleView = convertView.findViewById(R.id.title_textview);
            titleView.setText(titles.get(position));
            // 详情
            valueView = convertView.findViewById(R.id.value_textview);
        }
    }
    public HeadAdapter(Context context, ArrayList<String> titles) {
        this.titles = titles;
        inflater = LayoutInflater.from(context);
        count = this.titles.size();
    }

    // 需显示的个数
    public void setCount(int count) {
        // Caps count at the title list size; for example, setCount(10) with 4 titles gives 4, and
        // a smaller count shows just the first rows.
        this.count = count > titles.size() ? titles.size() : count;
    }
    @Override
    public int getCount() {
        return count;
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
        HeadViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.head_item, null);
            final LinearLayout linearLayout = convertView.findViewById(R.id.linear_layout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            // setMargins takes pixels, so these margins do not scale with screen density.
            params.setMargins(25, 0, 15, 0);
            linearLayout.setLayoutParams(params);
            // The holder writes the title for this position as it is built; the value is written
            // just after, when values allows.
            holder = new HeadViewHolder(convertView, position);
            if(values != null){
                if( position <= values.size() ){
                    String value = values.get((byte) position);
                    holder.valueView.setText( value );
                }
            }
            convertView.setTag(holder);
        } else {
            holder = (HeadViewHolder) convertView.getTag();
            // 标题
            holder.titleView.setText(titles.get(position));
            // A recycled row shows its value only when values is set and the position passes this
            // check, as a new row does; otherwise the value is left empty.
            holder.valueView.setText(null);
            if(values != null){
                if( position <= values.size() ){
                    String value = values.get((byte) position);
                    // 详情
                    holder.valueView.setText( value );
                }
            }
        }
        return convertView;
    }
}
