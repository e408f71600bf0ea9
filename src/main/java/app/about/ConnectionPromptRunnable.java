/*
 * Shows a disconnection prompt when the activity's GATT link is down. When run, it checks the
 * activity's gattConnected flag and, only if that is false, builds a message dialog from the
 * Prompt and ConnectionDisconnected strings and attaches a PromptListener.
 */
package app.about;

import com.fix.FixService.R;
import com.melvoria.MainActivity;

import app.dialog.MessageDialog;

public class ConnectionPromptRunnable implements Runnable {

    public final MainActivity activity;

    public ConnectionPromptRunnable(MainActivity activity) {this.activity = activity;

    }

    @Override
    public void run() {
        if (!this.activity.gattConnected) {
            final String message = this.activity.getResources().getString(R.string.ConnectionDisconnected);
            final String title = this.activity.getResources().getString(R.string.Prompt);
            final MessageDialog messageDialog = new MessageDialog(activity, title, message);
            messageDialog.listener = new PromptListener();
        }
    }

    public class PromptListener implements MessageDialog.MessageListener {
        /**
         * Gives DispatchRunnable a way back to the activity through this runnable, so kind 0 can
         * run that activity's back-press dispatcher.
         */
        public final ConnectionPromptRunnable outer = ConnectionPromptRunnable.this;
    }
}
