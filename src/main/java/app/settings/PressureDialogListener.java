/*
 * Sends pressure and offset values picked in dialogs to the active reader, then queues a delayed
 * refresh on the owning holder's ValueHandler. onValueSet writes an absolute pressure through
 * FloatFrameCodec. onOffsetSet does one of two things: for kind 1 it derives a new absolute
 * pressure from the holder's last read pressure, and for any other kind it writes an offset
 * through FloatPairCodec. Every refresh waits 2500 ms; message 0 rereads the pressure and message
 * 1 the temperature. A ProtocolException is printed and shown as a short toast using describe.
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import app.core.BluetoothReader;
import app.dialog.OffsetDialog;
import app.dialog.ValueDialog;
import app.error.ProtocolException;
import app.protocol.FloatFrameCodec;
import app.protocol.FloatPairCodec;

/**
 * Serves the pressure setting (kind 0), pressure offset (kind 1) and temperature offset (kind 2)
 * rows. Only onOffsetSet looks at kind.
 */
public final class PressureDialogListener implements ValueDialog.ValueListener, OffsetDialog.OffsetListener {
    /**
     * Only the value 1 changes behaviour; 0, 2 and any other value all take the default branch.
     */
    public final int kind;
    /**
     * Supplies the refresh handler and the toast context, and for kind 1 the last read pressure.
     */
    public final SettingsHolder owner;

    public PressureDialogListener(SettingsHolder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onValueSet(final float newValue) {
        // There is no range check here: whatever float the dialog returns is sent unchanged.
        try {
            FloatFrameCodec.FloatFramePayload payload = new FloatFrameCodec.FloatFramePayload();
            payload.pressure = newValue;
            BluetoothReader.activeReader.exchange(new FloatFrameCodec(), payload);
            // refresh the pressure readings once the device has applied the value
            owner.handler.sendEmptyMessageDelayed(0, 2500L);
        } catch (ProtocolException e) {
            e.printStackTrace();
            // describe turns the protocol error into user-facing text using the holder's context.
            Toast.makeText(owner.context, e.describe(owner.context), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOffsetSet(float actualValue, float referenceValue, int which) {
        // default is written first, but a kind of 1 still selects case 1, and default ends in
        // break so it does not fall into case 1.
        switch (kind) {
            default:
                try {
                    float toSet;
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Positive sends reference minus actual: with an actual reading of 21.5
                        // and a reference of 20.0 it sends -1.5. Neutral resets the offset to 0.
                        toSet = referenceValue - actualValue;
                    } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                        toSet = 0;
                    } else {
                        // Any other button sends nothing and queues no refresh.
                        return;
                    }
                    FloatPairCodec.FloatPairPayload payload = new FloatPairCodec.FloatPairPayload();
                    payload.offset = toSet;
                    // The refresh below is queued only after this exchange returns without
                    // throwing.
                    BluetoothReader.activeReader.exchange(new FloatPairCodec(), payload);
                    // refresh the temperature reading
                    owner.handler.sendEmptyMessageDelayed(1, 2500L);
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    Toast.makeText(owner.context, e.describe(owner.context), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                try {
                    // Sends a new absolute pressure, whatever the button is: reading 101.3, current 0.5
                    // and set 0.2 send 101.6.
                    float toSet = owner.pressure + actualValue - referenceValue;
                    FloatFrameCodec.FloatFramePayload payload = new FloatFrameCodec.FloatFramePayload();
                    payload.pressure = toSet;
                    BluetoothReader.activeReader.exchange(new FloatFrameCodec(), payload);
                    // Rereads the pressure 2500 ms later so the row shows the value the device
                    // applied.
                    owner.handler.sendEmptyMessageDelayed(0, 2500L);
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    Toast.makeText(owner.context, e.describe(owner.context), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
