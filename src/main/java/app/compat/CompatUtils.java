/*
 * Static helpers for permission checks, theme value lookup, colour blending, argument checks and
 * finding a toolbar's title view. The methods share no state and need no call order. The theme
 * lookups hand their work to ThemeResolver.
 */
package app.compat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.core.content.PermissionChecker;
import androidx.core.graphics.ColorUtils;
import theme.ThemeResolver;

public class CompatUtils {

    /**
     * This returns PERMISSION_GRANTED, PERMISSION_DENIED or PERMISSION_DENIED_APP_OP.
     */
    public static int checkAppPermission(Context context, String permission) {
        // The check runs for this process's own pid and uid. On M and later, a granted permission
        // that maps to an app op counts as granted only when noteProxyOpNoThrow reports
        // MODE_ALLOWED. Below M no op is looked up, so a grant stands.
        final int pid = Process.myPid();
        final int uid = Process.myUid();
        String packageName = context.getPackageName();
        final int permissionCheck = context.checkPermission(permission, pid, uid);
        if (permissionCheck != PackageManager.PERMISSION_DENIED) {
            final String op = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AppOpsManager.permissionToOp(permission) : null;
            if (op == null) {
                return PackageManager.PERMISSION_GRANTED;
            }
            // When the context has no package name, the first package sharing this uid is used; if
            // there is none, the result is DENIED.
            if (packageName == null) {
                final String[] packages = context.getPackageManager().getPackagesForUid(uid);
                if (packages == null || packages.length <= 0) {
                    return PackageManager.PERMISSION_DENIED;
                }
                packageName = packages[0];
            }
            final int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName) : AppOpsManager.MODE_IGNORED;
            // PERMISSION_DENIED_APP_OP: the permission is granted but its app op is not allowed
            return mode != AppOpsManager.MODE_ALLOWED ? PermissionChecker.PERMISSION_DENIED_APP_OP : PackageManager.PERMISSION_GRANTED;
        }
        return PackageManager.PERMISSION_DENIED;
    }

    public static int getViewThemeColor(View view, int attr) {
        // The resolver gets the view's context, the attribute and the view's canonical class name.
        return ThemeResolver.resolveColor(view.getContext(), attr, view.getClass().getCanonicalName());
    }

    public static int blendColorAlpha(int base, int color, float alphaMultiplier) {
        // The colour's own alpha is scaled and the colour is then drawn over base; e.g. alpha 255
        // with multiplier 0.5 gives round(127.5) = 128.
        final int scaledAlpha = Math.round(Color.alpha(color) * alphaMultiplier);
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(color, scaledAlpha), base);
    }

    public static <T> T requireNonNull(T object, Object message) {
        if (object == null) {
            // A null message still becomes the text "null" through String.valueOf.
            throw new NullPointerException(String.valueOf(message));
        }
        return object;
    }

    public static int requireNonNegative(int value) {
        // Zero passes; only negative values throw, and they throw with no message.
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    public static int getThemeAttrData(Context context, int attr, int def) {
        final TypedValue typedValue = ThemeResolver.resolveValue(context, attr);
        // Returns the raw data field of the resolved value, or def when nothing resolves.
        return typedValue != null ? typedValue.data : def;
    }

    public static TextView findTitleTextView(Toolbar toolbar, CharSequence text) {
        // Only direct children are searched, and the first TextView whose text matches by content
        // wins; the result is null when none match.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                if (TextUtils.equals(tv.getText(), text)) {
                    return tv;
                }
            }
        }
        return null;
    }
}
