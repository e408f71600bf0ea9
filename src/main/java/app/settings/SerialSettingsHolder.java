/*
 * Builds one collapsible RecyclerView card that shows and edits five serial-port settings of the
 * connected reader: baud rate, parity, stop bits, response and device address. The constructor
 * sets up a ListView with a header and a HeadAdapter at zero rows, then starts a SerialLoadThread
 * that fills valueMap, the cached indices and serialConfig from the device. Tapping the header
 * expands or collapses the rows and reloads. Tapping a row opens a ChoiceDialog or ValueDialog
 * whose listener edits serialConfig and sends it through the active reader. If no
 * ProtocolException is thrown, the listener then updates valueMap and refreshes the adapter.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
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

import app.core.BluetoothReader;
import app.dialog.ChoiceDialog;
import app.dialog.ValueDialog;
import app.protocol.LongBytesCodec;
import app.error.ProtocolException;
import app.view.adapter.HeadAdapter;
import app.view.adapter.ItemTables;

public class SerialSettingsHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public Context context;
    public TextView symbolView;
    public View headerView;
    public ArrayList<String> rowTitles;
    public ArrayList<String> baudRateOptions;
    public ArrayList<String> parityOptions;
    public ArrayList<String> stopBitOptions;
    /**
     * Display strings keyed by row, where key n is shown at list position n + 1. The load thread
     * and the dialog listeners write into this map, and the adapter reads it once it is bound on
     * expand.
     */
    public HashMap<Byte, String> valueMap = new HashMap<>();
    /**
     * Each edit changes one field and sends the whole object, so the other fields must already
     * hold device values copied in by SerialLoadThread.
     */
    public LongBytesCodec.LongBytesPayload serialConfig = new LongBytesCodec.LongBytesPayload();
    /**
     * Indices into baudRateOptions, parityOptions and stopBitOptions, passed to ChoiceDialog as
     * the preselected entry.
     */
    public int baudRateIndex;
    public int parityIndex;
    public int stopBitsIndex;
    /**
     * Last known response and address, passed to ValueDialog as its starting value.
     */
    public int responseValue;
    public int devAddrValue;
    public ListView listView;
    public HeadAdapter adapter;
    /**
     * First visible list position, updated by the scroll listener on every scroll callback.
     */
    public int scrollPosition;

    public SerialSettingsHolder(View itemView, int position) {
        super(itemView);
        this.context = itemView.getContext();
        this.rowTitles = new ArrayList<>(
                Arrays.asList(
                        this.context.getResources().getString(R.string.BaudRate),
                        this.context.getResources().getString(R.string.ParityBits),
                        this.context.getResources().getString(R.string.StopBits),
                        this.context.getResources().getString(R.string.Resposed),
                        this.context.getResources().getString(R.string.DevAddr)
                )
        );
        // Each string must equal String.valueOf of the device's rate for SerialLoadThread's
        // indexOf to find it, and case 1 parses the chosen string back with Long.parseLong.
        this.baudRateOptions = new ArrayList<>(
                Arrays.asList(
                        "1200",
                        "2400",
                        "4800",
                        "9600",
                        "14400",
                        "19200",
                        "38400",
                        "56000",
                        "57600",
                        "115200"
                )
        );
        // The order must follow the device's parity codes, because both SerialLoadThread and case
        // 2 use the list index as the code.
        this.parityOptions = new ArrayList<>(
                Arrays.asList(this.context.getResources().getString(R.string.None),
                        this.context.getResources().getString(R.string.Odd),
                        this.context.getResources().getString(R.string.Even)
                )
        );
        this.stopBitOptions = new ArrayList<>(
                Arrays.asList(
                        "1",
                        "2"
                )
        );
        // position selects this card's icon and title from ItemTables, and the header's linear
        // layout forwards taps to onClick.
        this.headerView = View.inflate(context, R.layout.head_item, null);
        ((ImageView) headerView.findViewById(R.id.imageview)).setImageResource(ItemTables.icons.get(position));
        ((TextView) headerView.findViewById(R.id.title_textview)).setText(ItemTables.titles.get(position));
        TextView valueView = headerView.findViewById(R.id.value_textview);
        symbolView = headerView.findViewById(R.id.symbol_textview);
        ((LinearLayout) headerView.findViewById(R.id.linear_layout)).setOnClickListener(this);

        listView = itemView.findViewById(R.id.list_item);
        // The header takes list position 0, so the setting rows are positions 1 to 5 and
        // rowTitles.get(position - 1) maps them back.
        listView.addHeaderView(headerView);
        adapter = new HeadAdapter(context, rowTitles);
        listView.setAdapter(adapter);
        // Starts collapsed; onClick toggles between 0 rows and one row per title.
        adapter.setCount(0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollPosition = firstVisibleItem;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scrolls back to the first visible row recorded by the scroll listener before the
                // dialog is built.
                listView.setSelection(scrollPosition);
                ChoiceDialog choiceDialog;
                // Positions 1 to 5 pick the setting; position 0, the header, matches no case.
                switch (position) {
                    case 1: {
                        choiceDialog = new ChoiceDialog(context, baudRateOptions, baudRateIndex, rowTitles.get(position - 1));
                        choiceDialog.listener = new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onItemSelected(int index, String value) {
                                try {
                                    // Every option is a plain decimal string, so parsing cannot
                                    // fail, e.g. "9600" gives 9600L. valueMap key 0 and
                                    // baudRateIndex change only after sendConfig returns without
                                    // throwing.
                                    serialConfig.baudRate = Long.parseLong(value);
                                    BluetoothReader.activeReader.sendConfig(serialConfig);
                                    valueMap.put((byte)0, value);
                                    baudRateIndex = index;
                                    adapter.notifyDataSetChanged();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    case 2: {
                        choiceDialog = new ChoiceDialog(context, parityOptions, parityIndex, rowTitles.get(position - 1));
                        choiceDialog.listener = new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onItemSelected(int index, String value) {
                                try {
                                    // The chosen index is sent as the parity code, e.g. the third
                                    // option sends 2.
                                    serialConfig.parity = (byte) index;
                                    BluetoothReader.activeReader.exchange(new LongBytesCodec(), serialConfig);
                                    parityIndex = index;
                                    valueMap.put((byte)1, value);
                                    adapter.notifyDataSetChanged();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    case 3: {
                        choiceDialog = new ChoiceDialog(context, stopBitOptions, stopBitsIndex, rowTitles.get(position - 1));
                        choiceDialog.listener = new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onItemSelected(int index, String value) {
                                try {
                                    // the device encodes one stop bit as 0 and two stop bits as 2
                                    if (index == 0)
                                        serialConfig.stopBits = 0;
                                    else
                                        serialConfig.stopBits = 2;
                                    stopBitsIndex = index;
                                    BluetoothReader.activeReader.sendConfig(serialConfig);
                                    valueMap.put((byte)2, value);
                                    adapter.notifyDataSetChanged();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    case 4: {
                        ValueDialog valueDialog = new ValueDialog(context, (float) responseValue, rowTitles.get(position - 1));
                        valueDialog.listener = new ValueDialog.ValueListener() {
                            @Override
                            public void onValueSet(float value) {
                                try {
                                    // The cast narrows the float to a byte: fractions are dropped,
                                    // e.g. 12.7 becomes 12, and values outside -128..127 wrap,
                                    // e.g. 200 becomes -56. valueMap shows the value as stored in
                                    // serialConfig.
                                    serialConfig.response = (byte) value;
                                    BluetoothReader.activeReader.exchange(new LongBytesCodec(), serialConfig);
                                    valueMap.put((byte)3, String.valueOf(serialConfig.response));
                                    adapter.notifyDataSetChanged();
                                    responseValue = (int) value;
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    case 5: {
                        ValueDialog valueDialog = new ValueDialog(context, (float) devAddrValue, rowTitles.get(position - 1));
                        valueDialog.listener = new ValueDialog.ValueListener() {
                            @Override
                            public void onValueSet(float value) {
                                try {
                                    // The address goes through the same byte narrowing as the
                                    // response in case 4.
                                    serialConfig.deviceAddress = (byte) value;
                                    BluetoothReader.activeReader.exchange(new LongBytesCodec(), serialConfig);
                                    valueMap.put((byte)4, String.valueOf(serialConfig.deviceAddress));
                                    adapter.notifyDataSetChanged();
                                    devAddrValue = (int) value;
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                }
            }
        });

        // Loads right away, so valueMap and the indices are filled before the first expand. The
        // thread writes directly into this holder's fields.
        new SerialLoadThread(this).start();
    }

    @Override
    public void onClick(View view) {
        // adapter.count serves as the expanded flag: a non-zero count means the rows are showing.
        if (this.adapter.count != 0) {
            this.adapter.setCount(0);
            this.symbolView.setText(">");
        } else {
            this.adapter.setCount(rowTitles.size());
            this.symbolView.setText("\uFE40");
            // This binds the map itself, not a copy, so later writes by the load thread and the
            // listeners reach the adapter's values.
            this.adapter.values = valueMap;
            this.adapter.notifyDataSetChanged();
            new SerialLoadThread(this).start();
        }
        // Runs for both branches, so a collapse also redraws the list.
        this.adapter.notifyDataSetChanged();
    }
}
