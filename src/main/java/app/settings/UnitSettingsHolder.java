/*
 * Builds a collapsible RecyclerView card that shows and changes the measurement units of the
 * connected reader: flow, velocity, consumption, temperature and, on F201 and F231 family devices,
 * pressure. The constructor reads the device type once, sets up a ListView with a header and a
 * HeadAdapter at zero rows, and starts a UnitLoadThread that fills the unit codes and valueMap.
 * Tapping the header toggles the rows and reloads. Tapping a row opens a ChoiceDialog preselected
 * from the stored code. Its listener builds a new code and sends it in a request. If no
 * ProtocolException is thrown, the listener stores the code and display text and refreshes the
 * adapter.
 */
package app.settings;

import android.content.Context;
import android.util.Log;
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
import app.core.CardReader;
import app.core.ReaderF201;
import app.core.ReaderF231;
import app.dialog.ChoiceDialog;
import app.protocol.PressureUnitRequest;
import app.protocol.TemperatureUnitRequest;
import app.protocol.FlowUnitRequest;
import app.protocol.VelocityUnitRequest;
import app.protocol.ConsumptionUnitRequest;
import app.util.UnitConverter;
import app.error.ProtocolException;
import app.view.adapter.HeadAdapter;
import app.view.adapter.ItemTables;
import app.view.adapter.StringResources;

public class UnitSettingsHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public Context context;
    public TextView symbolView;
    public View headerView;
    public ArrayList<String> rowTitles;
    public ArrayList<String> flowRateUnits;
    public ArrayList<String> velocityUnits;
    public ArrayList<String> consumptionUnits;
    public ArrayList<String> temperatureUnits;
    public ArrayList<String> pressureUnits;
    /**
     * Display text per row, where key n is shown at list position n + 1. It is shared with
     * UnitLoadThread and bound to the adapter on expand.
     */
    public HashMap<Byte, String> valueMap = new HashMap<>();
    /**
     * Unit codes as last read or sent, all 0 until loading finishes. The low byte minus one is the
     * preselected dialog index, e.g. 0x0603 gives 3 - 1 = 2.
     */
    public short flowUnitCode;
    public short velocityUnitCode;
    public short consumptionUnitCode;
    public short temperatureUnitCode;
    public short pressureUnitCode;
    /**
     * Taken from activeReader once, in the constructor. It decides whether the pressure row exists
     * and which reader class handles pressure.
     */
    public int deviceType;
    public ListView listView;
    public HeadAdapter adapter;

    public UnitSettingsHolder(View itemView, int position) {
        super(itemView);
        this.context = itemView.getContext();
        this.deviceType = BluetoothReader.activeReader.deviceType;
        this.rowTitles = new ArrayList<>(
                Arrays.asList(
                        this.context.getResources().getString(R.string.FlowUnit),
                        this.context.getResources().getString(R.string.VelocityUnit),
                        this.context.getResources().getString(R.string.ConsumptionUnit),
                        this.context.getResources().getString(R.string.TemperatureUnit)
                )
        );
        // Only the F201 and F231 families get a fifth pressure row. The expanded count is
        // rowTitles.size(), so other devices never show position 5.
        if (CardReader.isF201Family(this.deviceType) || CardReader.isF231Family(this.deviceType)) {
            StringResources.addStringResource(this.context, R.string.PressureUnit, this.rowTitles);
        }
        // These lists only feed the dialogs. The codes sent are built from the chosen string's
        // position in the matching UnitConverter array, not from these lists.
        this.flowRateUnits = new ArrayList<>(
                Arrays.asList(
                        "Nm³/h",
                        "Nm³/min",
                        "Nm³/s",
                        "Nl/min",
                        "Nl/s",
                        "Ncfm",
                        "kg/h",
                        "kg/min",
                        "kg/s"
                )
        );
        this.velocityUnits = new ArrayList<>(
                Arrays.asList(
                        "Nm/s",
                        "Nft/s",
                        "Sm/s",
                        "Sft/s"
                )
        );
        this.consumptionUnits = new ArrayList<>(
                Arrays.asList(
                        "Nm³",
                        "Nft³",
                        "kg",
                        "Sm³",
                        "Sft³"
                )
        );
        this.temperatureUnits = new ArrayList<>(
                Arrays.asList(
                        "°C",
                        "°F"
                )
        );
        // Pressure strings become codes through UnitConverter.unitCode rather than a group
        // constant plus an index.
        this.pressureUnits = new ArrayList<>(
                Arrays.asList(
                        "Pa",
                        "hPa",
                        "kPa",
                        "MPa",
                        "mbar",
                        "bar",
                        "PSI"
                )
        );
        // position selects this card's title and icon from ItemTables, and taps on the header's
        // linear layout go to onClick.
        this.headerView = View.inflate(context, R.layout.head_item, null);
        ((TextView) headerView.findViewById(R.id.title_textview)).setText(ItemTables.titles.get(position));
        ((ImageView) headerView.findViewById(R.id.imageview)).setImageResource(ItemTables.icons.get(position));
        TextView valueView = headerView.findViewById(R.id.value_textview);
        symbolView = headerView.findViewById(R.id.symbol_textview);
        ((LinearLayout) headerView.findViewById(R.id.linear_layout)).setOnClickListener(this);

        listView = itemView.findViewById(R.id.list_item);
        // With the header at position 0, case n in the click listener edits valueMap key n - 1.
        listView.addHeaderView(headerView);
        adapter = new HeadAdapter(context, rowTitles);
        listView.setAdapter(adapter);
        // Starts collapsed; onClick expands to rowTitles.size() rows, which is four or five
        // depending on the device family.
        adapter.setCount(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // unit codes keep the unit group in the high byte and the unit in the low byte
                ChoiceDialog choiceDialog;
                // Position 0, the header, falls through to default and does nothing.
                switch (position) {
                    case 1: {
                        // A flowUnitCode of 0, the value before loading finishes, gives a
                        // preselected index of -1.
                        choiceDialog = new ChoiceDialog(context, flowRateUnits, (flowUnitCode & 0xFF) - 1, context.getResources().getString(R.string.FlowUnit));
                        choiceDialog.listener = new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onItemSelected(int index, String value) {
                                try {
                                    Log.d("Send command", "SetFlowUnit current thread: " + Thread.currentThread().toString());
                                    FlowUnitRequest.Payload payload = new FlowUnitRequest.Payload();
                                    // The code is the flow group 0x0600 OR'd with the string's
                                    // index in UnitConverter.flows, e.g. index 3 gives 0x0603. A
                                    // string missing from that array gives indexOf -1, and -1 OR'd
                                    // with anything is -1.
                                    payload.value = (short) (0x0600 | Arrays.asList(UnitConverter.flows).indexOf(value));
                                    BluetoothReader.activeReader.exchange(new FlowUnitRequest(), payload);
                                    // Stored and shown only after the exchange returns without a
                                    // ProtocolException, so a failed send keeps the old code and
                                    // text.
                                    flowUnitCode = (short) (0x0600 | Arrays.asList(UnitConverter.flows).indexOf(value));
                                    valueMap.put((byte) 0, value);
                                    adapter.notifyDataSetChanged();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    case 2: {
                        choiceDialog = new ChoiceDialog(context, velocityUnits, (velocityUnitCode & 0xFF) - 1, context.getResources().getString(R.string.VelocityUnit));
                        choiceDialog.listener = new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onItemSelected(int index, String value) {
                                try {
                                    VelocityUnitRequest.Payload payload = new VelocityUnitRequest.Payload();
                                    // Same scheme with group 0x0700 and UnitConverter.velocities,
                                    // e.g. index 1 gives 0x0701.
                                    payload.value = (short)(0x0700 | Arrays.asList(UnitConverter.velocities).indexOf(value));
                                    BluetoothReader.activeReader.exchange(new VelocityUnitRequest(), payload);
                                    velocityUnitCode = (short)(0x0700 | Arrays.asList(UnitConverter.velocities).indexOf(value));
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
                        choiceDialog = new ChoiceDialog(context, consumptionUnits, (consumptionUnitCode & 0xFF) - 1, context.getResources().getString(R.string.ConsumptionUnit));
                        choiceDialog.listener = new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onItemSelected(int index, String value) {
                                try {
                                    ConsumptionUnitRequest.Payload payload = new ConsumptionUnitRequest.Payload();
                                    // Same scheme with group 0x0800 and
                                    // UnitConverter.consumptions, e.g. index 2 gives 0x0802.
                                    payload.value = (short)(0x0800 | Arrays.asList(UnitConverter.consumptions).indexOf(value));
                                    BluetoothReader.activeReader.exchange(new ConsumptionUnitRequest(), payload);
                                    consumptionUnitCode = (short)(0x0800 | Arrays.asList(UnitConverter.consumptions).indexOf(value));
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
                        choiceDialog = new ChoiceDialog(context, temperatureUnits, (temperatureUnitCode & 0xFF) - 1, context.getResources().getString(R.string.TemperatureUnit));
                        choiceDialog.listener = new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onItemSelected(int index, String value) {
                                try {
                                    TemperatureUnitRequest.Payload payload = new TemperatureUnitRequest.Payload();
                                    // Same scheme with group 0x0100 and
                                    // UnitConverter.temperatures, e.g. index 1 gives 0x0101.
                                    payload.value = (short)(0x0100 | Arrays.asList(UnitConverter.temperatures).indexOf(value));
                                    BluetoothReader.activeReader.exchange(new TemperatureUnitRequest(), payload);
                                    temperatureUnitCode = (short)(0x0100 | Arrays.asList(UnitConverter.temperatures).indexOf(value));
                                    valueMap.put((byte)3, value);
                                    adapter.notifyDataSetChanged();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    case 5: {
                        // This row is reachable only when the pressure row was added; otherwise
                        // the expanded list ends at position 4.
                        choiceDialog = new ChoiceDialog(context, pressureUnits, (pressureUnitCode & 0xFF) - 1, context.getResources().getString(R.string.PressureUnit));
                        choiceDialog.listener = new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onItemSelected(int index, String value) {
                                try {
                                    // Both families send the same PressureUnitRequest, carrying
                                    // the full code from UnitConverter.unitCode. The cast
                                    // requires activeReader to be the matching reader class;
                                    // otherwise it throws ClassCastException, which this handler
                                    // does not catch.
                                    if (CardReader.isF201Family(deviceType)) {
                                        AbstractComm reader = (ReaderF201) BluetoothReader.activeReader;
                                        short unitCode = (short)(UnitConverter.unitCode(value));
                                        PressureUnitRequest request = new PressureUnitRequest();
                                        PressureUnitRequest.Payload payload = new PressureUnitRequest.Payload();
                                        payload.value = unitCode;
                                        reader.exchange(request, payload);
                                    } else if (CardReader.isF231Family(deviceType)) {
                                        AbstractComm reader = (ReaderF231) BluetoothReader.activeReader;
                                        short unitCode = (short)(UnitConverter.unitCode(value));
                                        PressureUnitRequest request = new PressureUnitRequest();
                                        PressureUnitRequest.Payload payload = new PressureUnitRequest.Payload();
                                        payload.value = unitCode;
                                        reader.exchange(request, payload);
                                    } else {
                                        // A device of neither family sends nothing and keeps its
                                        // stored code and text.
                                        return;
                                    }
                                    // The stored code comes from the same UnitConverter.unitCode
                                    // call that built the payload.
                                    pressureUnitCode = (short) (UnitConverter.unitCode(value));
                                    valueMap.put((byte)4, value);
                                    adapter.notifyDataSetChanged();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    default:
                        return;
                }
            }
        });

        // Loads right away, so the codes and texts are in place before the first expand. The
        // thread writes this holder's fields directly.
        new UnitLoadThread(this).start();
    }

    @Override
    public void onClick(View view) {
        // The card is expanded when count is non-zero. Expanding rebinds the values to valueMap
        // and reloads from the device. The final notify covers both branches.
        if (adapter.count != 0) {
            adapter.setCount(0);
            symbolView.setText(">");
        } else {
            adapter.values = valueMap;
            adapter.notifyDataSetChanged();
            // The expanded count is four, or five when the pressure row was added.
            adapter.setCount(rowTitles.size());
            symbolView.setText("\uFE40");

            new UnitLoadThread(this).start();
        }
        adapter.notifyDataSetChanged();
    }
}
