/*
 * Shows a single-choice list dialog as soon as it is constructed, with a colored custom title and
 * styled Set and Cancel buttons. Tapping a row only records its index in selectedIndex. Pressing
 * Set reports that index and its text to the listener, but only when the index differs from the
 * one the dialog opened with. Because the dialog is already showing when the constructor returns,
 * listener has to be assigned right afterwards and before the user presses Set.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.fix.FixService.R;

import java.util.ArrayList;

/**
 * 选择对话框
 */
public class ChoiceDialog implements DialogInterface.OnClickListener {
    public Context context;
    public AlertDialog.Builder builder;
    public ChoiceListener listener;

    public String[] items;
    /**
     * Overwritten by each row tap and read only when Set is pressed.
     */
    public int selectedIndex = 0;
    /**
     * Kept unchanged so onClick can tell whether the choice actually moved.
     */
    public int initialIndex = 0;

    public ChoiceDialog(Context context, ArrayList<String> list, int selected, String title) {
        this.context = context;
        selectedIndex = selected;
        initialIndex = selected;
        items = new String[list.size()];
        // toArray fills the presized array in list order, so items[i] is list.get(i) and an index
        // maps straight back to its text.
        items = list.toArray(items);
        builder = new AlertDialog.Builder(this.context);
        TextView textView = new TextView(this.context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setBackgroundColor(Color.parseColor("#2da5da"));
        textView.setTextSize(25);
        textView.setTextColor(Color.parseColor("#ffffff"));
        builder.setCustomTitle(textView);
        // A row tap in a single-choice list does not close the dialog, so the user can change rows
        // several times before pressing Set.
        builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
            }
        });
        builder.setPositiveButton(this.context.getResources().getString(R.string.Set), this);
        builder.setNegativeButton(this.context.getResources().getString(R.string.Cancel), null);
        AlertDialog dialog = builder.create();
        // The buttons can only be fetched and styled after show, because the dialog builds its
        // button views when it is shown.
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
        // For example, if the dialog opens on row 2 and the user taps row 0 and then row 2 again,
        // selectedIndex ends at 2 and no callback is made.
        if (listener != null && (selectedIndex != initialIndex))
            listener.onItemSelected(selectedIndex, items[selectedIndex]);
    }

    public interface ChoiceListener {
        void onItemSelected(int index, String item);
    }
}
