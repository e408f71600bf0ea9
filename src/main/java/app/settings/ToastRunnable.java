package app.settings;

import android.widget.Toast;

/**
 * Shows the message in the owner's context as a short toast.
 */
public final class ToastRunnable implements Runnable {
    public final LoggerViewHolder owner;
    public final String message;

    public ToastRunnable(LoggerViewHolder owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.context, message, Toast.LENGTH_SHORT).show();
    }
}
