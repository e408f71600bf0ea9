/*
 * Reads the serial-port settings from the active reader in one exchange on a background thread and
 * copies them into its SerialSettingsHolder: display strings go into valueMap under keys 0 to 4,
 * and selection indices and raw values go into the holder's fields. The exchange comes first, so
 * if it throws a ProtocolException the holder is left unchanged.
 */
package app.settings;

import app.core.BluetoothReader;
import app.protocol.LongHeaderCodec;
import app.error.ProtocolException;

public class SerialLoadThread extends Thread {
    public final SerialSettingsHolder owner;

    public SerialLoadThread(SerialSettingsHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            LongHeaderCodec.LongHeaderPayload longHeaderPayload = BluetoothReader.activeReader.<LongHeaderCodec, LongHeaderCodec.LongHeaderPayload>exchange(new LongHeaderCodec(), null);
            this.owner.valueMap.put((byte) 0, String.valueOf(longHeaderPayload.baudRate));
            // indexOf gives -1 when the reported rate is not one of the listed strings.
            this.owner.baudRateIndex = this.owner.baudRateOptions.indexOf(String.valueOf(longHeaderPayload.baudRate));
            // The parity code is used directly as an index into parityOptions, so it must be 0, 1
            // or 2; otherwise get throws IndexOutOfBoundsException, which this catch does not
            // handle.
            this.owner.valueMap.put((byte) 1, this.owner.parityOptions.get(longHeaderPayload.parity));
            this.owner.parityIndex = longHeaderPayload.parity;
            String stopBits = "";
            // A stop-bit code of 0 selects option 0 and any other code selects option 1, so a
            // device value of 2 shows as two stop bits.
            if (longHeaderPayload.stopBits == 0) {
                stopBits = this.owner.stopBitOptions.get(0);
                this.owner.stopBitsIndex = 0;
            } else {
                stopBits = this.owner.stopBitOptions.get(1);
                this.owner.stopBitsIndex = 1;
            }
            this.owner.valueMap.put((byte) 2, stopBits);
            this.owner.valueMap.put((byte) 3, String.valueOf(longHeaderPayload.response));
            this.owner.responseValue = longHeaderPayload.response;
            this.owner.valueMap.put((byte) 4, String.valueOf(longHeaderPayload.deviceAddress));
            this.owner.devAddrValue = longHeaderPayload.deviceAddress;

            // serialConfig is the payload the holder edits and resends, so copying all five fields
            // keeps the settings not being edited at their device values.
            this.owner.serialConfig.deviceAddress = longHeaderPayload.deviceAddress;
            this.owner.serialConfig.baudRate = longHeaderPayload.baudRate;
            this.owner.serialConfig.parity = longHeaderPayload.parity;
            this.owner.serialConfig.response = longHeaderPayload.response;
            this.owner.serialConfig.stopBits = longHeaderPayload.stopBits;
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }
}
