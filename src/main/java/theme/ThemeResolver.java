/*
 * resolveValue looks an attribute up with references followed to the final value, and resolveColor
 * builds on it, turning a missing attribute into an error that names the view.
 */
package theme;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads attributes from a context's theme.
 */
public final class ThemeResolver {

    /**
     * The attribute's value in the theme, or null when the theme does not set it.
     */
    public static TypedValue resolveValue(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so typedValue holds the final value rather than a
        // pointer to another attribute.
        return context.getTheme().resolveAttribute(attr, typedValue, true) ? typedValue : null;
    }

    /**
     * The colour the theme gives the attribute; a theme without it is an error of the named
     * view.
     */
    public static int resolveColor(Context context, int attr, String name) {
        TypedValue typedValue = resolveValue(context, attr);
        if (typedValue == null) {
            // The message reads, for example, "android.widget.TextView requires a value for
            // attribute 0x… in the theme", the prefix OfferedCallsTest checks.
            throw new IllegalArgumentException(name + " requires a value for attribute 0x"
                    + Integer.toHexString(attr) + " in the theme");
        }
        // A value that names a colour resource has a non-zero resourceId and is read through
        // getColor; otherwise data already holds the ARGB colour.
        return typedValue.resourceId != 0 ? context.getColor(typedValue.resourceId) : typedValue.data;
    }
}
