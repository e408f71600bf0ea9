package app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.KeyEventDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

/**
 * Activity that keeps its own lifecycle registry and routes key events through KeyEventDispatcher before
 * normal window dispatch.
 */
public class BaseActivity extends Activity
        implements LifecycleOwner, KeyEventDispatcher.Component {

    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }


    // -----------------------------------------
    // Startup
    // -----------------------------------------

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReportFragment.injectIfNeededIn(this);
    }


    /**
     * The registry is moved before super.onSaveInstanceState runs, so its state has already
     * changed when saving starts.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // move the lifecycle to CREATED before the state is saved
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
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
        // A true result from dispatchBeforeHierarchy consumes the event and skips all further dispatch.
        if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {

            return true;
        }

        // Passing this as the component lets KeyEventDispatcher reach the platform dispatch through
        // superDispatchKeyEvent.
        return KeyEventDispatcher.dispatchKeyEvent(this, decor, this, event);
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
        if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {

            return true;
        }

        // Shortcut events that dispatchBeforeHierarchy leaves unconsumed go straight to the platform
        // handler, bypassing KeyEventDispatcher.dispatchKeyEvent.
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
