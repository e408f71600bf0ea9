package core2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.i_2;
import androidx.lifecycle.j_2;
import androidx.lifecycle.r_2;

import keyevents.KeyDispatch;

/**
 * Activity that keeps its own lifecycle registry and routes key events through KeyDispatch before
 * normal window dispatch.
 */
public class BaseActivity extends Activity
        implements i_2, KeyDispatch.Owner {

    public j_2 lifecycleRegistry = new j_2(this);


    // -----------------------------------------
    // Startup
    // -----------------------------------------

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceStats) {
        super.onCreate(savedInstanceStats);

        r_2.c(this);
    }


    /**
     * The registry is moved before super.onSaveInstanceState runs, so its state has already
     * changed when saving starts.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // move the lifecycle to CREATED before the state is saved
        lifecycleRegistry.c("markState");
        lifecycleRegistry.c("setCurrentState");
        lifecycleRegistry.f(androidx.lifecycle.e_2.c_2.CREATED);
        super.onSaveInstanceState(outState);
    }

    // -----------------------------------------
    // Dispatch key events
    // -----------------------------------------

    /**
     * Called to process key events. You can override this to intercept
     * all key events before they are dispatched to the window. Be sure to
     * call this implementation for key events that should be handled normally.
     *
     * @param event The key event.
     * @return boolean Return true if this event was consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        View decor = getWindow().getDecorView();
        // A true result from preDispatch consumes the event and skips all further dispatch.
        if (decor != null && KeyDispatch.preDispatch(decor, event)) {

            return true;
        }

        // Passing this as the owner lets KeyDispatch reach the platform dispatch through
        // superDispatchKeyEvent.
        return KeyDispatch.dispatch(this, decor, this, event);
    }


    /**
     * Called to process a key shortcut event.
     * You can override this to intercept all key shortcut events before they are
     * dispatched to the window. Be sure to call this implementation for key shortcut
     * events that should be handled normally.
     *
     * @param event the key shortcut event
     * @return true if this event was consumed.
     */
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {

        View decor = getWindow().getDecorView();
        if (decor != null && KeyDispatch.preDispatch(decor, event)) {

            return true;
        }

        // Shortcut events that preDispatch leaves unconsumed go straight to the platform handler,
        // bypassing KeyDispatch.dispatch.
        return super.dispatchKeyShortcutEvent(event);
    }


    /**
     * Used for calling through to Activity.dispatchKeyEvent
     */
    @Override
    public boolean superDispatchKeyEvent(KeyEvent event) {

        // Calls super rather than this.dispatchKeyEvent, which would re-enter the override above
        // and recurse.
        return super.dispatchKeyEvent(event);
    }

} // class
