/*
 * Wraps one permission request as a Runnable so it can be posted and run later, with the activity,
 * permissions and request code fixed at construction.
 */
package app.core2;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Requests the permissions on the activity when run; below Android 6 the activity gets its
 * result at once.
 */
public class PermissionRequestRunnable implements Runnable {
    public final String[] permissions;
    public final Activity activity;
    public final int requestCode;

    public PermissionRequestRunnable(String[] permissions, Activity activity, int requestCode) {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        // The answer arrives in the activity's onRequestPermissionsResult with requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
