/*
 * Shows the password layout and wires its two buttons: cancel sets result 0, and OK sets result 1
 * only on a matching code. Either path then messages handler, which callers must assign first.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.EditText;

import com.fix.FixService.R;

public class PasswordDialog extends Dialog{
    public int result;
    public Handler handler;
    public EditText promptEdit;
    public PasswordDialog(Context context) {
        super(context);
        setContentView(R.layout.password_dialog);
        findViewById(R.id.cancelBtn).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.okBtn).setOnClickListener(new OkClickListener(this));
        promptEdit = findViewById(R.id.promptLbl);
    }
}
