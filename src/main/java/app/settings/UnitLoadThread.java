/*
 * Reads the current unit codes for flow, velocity, consumption and temperature from the active
 * reader on a background thread, plus pressure on F201 and F231 family devices. Each code is
 * stored in its UnitSettingsHolder field, and its text from UnitConverter.unitText goes into
 * valueMap under its row key, 0 to 4. The reads run one after another in a single try block. A
 * ProtocolException therefore skips the remaining reads and keeps the values already stored.
 */
package app.settings;

import app.core.BluetoothReader;
import app.core.CardReader;
import app.core.ReaderF201;
import app.core.ReaderF231;
import app.protocol.CodeTableCodec;
import app.protocol.ResponseTypeCodec;
import app.util.UnitConverter;
import app.error.ProtocolException;

public class UnitLoadThread extends Thread {
    public final UnitSettingsHolder owner;

    public UnitLoadThread(UnitSettingsHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.flowUnitCode = BluetoothReader.activeReader.<ResponseTypeCodec, Short>exchange(new ResponseTypeCodec(0x9), null);
            owner.valueMap.put((byte) 0, UnitConverter.unitText(owner.flowUnitCode));
            owner.velocityUnitCode = BluetoothReader.activeReader.<CodeTableCodec, Short>exchange(new CodeTableCodec(0xD), null);
            owner.valueMap.put((byte) 1, UnitConverter.unitText(owner.velocityUnitCode));
            owner.consumptionUnitCode = BluetoothReader.activeReader.<ResponseTypeCodec, Short>exchange(new ResponseTypeCodec(0x8), null);
            owner.valueMap.put((byte) 2, UnitConverter.unitText(owner.consumptionUnitCode));
            owner.temperatureUnitCode = BluetoothReader.activeReader.<CodeTableCodec, Short>exchange(new CodeTableCodec(0xB), null);
            owner.valueMap.put((byte) 3, UnitConverter.unitText(owner.temperatureUnitCode));
            // Pressure is read only for the two families that have a pressure row, and 0xA and 10
            // are the same code. The cast throws ClassCastException, which is not caught here, if
            // activeReader is not the family's reader class.
            if (CardReader.isF201Family(owner.deviceType)) {
                owner.pressureUnitCode = ((ReaderF201) BluetoothReader.activeReader).<ResponseTypeCodec, Short>exchange(new ResponseTypeCodec(0xA), null);
                owner.valueMap.put((byte) 4, UnitConverter.unitText(owner.pressureUnitCode));
            } else if (CardReader.isF231Family(owner.deviceType)) {
                owner.pressureUnitCode = ((ReaderF231) BluetoothReader.activeReader).<ResponseTypeCodec, Short>exchange(new ResponseTypeCodec(10), null);
                owner.valueMap.put((byte) 4, UnitConverter.unitText(owner.pressureUnitCode));
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }
}
