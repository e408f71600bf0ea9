/*
 * Shows a text field prefilled with the current name, with styled Set and Cancel buttons, as soon
 * as it is constructed. Set passes the field text to the listener's ok without any check. Cancel
 * is given a null click listener, so it only closes the dialog, and no code in this class calls
 * the listener's cancel. listener has to be assigned after construction and before Set is pressed.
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

import com.fix.FixService.R;

/**
 * Asks for a new device name; Set hands it to the listener.
 */
public class NameDialog implements DialogInterface.OnClickListener{
    public Context context;
    public AlertDialog.Builder builder;
    public NameListener listener;

    /**
     * Kept as a field so onClick can read the text after the user edits it.
     */
    public EditText input;

    public NameDialog(Context context, String name, String title) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
        TextView textView = new TextView(this.context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setBackgroundColor(Color.parseColor("#2da5da"));
        textView.setTextSize(25);
        builder.setCustomTitle(textView);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.custom_setname, null);
        input = view.findViewById(R.id.et_value);
        // The existing name is placed in the field so the user edits it rather than retyping it.
        input.setText(name);
        builder.setView(view);
        builder.setPositiveButton(this.context.getResources().getString(R.string.Set), this);
        builder.setNegativeButton(this.context.getResources().getString(R.string.Cancel), null);
        AlertDialog dialog = builder.create();
        // Shown before getButton, since the button views exist only once the dialog is shown.
        dialog.show();
        Button buttonPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPos.setBackgroundColor(Color.parseColor("#2da5da"));
        buttonPos.setTextColor(Color.parseColor("#ffffff"));
        Button buttonNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNeg.setBackgroundColor(Color.parseColor("#2da5da"));
        buttonNeg.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {    //重命名
        if (listener != null) {
            // The text is passed as typed, with no trimming and no empty check, so an empty field
            // reaches ok as an empty string.
            String newName = input.getText().toString();
            listener.ok(newName);
        }
    }

    public interface NameListener {
        void ok(String name);

        void cancel();
    }
}
