/*
 * A RecyclerView row that shows a header and, once unlocked, a list of device settings for the
 * active reader; tapping a list entry opens a dialog whose listener writes the new value to the
 * device. The entry labels are four common rows plus extra rows for the F201 or F231 family,
 * chosen from deviceType in the constructor. Tapping the header starts LoadValuesThread to fill
 * the fields and the values map, then runs a nested Looper.loop while the password dialog is open.
 * Only a dialog result of 1 expands the list. ValueHandler carries the delayed refreshes queued by
 * PressureDialogListener, and the dialog listeners update a field and its slot only after the
 * exchange returns without throwing.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fix.FixService.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.core.BluetoothReader;
import app.core.CardReader;
import app.core.ReaderF201;
import app.data.ValueTables;
import app.dialog.ChoiceDialog;
import app.dialog.ConstTempDialog;
import app.dialog.OffsetDialog;
import app.dialog.PasswordDialog;
import app.dialog.LoopExitHandler;
import app.dialog.ValueDialog;
import app.error.ProtocolException;
import app.protocol.FilterRequest;
import app.protocol.ByteTagCodec;
import app.protocol.CodeTableCodec;
import app.protocol.DoubleRequest;
import app.protocol.FloatDeltaCodec;
import app.protocol.CutOffVelocityRequest;
import app.protocol.TagByteCodec;
import app.util.UnitConverter;
import app.view.adapter.HeadAdapter;
import app.view.adapter.ItemTables;
import app.view.adapter.StringResources;

/**
 * The holder is also the header's click listener, which toggles the list open or closed.
 */
public class SettingsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public boolean constTempEnabled;
    public TextView symbolView;
    public ListView listView;
    public HeadAdapter adapter;
    /**
     * Copied once from the active reader when the holder is built, and every family check in the
     * listeners uses this copy.
     */
    public int deviceType;
    /**
     * Kept in 0 to 255 by masking the device byte.
     */
    public int filterLevel;
    public int antiVibrationGrade;
    /**
     * Index into options; 0 is Off and blocks the constant temperature row.
     */
    public byte condenserState;
    public Context context;
    public View headerView;
    public float cutOffVelocity;
    public float constTemp;
    /**
     * Last absolute pressure read from an F231 device, and the base for kind 1 offsets in
     * PressureDialogListener.
     */
    public float pressure;
    public float normalConsumption;
    /**
     * Slot 4 table value after unit conversion and division by 10, and the starting value of the
     * pressure offset dialog.
     */
    public float pressureValue;
    public float actualConsumption;
    public float velOffRatio;
    public float temperatureValue;
    public String temperatureUnit;
    /**
     * Row labels; list position p shows items.get(p - 1) because the header takes position 0.
     */
    public ArrayList<String> items;
    /**
     * Built only for the F201 family, so it stays null for other device types.
     */
    public ArrayList<String> options;
    /**
     * Display strings by slot, written by LoadValuesThread, ValueHandler and the dialog listeners,
     * and handed to the adapter once the list is unlocked.
     */
    public HashMap<Byte, String> values = new HashMap<>();
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * holder.
     */
    public final ValueHandler handler = new ValueHandler(this);

    // message 0 refreshes the pressure readings, message 1 the temperature reading
    public static class ValueHandler extends Handler {
        /**
         * A weak reference, so queued delayed messages do not keep the holder alive; a message
         * arriving after it is collected is dropped.
         */
        public final WeakReference<SettingsHolder> owner;

        public ValueHandler(SettingsHolder owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingsHolder owner = this.owner.get();
            if (owner == null) return;
            switch (msg.what) {
                case 0: {
                    try {
                        // Only the F231 family refreshes, so for any other device type message 0
                        // does nothing.
                        if (CardReader.isF231Family(owner.deviceType)) {
                            // This exchange runs inside handleMessage, on the handler's looper
                            // thread.
                            owner.pressure = (Float) BluetoothReader.activeReader.exchange(new CodeTableCodec(14), null);
                            owner.values.put((byte) 5, String.format(Locale.getDefault(), "%.3f %s", owner.pressure, "kPa"));
                            owner.pressureValue = Objects.requireNonNull(ValueTables.values.get((byte) 4)).floatValue();
                            String targetUnit = ValueTables.units.get((byte) 4);
                            owner.pressureValue = (float) UnitConverter.convert(owner.pressureValue, UnitConverter.parseUnit(targetUnit)) / 10;
                            owner.values.put((byte) 6, String.format(Locale.getDefault(), "%.3f %s", owner.pressureValue, "kPa"));
                            owner.adapter.notifyDataSetChanged();
                        }
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 1: {
                    if (CardReader.isF231Family(owner.deviceType)) {
                        // The temperature is reread from ValueTables, not from the device, so this
                        // branch does no exchange and needs no catch.
                        owner.temperatureValue = Objects.requireNonNull(ValueTables.values.get((byte) 3)).floatValue();
                        owner.temperatureUnit = ValueTables.units.get((byte) 3);
                        owner.values.put((byte) 7, String.format(Locale.getDefault(), "%.2f %s", owner.temperatureValue, owner.temperatureUnit));
                        owner.adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    /**
     * The constant temperature dialog's listener: it hands the dialog this holder.
     */
    public class ConstTempCallback implements ConstTempDialog.ConstTempListener {
        public final SettingsHolder settingsHolder = SettingsHolder.this;
    }

    /**
     * index picks the header title and icon from ItemTables.
     */
    public SettingsHolder(View itemView, int index) {
        super(itemView);
        context = itemView.getContext();
        // BluetoothReader.activeReader must already be set before any holder is built.
        deviceType = BluetoothReader.activeReader.deviceType;
        // These four labels match slots 0 to 3, filled for every device.
        items = new ArrayList<>(Arrays.asList(
                context.getResources().getString(R.string.VELoffRatio),
                context.getResources().getString(R.string.VelFilGrad),
                context.getResources().getString(R.string.NorConsumption),
                context.getResources().getString(R.string.CutOffVel)));

        // Labels added through addStringResource depend on that helper; options (Off, On) exist
        // only for the F201 family.
        if (CardReader.isF201Family(deviceType)) {
            StringResources.addStringResource(context, R.string.ActConsumption, items);
            StringResources.addStringResource(context, R.string.AntiCondensation, items);
            StringResources.addStringResource(context, R.string.ConTemp, items);
            items.add(context.getResources().getString(R.string.PressureCalibr));
            options = new ArrayList<>(Arrays.asList(
                    context.getResources().getString(R.string.Off),
                    context.getResources().getString(R.string.On)));
        } else if (CardReader.isF231Family(deviceType)) {
            StringResources.addStringResource(context, R.string.ActConsumption, items);
            StringResources.addStringResource(context, R.string.PressureSetting, items);
            StringResources.addStringResource(context, R.string.PressureOffset, items);
            StringResources.addStringResource(context, R.string.TemperatureOffset, items);
            StringResources.addStringResource(context, R.string.AntiVibrationGrade, items);
        }

        // The header is inflated on its own and added to the list as a header view, and clicks on
        // its layout go to onClick.
        headerView = View.inflate(itemView.getContext(), R.layout.head_item, null);
        TextView title = headerView.findViewById(R.id.title_textview);
        title.setText(ItemTables.titles.get(index));
        ImageView imageView = headerView.findViewById(R.id.imageview);
        imageView.setImageResource(ItemTables.icons.get(index));
        TextView value = headerView.findViewById(R.id.value_textview);
        symbolView = headerView.findViewById(R.id.symbol_textview);

        LinearLayout headerLayout = headerView.findViewById(R.id.linear_layout);
        headerLayout.setOnClickListener(this);

        listView = itemView.findViewById(R.id.list_item);
        listView.addHeaderView(headerView);
        adapter = new HeadAdapter(itemView.getContext(), items);
        listView.setAdapter(adapter);
        // A count of 0 keeps the list collapsed to the header until onClick unlocks it.
        adapter.setCount(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // position 0 is the header view, so item position is items.get(position - 1)
                switch (position) {
                    // Each case builds a dialog starting from the current field and sets its
                    // listener; the slot, the field and the adapter change only if the exchange
                    // does not throw.
                    case 1: {
                        ValueDialog dialog = new ValueDialog(context, velOffRatio, items.get(position - 1) + "(>0)");
                        dialog.listener = new ValueDialog.ValueListener() {
                            @Override
                            public void onValueSet(final float newValue) {
                                // Zero and negative ratios are ignored without feedback.
                                if (newValue <= 0) return;
                                try {
                                    FloatDeltaCodec.FloatDeltaPayload payload = new FloatDeltaCodec.FloatDeltaPayload();
                                    payload.ratio = newValue;
                                    BluetoothReader.activeReader.exchange(new FloatDeltaCodec(), payload);
                                    values.put((byte) 0, String.valueOf(newValue));
                                    adapter.notifyDataSetChanged();
                                    // The field is updated last, after the slot and the refresh.
                                    velOffRatio = newValue;
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    case 2: {
                        ValueDialog dialog = new ValueDialog(context, filterLevel, items.get(position - 1) + "(1-255)");
                        dialog.listener = new ValueDialog.ValueListener() {
                            @Override
                            public void onValueSet(final float newValue) {
                                // Accepts 1 to 255 inclusive: 0.5 and 255.5 are rejected, and 1.7
                                // passes and is truncated to 1 by the byte cast.
                                if (newValue > 255 | newValue < 1) return;
                                try {
                                    FilterRequest.Payload payload = new FilterRequest.Payload();
                                    // Values from 128 to 255 become negative bytes, so 200 is sent
                                    // as -56 and the mask below restores 200 for display.
                                    payload.level = (byte) newValue;
                                    BluetoothReader.activeReader.exchange(new FilterRequest(), payload);
                                    filterLevel = ((byte) newValue) & 0xFF;
                                    values.put((byte) 1, String.valueOf(filterLevel));
                                    adapter.notifyDataSetChanged();

                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    case 3: {
                        // Starts from the ValueTables slot 2 value read by LoadValuesThread, and
                        // sends the new value as a DoubleRequest.
                        ValueDialog dialog = new ValueDialog(context, normalConsumption, items.get(position - 1));
                        dialog.listener = new ValueDialog.ValueListener() {
                            @Override
                            public void onValueSet(final float newValue) {
                                try {
                                    DoubleRequest.Payload payload = new DoubleRequest.Payload();
                                    payload.value = newValue;
                                    BluetoothReader.activeReader.exchange(new DoubleRequest(), payload);
                                    values.put((byte) 2, String.valueOf(newValue));
                                    adapter.notifyDataSetChanged();
                                    normalConsumption = newValue;
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    case 4: {
                        // The unit appears only in the dialog title, and the value is sent as
                        // typed.
                        final ValueDialog dialog = new ValueDialog(context, cutOffVelocity, items.get(position - 1) + "(m/s)");
                        dialog.listener = new ValueDialog.ValueListener() {
                            @Override
                            public void onValueSet(final float newValue) {
                                try {
                                    CutOffVelocityRequest.Payload payload = new CutOffVelocityRequest.Payload();
                                    payload.value = newValue;
                                    BluetoothReader.activeReader.exchange(new CutOffVelocityRequest(), payload);
                                    values.put((byte) 3, String.valueOf(newValue));
                                    adapter.notifyDataSetChanged();
                                    cutOffVelocity = newValue;
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    case 5: {
                        final ValueDialog dialog = new ValueDialog(context, actualConsumption, items.get(position - 1));
                        dialog.listener = new ValueDialog.ValueListener() {
                            @Override
                            public void onValueSet(final float newValue) {
                                try {
                                    // Label and field update only if setActualConsumption does not throw.
                                    BluetoothReader.activeReader.setActualConsumption(newValue);
                                    values.put((byte) 4, String.valueOf(newValue));
                                    adapter.notifyDataSetChanged();
                                    actualConsumption = newValue;
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        break;
                    }
                    case 6: {
                        if (CardReader.isF201Family(deviceType)) {
                            // F201 anti-condensation: the chosen list index (0 Off, 1 On) is sent
                            // as the state byte, and its label goes into slot 5.
                            ChoiceDialog dialog = new ChoiceDialog(context, options, condenserState, items.get(position - 1));
                            dialog.listener = new ChoiceDialog.ChoiceListener() {
                                @Override
                                public void onItemSelected(final int index, String name) {
                                    try {
                                        byte newValue = (byte) index;
                                        ByteTagCodec.ByteTagPayload payload = new ByteTagCodec.ByteTagPayload();
                                        payload.state = newValue;
                                        ((ReaderF201) BluetoothReader.activeReader).exchange(new ByteTagCodec(), payload);
                                        values.put((byte) 5, options.get(index));
                                        adapter.notifyDataSetChanged();
                                        condenserState = newValue;
                                    } catch (ProtocolException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        } else if (CardReader.isF231Family(deviceType)) {
                            // F231 pressure setting, starting from the last absolute pressure
                            // read.
                            ValueDialog dialog = new ValueDialog(context, pressure, items.get(position - 1));
                            // With kind 0, onValueSet writes the pressure and onOffsetSet takes the
                            // default branch.
                            dialog.listener = new PressureDialogListener(SettingsHolder.this, 0);
                        }
                        break;
                    }
                    case 7: {
                        if (CardReader.isF201Family(deviceType)) {
                            // A condenser state of 0 (Off) shows a toast and opens no dialog.
                            if (condenserState == 0) {
                                Toast.makeText(context, context.getResources().getString(R.string.TurnOnConden), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            ConstTempDialog constTempDialog = new ConstTempDialog(context, constTempEnabled, constTemp, items.get(position - 1));
                            constTempDialog.listener = new ConstTempCallback();
                        } else if (CardReader.isF231Family(deviceType)) {
                            // Starts from the converted pressureValue, while the arithmetic in the
                            // listener uses the absolute pressure field.
                            OffsetDialog dialog = new OffsetDialog(context, pressureValue, items.get(position - 1), false);
                            // Kind 1 drives the absolute pressure arithmetic in
                            // PressureDialogListener.onOffsetSet.
                            dialog.listener = new PressureDialogListener(SettingsHolder.this, 1);
                        }
                        break;
                    }
                    case 8: {
                        if (CardReader.isF201Family(deviceType)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // F201 zero calibration: the positive button sends CodeTableCodec(2)
                            // with no payload, and no refresh follows.
                            builder.setTitle(context.getResources().getString(R.string.PressureCalibrZero));
                            builder.setPositiveButton(context.getResources().getString(R.string.Calibration), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        ((ReaderF201) BluetoothReader.activeReader).exchange(new CodeTableCodec(2), null);
                                    } catch (ProtocolException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            final AlertDialog dialog = builder.create();
                            dialog.show();
                            // getButton returns a button only once the dialog has been shown, so
                            // the styling has to come after show.
                            Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            positiveBtn.setBackgroundColor(Color.parseColor("#2da5da"));
                            positiveBtn.setTextColor(Color.parseColor("#ffffff"));
                        } else if (CardReader.isF231Family(deviceType)) {
                            // Starts from the temperature last read from ValueTables slot 3.
                            OffsetDialog dialog = new OffsetDialog(context, temperatureValue, items.get(position - 1), true);
                            // Kind 2 takes the default onOffsetSet branch, which sends the temperature
                            // difference and queues refresh message 1.
                            dialog.listener = new PressureDialogListener(SettingsHolder.this, 2);
                        }
                        break;
                    }
                    case 9: {
                        if (CardReader.isF231Family(deviceType)) {
                            // Only the F231 family has a ninth row, so the grade dialog is built
                            // only for it.
                            final ValueDialog dialog = new ValueDialog(context, antiVibrationGrade, items.get(position - 1) + "(0-5)");
                            dialog.listener = new ValueDialog.ValueListener() {
                                @Override
                                public void onValueSet(final float newValue) {
                                    // Accepts 0 to 5 inclusive; fractions are truncated by the
                                    // byte cast, so 4.9 sends 4.
                                    if (newValue > 5 | newValue < 0) return;
                                    try {
                                        TagByteCodec.TagBytePayload payload = new TagByteCodec.TagBytePayload();
                                        payload.value = (byte) newValue;
                                        BluetoothReader.activeReader.exchange(new TagByteCodec(), payload);
                                        antiVibrationGrade = ((byte) newValue) & 0xFF;
                                        values.put((byte) 8, String.valueOf(antiVibrationGrade));
                                        adapter.notifyDataSetChanged();
                                    } catch (ProtocolException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A nonzero adapter count means the list is expanded, so a tap collapses it and restores
        // the closed symbol.
        if (adapter.count != 0) {
            adapter.setCount(0);
            symbolView.setText(">");
        } else {
            // The load thread runs while the password dialog is open and the nested loop below is
            // dispatching events.
            new LoadValuesThread(SettingsHolder.this).start();
            PasswordDialog dialog = new PasswordDialog(context);
            // context must be an Activity for this cast to succeed.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // 80 percent of the display width, so a 1080 px wide display gives an 864 px dialog.
            params.width = (int) (display.getWidth() * 0.8);
            dialog.getWindow().setAttributes(params);
            dialog.handler = new LoopExitHandler(dialog);
            dialog.show();
            // run a nested message loop until the dialog breaks out of it
            try {
                // Looper.loop blocks this click handler while still dispatching events; any
                // RuntimeException leaving it is swallowed, and the dialog result is checked next.
                Looper.loop();
            } catch (RuntimeException ignored) {
            }
            // Any result other than 1 leaves the list collapsed and skips the refresh at the end
            // of the method.
            if (dialog.result != 1) {
                return;
            }
            // One row per label, and the adapter receives the same values map, so later puts
            // appear on the next notify.
            adapter.setCount(items.size());
            symbolView.setText("\ufe40");
            adapter.values = values;
            adapter.notifyDataSetChanged();
        }
        // Reached on the collapse path and after a successful unlock.
        adapter.notifyDataSetChanged();
    }

}
