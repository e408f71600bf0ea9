/*
 * Shows one RecyclerView row per measurement channel, with a name, icon, value and unit.
 * updateItems fills the parallel name and icon lists for a device family and mode, and records the
 * device type. Each new ChannelViewHolder then registers its four views in maps, under a
 * creation-order index held in cursor. Values are written in getItemViewType: it maps a row
 * position to a data index, checks ValueTables.errorCodes at that index, and writes a two-decimal
 * value and a unit from ValueTables, or dashes. Since it returns the position itself, every row
 * has its own view type.
 */
package app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.CardReader;
import app.data.ValueTables;

import com.fix.FixService.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件名：ChannelAdapter
 * Description：显示数据通道值
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, and to read strings and resource ids in updateItems.
     */
    public Context context;
    /**
     * Row labels, one per position, each ending in a colon; getItemCount returns its size, so rows
     * exist only after names have been added.
     */
    public ArrayList<String> channelNames = new ArrayList<String>();
    /**
     * Resource ids found by name, kept in the same order as channelNames; getIdentifier yields 0
     * for a name it cannot find, and that 0 is still appended.
     */
    public ArrayList<Integer> iconIds = new ArrayList<Integer>();

    /**
     * Each new holder takes the channel index in cursor, registers its views under that index in
     * the maps, then advances cursor. onBindViewHolder sets the name and icon again for reused rows.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        public ChannelViewHolder(View itemView) {
            super(itemView);

            // With no names, the holder registers no views and cursor stays put, so
            // getItemViewType finds no value view for any position and writes nothing.
            if (channelNames.isEmpty()) {
                return;
            }

            // Wraps cursor to 0 once it reaches the name count. For example, with 8 names the
            // ninth holder takes index 0 and replaces index 0's views in all four maps.
            if( cursor >= channelNames.size()){
                cursor = 0;
            }

            // 显示通道名称
            nameViews.put(Integer.valueOf(cursor), itemView.findViewById(R.id.ch_name));
            // channelNames and iconIds must stay index-aligned; updateItems appends to both in
            // matching order.
            nameViews.get(Integer.valueOf(cursor)).setText(channelNames.get(cursor));

            // 显示通道值
            valueViews.put(Integer.valueOf(cursor), itemView.findViewById(R.id.ch_value));
            unitViews.put(Integer.valueOf(cursor), itemView.findViewById(R.id.ch_unit));
            imageViews.put(Integer.valueOf(cursor), itemView.findViewById(R.id.ch_imageview));

            // 显示图标
            int imageId = iconIds.get(cursor);
            imageViews.get(Integer.valueOf(cursor)).setImageResource(imageId);

            // The next new holder takes the following index; reused holders never pass through
            // here.
            cursor++;
        }

    }

    public ChannelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return channelNames.size();
    }

    /**
     * Sets the row's name and icon; values are written through the view maps when getItemViewType
     * runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.ch_name)).setText(channelNames.get(position));
        ((ImageView) holder.itemView.findViewById(R.id.ch_imageview)).setImageResource(iconIds.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.channels_item, null);
        // Creating the holder is the step that fills the view maps and advances cursor, so rows
        // register in the order RecyclerView asks for new holders.
        return new ChannelViewHolder(view);
    }



    /**
     * Set by updateItems; getItemViewType tests it through CardReader to choose both the
     * position-to-index mapping and which rows get values.
     */
    public long deviceType;
    // 依次创建的视图所对应的通道序号
    public byte cursor = 0;

    /**
     * Keyed by the cursor value at holder creation, while getItemViewType reads valueViews and
     * unitViews by adapter position. A value therefore reaches a row when that row's holder was
     * registered under the same number as its position.
     */
    public HashMap<Integer, TextView> nameViews = new HashMap<Integer, TextView>();
    public HashMap<Integer, TextView> valueViews = new HashMap<Integer, TextView>();
    public HashMap<Integer, TextView> unitViews = new HashMap<Integer, TextView>();
    public HashMap<Integer, ImageView> imageViews = new HashMap<Integer, ImageView>();

    // 按位置查找通道的数据序号，并刷新对应的值和单位
    @Override
    public int getItemViewType(int position) {
        // index is the ValueTables key for this position. Every return in the method yields
        // position, so each position is its own view type, and RecyclerView reuses a holder only
        // for rows of the same type.
        byte index = 0;
        // Below 18, and for F201 devices, which have no FAD rows, one mapping applies: positions 3
        // to 7 read 4, 8 or 11, 5, 7, 6, and later positions read their own number.
        if(ValueTables.mode < 18 || CardReader.isF201Family(deviceType)) {
            if(position < 3){
                // Positions 0, 1 and 2 read indexes 2, 1 and 3 in both branches.
                switch (position){
                    case 0:
                        index = 2;
                        break;
                    case 1:
                        index = 1;
                        break;
                    default:
                        index = 3;
                }
            } else {
                switch (position){
                    case 3:
                        index = 4;
                        break;
                    case 4:
                        // Position 4 reads index 11 for F231 devices and 8 otherwise.
                        index = CardReader.isF231Family(deviceType) ? (byte)11 : (byte)8;
                        break;
                    case 5:
                        index = 5;
                        break;
                    case 6:
                        index = 7;
                        break;
                    case 7:
                        index = 6;
                        break;
                    default:
                        // From position 8 on, the index equals the position; for example, position
                        // 9 reads index 9.
                        index = (byte) position;
                        break;
                }
            }
        } else {
            // Reached only when ValueTables.mode is 18 or above and the device is not F201.
            if(position < 3){
                switch (position){
                    case 0:
                        index = 2;
                        break;
                    case 1:
                        index = 1;
                        break;
                    default:
                        index = 3;
                }
            } else {
                // F231 keeps the lower-mode mapping for positions 3 to 7. Positions 8, 9 and 13
                // add 4, giving 12, 13 and 17, and positions 10, 11 and 12 read 16, 15 and 14.
                if(CardReader.isF231Family(deviceType)){
                    switch (position){
                        case 3:
                            index = 4;
                            break;
                        case 4:
                            index = CardReader.isF231Family(deviceType) ? (byte)11 :(byte) 8;
                            break;
                        case 5:
                            index = 5;
                            break;
                        case 6:
                            index = 7;
                            break;
                        case 7:
                            index = 6;
                            break;
                        case 8:
                        case 9:
                        case 13:
                            index = (byte) (position + 4);
                            break;
                        case 10:
                            index = 16;
                            break;
                        case 11:
                            index = 15;
                            break;
                        case 12:
                            index = 14;
                            break;
                        default:
                            index = (byte) position;
                            break;
                    }
                } else if(CardReader.isF211Family(deviceType)){
                    // F211 maps its FAD rows: positions 3, 4 and 8 add 9, giving 12, 13 and 17,
                    // and positions 5, 6 and 7 read 16, 15 and 14.
                    switch (position){
                        case 3:
                        case 4:
                        case 8:
                            index = (byte) (position + 9);
                            break;
                        case 5:
                            index = 16;
                            break;
                        case 6:
                            index = 15;
                            break;
                        case 7:
                            index = 14;
                            break;
                        default:
                            index = (byte) position;
                            break;
                    }
                } else {
                    // Any other family reads the index equal to the position.
                    index = (byte) position;
                }
            }
        }
        // The low 8 bits of status decide validity. A missing entry or a nonzero low byte goes to
        // the dashes branch, while for example 0x100 has low byte 0 and counts as valid.
        Long status = ValueTables.errorCodes.get(index);
        // Looked up by position, boxed to Integer to match the keys the holders stored.
        TextView valueView = valueViews.get(position);
        TextView unitView = unitViews.get(position);
        if(status != null && (status & 0xFFL) <= 0L){
            // No value view is registered for this position, so nothing is written.
            if(valueView == null){
                return position;
            }
            // Two decimals with at least one integer digit; for example, 0.5 shows as 0.50 and
            // 3.14159 as 3.14.
            DecimalFormat df = new DecimalFormat("#0.00");
            if(ValueTables.mode < 18 || CardReader.isF201Family(deviceType)){
                // Below 18, rows from position 3 on are refreshed only for F201 and F231 devices;
                // F201 rows are refreshed here in any mode.
                if(position >= 3 && !CardReader.isF201Family(deviceType) && !CardReader.isF231Family(deviceType)){
                    return position;
                }
                // Recomputes the same indexes as the first mapping for positions 0 to 7; position
                // 8 and beyond reach the default and return without writing.
                switch (position) {
                    case 0:
                        index = 2;
                        break;
                    case 1:
                        index = 1;
                        break;
                    case 2:
                        index = 3;
                        break;
                    case 3:
                        index = 4;
                        break;
                    case 4:
                        index = (byte) (CardReader.isF231Family(deviceType) ? 11 : 8);
                        break;
                    case 5:
                        index = 5;
                        break;
                    case 6:
                        index = 7;
                        break;
                    case 7:
                        index = 6;
                        break;
                    default:
                        if(position >= 3){
                            return position;
                        }
                        index = 3;
                        break;
                }
                // Expects values and units to hold entries for every index whose errorCodes
                // entry passed the check above.
                valueView.setText( df.format( ValueTables.values.get(index) ) );
                unitView.setText(ValueTables.units.get(index));
                return position;
            } else {
                // Mode 18 or above on a non-F201 device.
                if(position < 3){
                    switch (position){
                        case 0:
                            index = 2;
                            break;
                        case 1:
                            index = 1;
                            break;
                        default:
                            index = 3;
                    }
                    // Positions 0 to 2 are written here for every family.
                    valueView.setText( df.format( ValueTables.values.get(index) ) );
                    unitView.setText(ValueTables.units.get(index));
                } else {
                    // For F231, positions 10 to 12 write indexes 16, 15 and 14 and return at once;
                    // positions past 13 return without writing.
                    if(CardReader.isF231Family(deviceType)){
                        switch (position){
                            case 3:
                                index = 4;
                                break;
                            case 4:
                                index = (byte) (CardReader.isF231Family(deviceType) ? 11 : 8);
                                break;
                            case 5:
                                index = 5;
                                break;
                            case 6:
                                index = 7;
                                break;
                            case 7:
                                index = 6;
                                break;
                            case 8:
                            case 9:
                            case 13:
                                index = (byte) (position + 4);
                                break;
                            case 10:
                                valueView.setText( df.format( ValueTables.values.get((byte) 16) ) );
                                unitViews.get(position).setText(ValueTables.units.get((byte) 16));
                                return position;
                            case 11:
                                valueView.setText( df.format( ValueTables.values.get((byte) 15) ) );
                                unitViews.get(position).setText(ValueTables.units.get((byte) 15));
                                return position;
                            case 12:
                                valueView.setText( df.format( ValueTables.values.get((byte) 14) ) );
                                unitViews.get(position).setText(ValueTables.units.get((byte) 14));
                                return position;
                            default:
                                return position;
                        }
                        // Writes positions 3 to 9 and 13 with the index picked in the switch.
                        valueView.setText( df.format( ValueTables.values.get(index) ) );
                        unitViews.get(position).setText(ValueTables.units.get(index));
                    } else if(CardReader.isF211Family(deviceType)){
                        // F211 writes positions 3 to 8 only. Other positions, and rows past
                        // position 2 on devices of neither F211 nor F231 family, keep their
                        // previous text.
                        switch (position){
                            case 3:
                            case 4:
                            case 8:
                                index = (byte) (position + 9);
                                valueView.setText( df.format( ValueTables.values.get(index) ) );
                                unitViews.get(position).setText(ValueTables.units.get(index));
                                break;
                            case 5:
                                index = 16;
                                valueView.setText( df.format( ValueTables.values.get(index) ) );
                                unitViews.get(position).setText(ValueTables.units.get(index));
                                break;
                            case 6:
                                index = 15;
                                valueView.setText( df.format( ValueTables.values.get(index) ) );
                                unitViews.get(position).setText(ValueTables.units.get(index));
                                break;
                            case 7:
                                index = 14;
                                valueView.setText( df.format( ValueTables.values.get(index) ) );
                                unitViews.get(position).setText(ValueTables.units.get(index));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } else {
            // With a missing or non-valid status, a registered row shows four dashes and an empty
            // unit.
            if(valueView == null){
                return position;
            }
            valueView.setText("----");
            unitViews.get(position).setText("");
        }
        return position;
    }

    /**
     * 根据设备标志更新通道名称和图标列表
     *
     * @param type 设备标志
     * @param mode 不小于18且为F211/F231系列时添加FAD通道
     */
    public void updateItems(long type, int mode) {
        // Rebuilds both lists index for index; a holder reads iconIds at the same index as
        // channelNames. No change notification is sent from here.
        deviceType = type;

        // Every call rebuilds from the same three base rows; cursor and the view maps are not
        // reset here.
        channelNames.clear();
        channelNames.add( context.getResources().getString(R.string.NorConsumption) + ":");
        channelNames.add( context.getResources().getString(R.string.NorVelocity) + ":");
        channelNames.add( context.getResources().getString(R.string.Temperature) + ":");

        iconIds.clear();
        // Each call appends one id in step with the matching name: ic_consump, ic_vel and ic_temp
        // pair with the three base rows.
        ResourceIds.addResourceId(context, context.getResources(), "ic_consump", "mipmap", iconIds);
        ResourceIds.addResourceId(context, context.getResources(), "ic_vel", "mipmap", iconIds);
        // 温度
        ResourceIds.addResourceId(context, context.getResources(), "ic_temp", "mipmap", iconIds);

        // F201 is tested before F231, and each adds five rows, giving eight before any FAD rows.
        if( CardReader.isF201Family(type) ){
            channelNames.add( context.getResources().getString(R.string.Pressure) + ":");
            channelNames.add( context.getResources().getString(R.string.Density) + ":");
            channelNames.add( context.getResources().getString(R.string.ActFlow) +":");
            channelNames.add( context.getResources().getString(R.string.ActConsumption) +":");
            channelNames.add( context.getResources().getString(R.string.ActVelocity) +":");

            // 压力
            ResourceIds.addResourceId(context, context.getResources(), "ic_pre", "mipmap", iconIds);
            // 密度
            ResourceIds.addResourceId(context, context.getResources(), "ic_midu", "mipmap", iconIds);
            ResourceIds.addResourceId(context, context.getResources(), "ic_flow", "mipmap", iconIds);
            ResourceIds.addResourceId(context, context.getResources(), "ic_consump", "mipmap", iconIds);
            ResourceIds.addResourceId(context, context.getResources(), "ic_vel", "mipmap", iconIds);
        } else if( CardReader.isF231Family(type) ){
            channelNames.add( context.getResources().getString(R.string.Pressure) + ":");
            channelNames.add( context.getResources().getString(R.string.Frequency) + ":");
            channelNames.add( context.getResources().getString(R.string.ActFlow) +":");
            channelNames.add( context.getResources().getString(R.string.ActConsumption) +":");
            channelNames.add( context.getResources().getString(R.string.ActVelocity) +":");

            // 压力
            ResourceIds.addResourceId(context, context.getResources(), "ic_pre", "mipmap", iconIds);
            // 频率
            ResourceIds.addResourceId(context, context.getResources(), "ic_midu", "mipmap", iconIds);
            ResourceIds.addResourceId(context, context.getResources(), "ic_flow", "mipmap", iconIds);
            ResourceIds.addResourceId(context, context.getResources(), "ic_consump", "mipmap", iconIds);
            ResourceIds.addResourceId(context, context.getResources(), "ic_vel", "mipmap", iconIds);
        }
        // mode is checked against the same threshold of 18 that getItemViewType applies to
        // ValueTables.mode. F211 then gets FAD rows at positions 3 to 8, giving 9 rows, and F231
        // gets them at positions 8 to 13, giving 14 rows.
        if(mode >= 18){
            // The six FAD rows are added for F211 or F231 only. For example, an F201 device at
            // mode 18 keeps 8 rows, and a device of none of these families keeps 3.
            if( CardReader.isF211Family(type) ||  CardReader.isF231Family(type)){
                channelNames.add( context.getResources().getString(R.string.FADFlow) + ":");
                channelNames.add( context.getResources().getString(R.string.FADConsumption) + ":");
                channelNames.add( context.getResources().getString(R.string.FADHumidity) + ":");
                channelNames.add( context.getResources().getString(R.string.FADPressure) + ":");
                channelNames.add( context.getResources().getString(R.string.FADTemperature) +":");
                channelNames.add( context.getResources().getString(R.string.FADDewpoint) +":");

                ResourceIds.addResourceId(context, context.getResources(), "ic_flow", "mipmap", iconIds);
                ResourceIds.addResourceId(context, context.getResources(), "ic_consump", "mipmap", iconIds);
                // 湿度
                ResourceIds.addResourceId(context, context.getResources(), "ic_midu", "mipmap", iconIds);
                // 压力
                ResourceIds.addResourceId(context, context.getResources(), "ic_pre", "mipmap", iconIds);
                // 温度
                ResourceIds.addResourceId(context, context.getResources(), "ic_temp", "mipmap", iconIds);
                // 露点
                ResourceIds.addResourceId(context, context.getResources(), "ic_midu", "mipmap", iconIds);
            }
        }
    }

}
