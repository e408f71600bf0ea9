/*
 * Reads the current settings from the active reader on its own thread and stores each one twice in
 * the given SettingsHolder: as a typed field and as a display string in its values map, keyed by
 * row slot. Slots 0 to 3 are filled for every device. Slots 4 to 7 (F201 family) or 4 to 8 (F231
 * family) depend on the holder's deviceType. Most values come from
 * BluetoothReader.activeReader.exchange with a codec, and a few come from ValueTables instead. A
 * ProtocolException stops the remaining reads, so every field and slot after the failing one keeps
 * its earlier value.
 */
package app.settings;

import android.util.Log;

import java.util.Locale;
import java.util.Objects;

import app.core.BluetoothReader;
import app.core.CardReader;
import app.core.ReaderF201;
import app.data.ValueTables;
import app.error.ProtocolException;
import app.protocol.CodeTableCodec;
import app.protocol.ResponseTypeCodec;
import app.util.UnitConverter;

/**
 * Started by SettingsHolder.onClick before the password dialog opens. It only writes to the holder
 * and never calls notifyDataSetChanged, so the list shows these values once the adapter is next
 * refreshed.
 */
public class LoadValuesThread extends Thread {
    public final SettingsHolder holder;

    public LoadValuesThread(SettingsHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            holder.velOffRatio = (Float) BluetoothReader.activeReader.exchange(new ResponseTypeCodec(14), null);
            holder.values.put((byte) 0, String.valueOf(holder.velOffRatio));
            // The cast binds before the mask, and the mask turns the signed device byte into 0 to
            // 255, so a byte of -1 becomes 255.
            holder.filterLevel = (Byte) BluetoothReader.activeReader.exchange(new ResponseTypeCodec(12), null) & 0xff;
            holder.values.put((byte) 1, String.valueOf(holder.filterLevel));
            // Normal consumption comes from ValueTables slot 2, not from the device. A missing
            // entry makes requireNonNull throw NullPointerException, which is not a
            // ProtocolException and so is not caught here.
            holder.normalConsumption = Objects.requireNonNull(ValueTables.values.get((byte) 2)).floatValue();
            holder.values.put((byte) 2, String.valueOf(holder.normalConsumption));
            holder.cutOffVelocity = (Float) BluetoothReader.activeReader.exchange(new CodeTableCodec(9), null);
            Log.d("cut off", "value =" + holder.cutOffVelocity);
            holder.values.put((byte) 3, String.valueOf(holder.cutOffVelocity));
            if (CardReader.isF201Family(holder.deviceType)) {
                holder.actualConsumption = Objects.requireNonNull(ValueTables.values.get((byte) 7)).floatValue();
                holder.values.put((byte) 4, String.valueOf(holder.actualConsumption));
                ReaderF201 reader = (ReaderF201) BluetoothReader.activeReader;
                holder.condenserState = (Byte) reader.exchange(new CodeTableCodec(7), null);
                // condenserState is used as an index into options, where 0 is Off and 1 is On, and
                // the label is stored rather than the number.
                holder.values.put((byte) 5, holder.options.get(holder.condenserState));
                // Slots 6 and 7 hold empty strings, while the constant temperature settings go
                // only into constTempEnabled and constTemp.
                holder.values.put((byte) 6, "");
                holder.values.put((byte) 7, "");
                // Any nonzero byte counts as enabled.
                holder.constTempEnabled = (Byte) reader.exchange(new CodeTableCodec(8), null) != 0;
                holder.constTemp = (Float) reader.exchange(new ResponseTypeCodec(7), null);
            } else if (CardReader.isF231Family(holder.deviceType)) {
                holder.actualConsumption = Objects.requireNonNull(ValueTables.values.get((byte) 7)).floatValue();
                holder.values.put((byte) 4, String.valueOf(holder.actualConsumption));
                holder.pressure = (Float) BluetoothReader.activeReader.exchange(new CodeTableCodec(14), null);
                // Formatted with the default locale, so the decimal separator may be a comma, for
                // example 101.325 kPa or 101,325 kPa.
                holder.values.put((byte) 5, String.format(Locale.getDefault(), "%.3f %s", holder.pressure, "kPa"));
                holder.pressureValue = Objects.requireNonNull(ValueTables.values.get((byte) 4)).floatValue();
                String targetUnit = ValueTables.units.get((byte) 4);
                // The table value for slot 4 is converted using the unit string stored for the
                // same slot, then divided by 10 before being labelled kPa.
                holder.pressureValue = (float) UnitConverter.convert(holder.pressureValue, UnitConverter.parseUnit(targetUnit)) / 10;
                holder.values.put((byte) 6, String.format(Locale.getDefault(), "%.3f %s", holder.pressureValue, "kPa"));
                holder.temperatureValue = Objects.requireNonNull(ValueTables.values.get((byte) 3)).floatValue();
                holder.temperatureUnit = ValueTables.units.get((byte) 3);
                holder.values.put((byte) 7, String.format(Locale.getDefault(), "%.2f %s", holder.temperatureValue, holder.temperatureUnit));
                // Same byte-to-unsigned masking as the filter level.
                holder.antiVibrationGrade = (Byte) BluetoothReader.activeReader.exchange(new ResponseTypeCodec(13), null) & 0xff;
                holder.values.put((byte) 8, String.valueOf(holder.antiVibrationGrade));
            }
        } catch (ProtocolException e) {
            // Only the stack trace is printed, and the holder is not told that loading stopped
            // early.
            e.printStackTrace();
        }
    }
}
