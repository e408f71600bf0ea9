/*
 * Appends the string for a resource id, read through the context's resources, to the given list.
 */
package app.view.adapter;

import android.content.Context;

import java.util.ArrayList;

public final class StringResources {

    public static void addStringResource(Context context, int id, ArrayList <String> strings) {
        strings.add(context.getResources().getString(id));
    }

}
