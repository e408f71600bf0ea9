/*
 * Handles clicks in the privacy agreement dialog. The action is fixed by kind at construction.
 */
package app.about;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.melvoria.StartActivity;

public final class PrivacyDialogClickListener implements View.OnClickListener {

    public final int kind;

    public final StartActivity activity;

    public final androidx.appcompat.app.AlertDialog dialog;

    public PrivacyDialogClickListener(StartActivity activity, androidx.appcompat.app.AlertDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // Kind 0 stores privacy_agreed = true in the private "config" preferences. apply
            // writes it asynchronously, and then the dialog closes.
            case 0:
                SharedPreferences preferences = this.activity.getSharedPreferences("config", Context.MODE_PRIVATE);
                preferences.edit().putBoolean("privacy_agreed", true).apply();
                this.dialog.dismiss();
                break;
            // Any other kind closes the dialog and finishes StartActivity without writing the
            // preference.
            default:
                this.dialog.dismiss();
                this.activity.finish();
                break;
        }
    }
}
