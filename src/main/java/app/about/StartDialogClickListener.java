/*
 * Dialog button handler for StartActivity. Kind 0 opens the system location settings with request
 * code 3, so the result comes back to the activity's onActivityResult. Any other kind finishes the
 * activity.
 */
package app.about;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.melvoria.StartActivity;

public final class StartDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final StartActivity activity;

    public StartDialogClickListener(StartActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                this.activity.startActivityForResult(intent, 3);
                break;
            default:
                activity.finish();
                break;
        }
    }
}
