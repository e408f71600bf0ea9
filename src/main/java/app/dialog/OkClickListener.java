package app.dialog;

import android.os.Message;
import android.view.View;

import com.fix.FixService.R;

/**
 * On a match with the fixed code, sets result 1 and notifies handler. On a mismatch, clears the
 * field, shows an error hint and keeps the dialog open.
 */
public class OkClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {

        if (dialog.promptEdit.getText().toString().equals("1234")) {
            dialog.dismiss();
            dialog.result = 1;
            Message msg = dialog.handler.obtainMessage();
            dialog.handler.sendMessage(msg);
        } else {
            // Clearing the text lets the error hint show.
            dialog.promptEdit.setText("");
            dialog.promptEdit.setHint(dialog.getContext().getResources().getString(R.string.passworderror));
        }

    }
    public final PasswordDialog dialog;
    public OkClickListener(PasswordDialog dialog) { this.dialog = dialog; }
}
