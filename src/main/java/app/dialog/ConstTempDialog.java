/*
 * Shows a checkbox and a temperature field, and on Set sends the constant-temperature choice to
 * the active reader over Bluetooth. Switching on sends a marker command with enabled 1 and then
 * the temperature as a float. Switching off sends only the marker with enabled 0. The settings
 * holder reached through the listener is written only after every exchange returns; a
 * ProtocolException leaves it unchanged and shows the error text in a toast. The dialog is shown
 * in the constructor, so listener must be assigned afterwards.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fix.FixService.R;

import app.core.BluetoothReader;
import app.core.ReaderF201;
import app.error.ProtocolException;
import app.protocol.ByteMarkerCodec;
import app.protocol.FloatTagCodec;
import app.settings.SettingsHolder;

/**
 * 恒温设置对话框
 */
public class ConstTempDialog implements DialogInterface.OnClickListener {
    public Context context;
    public AlertDialog.Builder builder;
    /**
     * Declared as the empty ConstTempListener interface but only used through a cast in onClick;
     * while it is null, Set just closes the dialog.
     */
    public ConstTempListener listener;

    public CheckBox checkBox;
    public EditText valueInput;

    public ConstTempDialog(Context context, boolean check, float value, String title) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
        TextView textView = new TextView(this.context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setBackgroundColor(Color.parseColor("#2da5da"));
        textView.setTextSize(25);
        builder.setCustomTitle(textView);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.custom_consttemp, null);
        checkBox = view.findViewById(R.id.checkbox);
        checkBox.setChecked(check);

        // Keeps the field enabled only while the box is checked. valueInput is assigned a few
        // lines below, and this callback only runs on a later user toggle, by which time the field
        // is set.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                valueInput.setEnabled(isChecked);
            }
        });
        valueInput = view.findViewById(R.id.et_value);
        // Matches the starting checkbox state, because the change listener does not fire for the
        // initial setChecked.
        if (!check) valueInput.setEnabled(false);
        // String.valueOf writes a float with at least one decimal, so 25f is shown as "25.0".
        valueInput.setText(String.valueOf(value));
        builder.setView(view);
        builder.setPositiveButton(this.context.getResources().getString(R.string.Set), this);
        builder.setNegativeButton(this.context.getResources().getString(R.string.Cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
        Button buttonPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPos.setBackgroundColor(Color.parseColor("#2da5da"));
        buttonPos.setTextColor(Color.parseColor("#ffffff"));
        Button buttonNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNeg.setBackgroundColor(Color.parseColor("#2da5da"));
        buttonNeg.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            boolean constTempEnabled = checkBox.isChecked();
            // listener must be a SettingsHolder.ConstTempCallback or this cast throws.
            SettingsHolder.ConstTempCallback callback = (SettingsHolder.ConstTempCallback) listener;
            // Text that is no number sends nothing when switching on, and keeps the holder's
            // temperature when switching off.
            float temp;
            try {
                temp = Float.parseFloat(String.valueOf(valueInput.getText()));
            } catch (NumberFormatException e) {
                if (constTempEnabled) {
                    Toast.makeText(context, R.string.errornumber, Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, text "abc" with the box unchecked gives temp the holder's current
                // value, so writing it back below leaves the temperature as it was.
                temp = callback.settingsHolder.constTemp;
            }
            if (constTempEnabled) {
                // 开启：先发送开关命令，再发送温度值
                try {
                    // BluetoothReader.activeReader must be a ReaderF201 here.
                    ReaderF201 comm = (ReaderF201) BluetoothReader.activeReader;
                    ByteMarkerCodec markerCodec = new ByteMarkerCodec();
                    ByteMarkerCodec.ByteMarkerPayload markerArgs = new ByteMarkerCodec.ByteMarkerPayload();
                    markerArgs.enabled = 1;
                    // The marker goes first; if it throws, the temperature exchange is skipped and
                    // the holder keeps its old values.
                    comm.exchange(markerCodec, markerArgs);
                    FloatTagCodec tagCodec = new FloatTagCodec();
                    FloatTagCodec.FloatTagPayload tagArgs = new FloatTagCodec.FloatTagPayload();
                    tagArgs.value = temp;
                    comm.exchange(tagCodec, tagArgs);
                    // Reached only after both exchanges have returned, so the holder never records
                    // a temperature the reader did not receive.
                    SettingsHolder holder = callback.settingsHolder;
                    holder.constTemp = temp;
                    holder.constTempEnabled = constTempEnabled;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.describe(context), Toast.LENGTH_SHORT).show();
                }
            } else {
                // 关闭：只发送开关命令
                try {
                    ReaderF201 comm = (ReaderF201) BluetoothReader.activeReader;
                    ByteMarkerCodec markerCodec = new ByteMarkerCodec();
                    ByteMarkerCodec.ByteMarkerPayload markerArgs = new ByteMarkerCodec.ByteMarkerPayload();
                    markerArgs.enabled = 0;
                    // Only the switch is sent; the temperature stays on the device side untouched.
                    comm.exchange(markerCodec, markerArgs);
                    SettingsHolder holder = callback.settingsHolder;
                    // temp here is either the parsed field value or the holder's own value from
                    // the fallback above.
                    holder.constTemp = temp;
                    holder.constTempEnabled = constTempEnabled;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.describe(context), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public interface ConstTempListener {
    }
}
