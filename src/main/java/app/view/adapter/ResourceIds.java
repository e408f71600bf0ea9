/*
 * Looks up a resource id by name and type in the app's own package and appends it to the list; the
 * id is 0 when no such resource exists.
 */
package app.view.adapter;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

public final class ResourceIds {

    public static void addResourceId(Context context, Resources resources, String imageName, String defType, ArrayList<Integer> imageIds) {
        imageIds.add(resources.getIdentifier(imageName, defType, context.getPackageName()));
    }

}
