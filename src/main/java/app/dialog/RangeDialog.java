/*
 * Shows min and max fields and, on Set, checks both values and sends them to the active reader as
 * a TwoFloatRequest. It then records them on the ParamViewHolder reached through the listener and
 * refreshes that holder's list. Text that does not parse gives an immediate toast; a min not below
 * max gives a delayed toast, and neither case sends anything. The holder changes only after the
 * exchange returns without a ProtocolException.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fix.FixService.R;

import app.core.BluetoothReader;
import app.error.ProtocolException;
import app.protocol.TwoFloatRequest;
import app.settings.ParamViewHolder;

/**
 * 数据范围对话框
 */
public class RangeDialog implements DialogInterface.OnClickListener {
    public Context context;
    public AlertDialog.Builder builder;
    /**
     * Declared as the empty RangeListener interface and used only through the cast in onClick.
     */
    public RangeListener listener;

    public EditText minInput;
    public EditText maxInput;

    /**
     * Shows the dialog at once. listener is assigned afterwards and must be a
     * ParamViewHolder.RangeCallback.
     */
    public RangeDialog(Context context, float min, float max, String title) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
        TextView textView = new TextView(this.context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setBackgroundColor(Color.parseColor("#2da5da"));
        textView.setTextSize(25);
        builder.setCustomTitle(textView);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.custom_setdvalue, null);
        minInput = view.findViewById(R.id.et_value1);
        // The current bounds are shown in String.valueOf form, for example "0.0" and "100.0".
        minInput.setText(String.valueOf(min));
        maxInput = view.findViewById(R.id.et_value2);
        maxInput.setText(String.valueOf(max));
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
            // Both fields must parse as floats, else nothing is sent. The values are sent as typed.
            float min, max;
            try {
                min = Float.parseFloat(String.valueOf(minInput.getText()));
                // If min fails to parse, max is never read; either failure leads to the same
                // toast.
                max = Float.parseFloat(String.valueOf(maxInput.getText()));
            } catch (NumberFormatException e) {
                Toast.makeText(context, R.string.errornumber, Toast.LENGTH_SHORT).show();
                return;
            }
            ParamViewHolder.RangeCallback callback = (ParamViewHolder.RangeCallback) listener;
            // Equal bounds are refused as well, so min 10 with max 10 is rejected and only min 9.5
            // or lower with max 10 passes.
            if (min >= max) {
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.errorparam, Toast.LENGTH_SHORT).show();
                    }
                }, 400);
                //show error, must use handler to make sure this dialog is removed.
                return;
            }
            try {
                TwoFloatRequest request = new TwoFloatRequest();
                TwoFloatRequest.Payload args = new TwoFloatRequest.Payload();
                args.firstValue = min;
                args.secondValue = max;
                // If this throws, the lines below are skipped and the holder keeps its old bounds
                // and text.
                BluetoothReader.activeReader.exchange(request, args);
                // 记录显示用的范围文本并刷新列表
                callback.paramViewHolder.displayValues.put((byte) 1, String.valueOf(min) + "-" + String.valueOf(max));
                ParamViewHolder holder = callback.paramViewHolder;
                holder.lowValue = min;
                holder.highValue = max;
                // Called after lowValue and highValue are set so the redraw sees the new values.
                holder.adapter.notifyDataSetChanged();
            } catch (ProtocolException e) {
                e.printStackTrace();
                Toast.makeText(context, e.describe(context), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface RangeListener {
    }
}
