/*
 * Shows the active reader's output settings as an expandable list under a header row. The
 * constructor builds the row titles and option names for the reader model and installs the header.
 * It also installs a HeadAdapter that starts collapsed and starts an InitThread to read the
 * current values into the fields and displayValues. Tapping the header toggles the list and
 * rereads. Tapping a row opens a dialog whose choice is written to the reader and, only if that
 * exchange returns, shown and kept. toListIndex and the first row's listener convert between
 * device output flags and channelNames positions.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fix.FixService.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.core.AbstractComm;
import app.core.BluetoothReader;
import app.core.ReaderF201;
import app.core.ReaderF231;
import app.dialog.ChoiceDialog;
import app.dialog.RangeDialog;
import app.dialog.ValueDialog;
import app.error.ProtocolException;
import app.protocol.OutputModeRequest;
import app.protocol.OutputConsumptionUnitRequest;
import app.protocol.FloatCodec;
import app.view.adapter.HeadAdapter;
import app.view.adapter.ItemTables;
import app.view.adapter.StringResources;

public class ParamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View headerView;
    public ListView listView;
    public HeadAdapter adapter;
    public Context context;

    public TextView symbolView;

    /**
     * Holds the device output flag, not the channelNames index; toListIndex converts it for display
     * and for the dialog's preselection.
     */
    public int outputFlag;
    /**
     * Index into consumptionNames, read by InitThread and set from the fourth row.
     */
    public int unitIndex;
    /**
     * Ends of the output scaling range, shown together in the second row as "low-high".
     */
    public float lowValue;
    public float highValue;
    /**
     * Value behind the third row, read with ResponseTypeCodec(6) and written with FloatCodec.
     */
    public float limitValue;
    /**
     * Taken once from the active reader when the holder is built; the later model checks use this
     * value.
     */
    public int deviceType;
    /**
     * Row titles in row order. List position N edits displayValues key N-1.
     */
    public ArrayList<String> rowTitles;
    /**
     * The first three entries are fixed. F201 and F231-family readers append more, and F231 ends
     * with Frequency.
     */
    public ArrayList<String> channelNames;
    public ArrayList<String> consumptionNames;
    public static final int ZERO = 0;
    /**
     * Display strings keyed by row, 0 to 3. The adapter is given this same map when the list
     * expands.
     */
    public HashMap<Byte, String> displayValues=new HashMap<>();


    public ParamViewHolder(View itemView,int index) {
        super(itemView);
        context = itemView.getContext();
        deviceType = BluetoothReader.activeReader.deviceType;

        rowTitles = new ArrayList<>(Arrays.asList(
                context.getResources().getString(R.string.Channel420),
                context.getResources().getString(R.string.Scaling420),
                context.getResources().getString(R.string.CubicPulse)));

        channelNames = new ArrayList<>(Arrays.asList(
                context.getResources().getString(R.string.NorFlow),
                context.getResources().getString(R.string.NorVelocity),
                context.getResources().getString(R.string.Temperature)));

        // Only F201 and F231-family readers get the fourth row title and the consumption names.
        // Other readers keep three titles and a null consumptionNames.
        if (AbstractComm.modelName.contains("F201")){
            StringResources.addStringResource(context,R.string.OutMode420,rowTitles);

            StringResources.addStringResource(context,R.string.Pressure,channelNames);
            StringResources.addStringResource(context,R.string.Flow,channelNames);
            channelNames.add(context.getResources().getString(R.string.Velocity));

            consumptionNames = new ArrayList<>(Arrays.asList(
                    context.getResources().getString(R.string.ActConsumption),
                    context.getResources().getString(R.string.NorConsumption)));

        } else if (AbstractComm.isF231Family(deviceType)) {
            StringResources.addStringResource(context,R.string.OutMode420,rowTitles);

            StringResources.addStringResource(context,R.string.Pressure,channelNames);
            StringResources.addStringResource(context,R.string.Flow,channelNames);
            StringResources.addStringResource(context,R.string.Velocity,channelNames);
            channelNames.add(context.getResources().getString(R.string.Frequency));

            consumptionNames = new ArrayList<>(Arrays.asList(
                    context.getResources().getString(R.string.ActConsumption),
                    context.getResources().getString(R.string.NorConsumption)));

        }

        // The header is inflated on its own and added to the ListView, so it sits at position 0
        // and carries the toggle click.
        headerView = View.inflate(context, R.layout.head_item, null);

        TextView titleView=headerView.findViewById(R.id.title_textview);
        titleView.setText(ItemTables.titles.get(index));

        ImageView iconView = headerView.findViewById(R.id.imageview);
        iconView.setImageResource(ItemTables.icons.get(index));
        TextView valueView = headerView.findViewById(R.id.value_textview);
        symbolView = headerView.findViewById(R.id.symbol_textview);

        LinearLayout linearLayout = headerView.findViewById(R.id.linear_layout);
        linearLayout.setOnClickListener(this);

        listView=itemView.findViewById(R.id.list_item);
        listView.addHeaderView(headerView);

        adapter=new HeadAdapter(this.context,rowTitles);
        listView.setAdapter(adapter);

        // The list starts collapsed, with no parameter rows until the header is tapped.
        adapter.setCount(ZERO);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public  void  onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The header takes position 0, so parameter rows start at 1 and position-1 indexes
                // rowTitles.
                if(position==1){

                    // Preselects the entry for the stored flag. Flag 11, for example, preselects
                    // index 6.
                    ChoiceDialog dialog = new ChoiceDialog(context,channelNames,toListIndex(ParamViewHolder.this, outputFlag),rowTitles.get(position-1));
                    dialog.listener=new ChoiceDialog.ChoiceListener()
                    {
                        @Override
                        public void onItemSelected(int selectedIndex, String selectedItem) {
                            // Maps the list index to the device output flag
                            int flag;
                            // Indexes 0 and 1 stay as they are, 2 to 5 become 3 to 6, and 6
                            // becomes 11. Index 3 gives flag 4, which toListIndex turns back into
                            // 3, and flag 2 is never produced.
                            if (selectedIndex<2){
                                flag = selectedIndex;
                            }else if (selectedIndex>=2 && selectedIndex<6){
                                flag = selectedIndex+1;
                            } else if (selectedIndex==6){
                                flag=11;
                            }else flag = 0;

                            try {
                                OutputModeRequest.Payload payload = new OutputModeRequest.Payload();
                                payload.flag = (byte) flag;
                                BluetoothReader.activeReader.exchange(new OutputModeRequest(), payload);

                                // Runs only after the exchange returns, so a ProtocolException
                                // leaves the label and outputFlag as they were.
                                displayValues.put((byte)ZERO, channelNames.get(selectedIndex));

                                adapter.notifyDataSetChanged();
                                outputFlag=flag;

                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                } else if(position==2){

                    // Opens with the stored low and high values.
                    RangeDialog dialog = new RangeDialog(context,lowValue,highValue,rowTitles.get(position-1));
                    // The dialog writes the range itself and checks min below max.
                    dialog.listener=new RangeCallback();
                } else if(position==3){

                    // Opens with the current limitValue.
                    ValueDialog dialog = new ValueDialog(context,limitValue,rowTitles.get(position-1));
                    dialog.listener=new ValueDialog.ValueListener()
                    {
                        @Override
                        public void onValueSet(float value)
                        {
                            try {
                                FloatCodec.FloatPayload payload = new FloatCodec.FloatPayload();
                                payload.value = value;
                                // The label and limitValue change only after this exchange
                                // returns.
                                BluetoothReader.activeReader.exchange(new FloatCodec(), payload);

                                displayValues.put((byte)2, String.valueOf(value));
                                adapter.notifyDataSetChanged();
                                limitValue = value;

                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }

                        }
                    };
                }  else if(position==4){

                    // Preselects the current unitIndex; consumptionNames is filled only for the
                    // models that have this fourth row.
                    ChoiceDialog dialog = new ChoiceDialog(context,consumptionNames,unitIndex,rowTitles.get(position-1));
                    dialog.listener=new ChoiceDialog.ChoiceListener()
                    {
                        @Override
                        public void onItemSelected(int selectedIndex, String selectedItem) {
                            try {
                                OutputConsumptionUnitRequest.Payload payload = new OutputConsumptionUnitRequest.Payload();
                                // The list index goes out unchanged as the unit code, and the
                                // reader is cast to its model class before the exchange.
                                payload.unitIndex = (byte) selectedIndex;
                                if (AbstractComm.isF201Family(deviceType)) {
                                    ((ReaderF201) BluetoothReader.activeReader).exchange(new OutputConsumptionUnitRequest(), payload);
                                } else if(AbstractComm.isF231Family(deviceType)){
                                    ((ReaderF231) BluetoothReader.activeReader).exchange(new OutputConsumptionUnitRequest(), payload);
                                }

                                displayValues.put((byte)3, selectedItem);
                                adapter.notifyDataSetChanged();
                                unitIndex=selectedIndex;

                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
            }
        });
        // Loads the current values in the background as soon as the row is built.
        new InitThread(this).start();
    }

    @Override
    public void onClick(View v)
    {
        // Toggles the list. Expanding shows one row per row title with the current values, then
        // starts a fresh read from the reader.
        if (adapter.count == ZERO) {
            adapter.setCount(rowTitles.size());
            symbolView.setText("\uFE40");
            // The adapter gets this holder's own map, so puts from InitThread or the dialogs
            // appear at its next refresh.
            adapter.values = displayValues;
            adapter.notifyDataSetChanged();
            // Rereads the values each time the list opens.
            new InitThread(this).start();
        } else{
            adapter.setCount(ZERO);
            symbolView.setText(">");
        }
        // Both branches refresh, so the change in row count is drawn.
        adapter.notifyDataSetChanged();
    }

    /**
     * The range dialog's listener: it hands the dialog this holder.
     */
    public class RangeCallback implements RangeDialog.RangeListener {
        public final ParamViewHolder paramViewHolder = ParamViewHolder.this;
    }

    // Maps a device output flag to its index in channelNames
    public static int toListIndex(ParamViewHolder paramViewHolder, int flag) {
        // Flag 4 gives 3 and flag 11 gives 6. Flag 2, flags 7 to 10 and flags above 11 give 0, the
        // first entry.
        if (flag<2){
            return flag;
        }else if (flag>2 && flag<7){
            return flag-1;
        } else if (flag==11){
            return 6;
        }else return 0;
    }
}
