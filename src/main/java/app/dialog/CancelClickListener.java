/*
 * Closes the password dialog, sets its result to 0 and sends a bare message through its handler,
 * which must be set before any click.
 */
package app.dialog;

import android.os.Message;
import android.view.View;

public class CancelClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.result = 0;
        Message msg = dialog.handler.obtainMessage();
        dialog.handler.sendMessage(msg);
    }
    public final PasswordDialog dialog;
    public CancelClickListener(PasswordDialog dialog) { this.dialog = dialog; }
}
