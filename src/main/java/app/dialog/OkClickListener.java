package app.dialog;

import android.os.Message;
import android.view.View;

import com.fix.FixService.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.HexUtil;

/**
 * On a match with the code whose SHA-256 is PASSWORD_SHA256, sets result 1 and notifies handler.
 * On a mismatch, clears the field, shows an error hint and keeps the dialog open.
 */
public class OkClickListener implements View.OnClickListener{
    /**
     * Only the code's digest is kept in the app, not the code itself.
     */
    public static final String PASSWORD_SHA256 =
            "03 AC 67 42 16 F3 E1 5C 76 1E E1 A5 E2 55 F0 67 95 36 23 C8 B3 88 B4 45 9E 13 F9 78 D7 C8 46 F4";

    @Override
    public void onClick(View v) {

        if (sha256(dialog.promptEdit.getText().toString()).equals(PASSWORD_SHA256)) {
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

    public static String sha256(String text) {
        try {
            return HexUtil.toHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public final PasswordDialog dialog;
    public OkClickListener(PasswordDialog dialog) { this.dialog = dialog; }
}
