package viewcompat;

import android.view.View;

import java.util.WeakHashMap;

public class ViewCompat {
    /**
     * Per-view state; a view that is gone drops out.
     */
    public static final WeakHashMap<View, ViewCompatState> viewStates = new WeakHashMap<>();
}
