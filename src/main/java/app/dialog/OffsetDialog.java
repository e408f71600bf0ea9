/*
 * Shows a read-only actual value and an editable reference value, with Set, Cancel and an optional
 * Clear button. Set with a numeric reference passes the actual value and the reference to the
 * listener. Clear passes the actual value with NaN as the reference. The which argument tells the
 * listener which button was pressed. The dialog is shown at construction, so listener is assigned
 * afterwards; while it is null, every button only closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fix.FixService.R;

import java.util.Locale;


/**
 * 零点校对对话框
 * 填入实际值与参考值得到偏移量
 */
public class OffsetDialog implements DialogInterface.OnClickListener {
    public OffsetListener listener;
    /**
     * Final because both fields are bound once in the constructor and read again in onClick.
     */
    public final EditText actualInput;
    public final EditText referenceInput;

    /**
     * showClearButton adds a Clear button. listener gets the actual
     * value, the reference and the button pressed.
     */
    public OffsetDialog(Context context, float actual, String title, boolean showClearButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setBackgroundColor(Color.parseColor("#2da5da"));
        textView.setTextSize(25);
        builder.setCustomTitle(textView);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_set_offset, null);
        actualInput = view.findViewById(R.id.act_value);
        // Shown with three decimals and a decimal point in every locale, so 1.5 becomes "1.500".
        // onClick parses this text back, so the listener gets the rounded value.
        actualInput.setText(String.format(Locale.US, "%.3f", actual));
        // Because the field cannot be edited, onClick always parses back the text this constructor
        // wrote.
        actualInput.setEnabled(false);       // 实际值不可编辑
        referenceInput = view.findViewById(R.id.ref_value);
        // Focus starts on the reference field, so typing goes straight into it.
        referenceInput.requestFocus();        // 默认设置焦点在参考值输入
        builder.setView(view);
        builder.setPositiveButton(context.getString(R.string.ReferenceValueSet), this);
        builder.setNegativeButton(context.getString(R.string.Cancel), null);
        if (showClearButton)
            builder.setNeutralButton(context.getString(R.string.Clear), this);
        AlertDialog dialog = builder.create();
        dialog.show();
        Button buttonPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPos.setBackgroundColor(Color.parseColor("#2da5da"));
        buttonPos.setTextColor(Color.parseColor("#ffffff"));
        Button buttonNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNeg.setBackgroundColor(Color.parseColor("#2da5da"));
        buttonNeg.setTextColor(Color.parseColor("#ffffff"));
        // Clear is only styled when it was added above.
        if (showClearButton) {
            Button buttonClear = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            buttonClear.setBackgroundColor(Color.parseColor("#2da5da"));
            buttonClear.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                // 点击 清除按钮
                float actual = Float.parseFloat(String.valueOf(actualInput.getText()));
                // NaN in the reference slot marks a clear; a listener can test for it with
                // Float.isNaN.
                listener.onOffsetSet(actual, Float.NaN, which);
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                String referString = String.valueOf(referenceInput.getText());
                // An empty reference makes Set just close the dialog with no callback. Other
                // non-numeric text is refused with a toast.
                if (!referString.equals("")) {
                    float refer;
                    try {
                        refer = Float.parseFloat(referString);
                    } catch (NumberFormatException e) {
                        // No Context is kept as a field, so the toast uses the dialog's own
                        // context.
                        Toast.makeText(((Dialog) dialog).getContext(), R.string.errornumber, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For example, actual shown as "1.500" and reference "2" give
                    // onOffsetSet(1.5f, 2.0f, BUTTON_POSITIVE).
                    listener.onOffsetSet(Float.parseFloat(String.valueOf(actualInput.getText())), refer, which);
                }
            }
        }
    }

    public interface OffsetListener {
        void onOffsetSet(float actualValue, float referenceValue, int which);
    }
}
