/*
 * Shows one number field prefilled with a value, with styled Set and Cancel buttons, as soon as it
 * is constructed. Set parses the field as a float and passes it to the listener's onValueSet. The
 * two constructors differ only in how the starting value is written into the field, so an int
 * starting value still produces a float result. listener has to be assigned after construction;
 * while it is null, Set just closes the dialog.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fix.FixService.R;

/**
 * 值设置对话框
 */
public class ValueDialog implements DialogInterface.OnClickListener {
    public Context context;
    public AlertDialog.Builder builder;
    public ValueListener listener;

    /**
     * Kept as a field so onClick can read the edited text.
     */
    public EditText input;

    public ValueDialog(Context context, float value, String title) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
        TextView textView = new TextView(this.context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setBackgroundColor(Color.parseColor("#2da5da"));
        textView.setTextSize(25);
        builder.setCustomTitle(textView);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.custom_setvalue, null);
        input = view.findViewById(R.id.et_value);
        // A float start is written with a decimal, so 5f appears as "5.0".
        input.setText(String.valueOf(value));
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

    /**
     * Builds the same dialog as the float constructor, but the starting value is written without a
     * decimal.
     */
    public ValueDialog(Context context, int value, String title) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
        TextView textView = new TextView(this.context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setBackgroundColor(Color.parseColor("#2da5da"));
        textView.setTextSize(25);
        builder.setCustomTitle(textView);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.custom_setvalue, null);
        input = view.findViewById(R.id.et_value);
        // An int start appears as "5", and onClick still hands the listener 5.0f.
        input.setText(String.valueOf(value));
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
            // Empty or non-numeric text is refused with a toast. Only Set reaches this method,
            // since Cancel has no listener.
            float value;
            try {
                // Float.parseFloat ignores surrounding spaces and also accepts forms such as
                // "1e3", which gives 1000.0, or "NaN".
                value = Float.parseFloat(String.valueOf(input.getText()));
            } catch (NumberFormatException e) {
                Toast.makeText(context, R.string.errornumber, Toast.LENGTH_SHORT).show();
                return;
            }
            // The parsed value is passed on with no range check, so any value that parses reaches
            // the listener.
            listener.onValueSet(value);
        }
    }

    public interface ValueListener {
        void onValueSet(float value);
    }
}
