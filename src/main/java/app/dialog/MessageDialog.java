/*
 * Shows a title and message with one styled positive button as soon as it is constructed. Pressing
 * that button, when a listener is set, wraps the listener in a DispatchRunnable and runs it on the
 * UI thread of the activity reached through the listener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

import com.fix.FixService.R;

import app.about.ConnectionPromptRunnable;
import app.about.DispatchRunnable;

/**
 * 消息对话框
 */
public class MessageDialog implements DialogInterface.OnClickListener {
    public Context context;
    public AlertDialog.Builder builder;
    /**
     * Typed as the empty MessageListener interface; onClick casts it to its real type.
     */
    public MessageListener listener;

    public MessageDialog(Context context, String title, String msg) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        builder.setMessage(msg);
        // This is the only button, and it routes to onClick below.
        builder.setPositiveButton(this.context.getResources().getString(R.string.Set), this);
        AlertDialog dialog = builder.create();
        dialog.show();
        Button buttonPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPos.setBackgroundColor(Color.parseColor("#2da5da"));
        buttonPos.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // listener must be a ConnectionPromptRunnable.PromptListener or this cast throws.
            ConnectionPromptRunnable.PromptListener callback = (ConnectionPromptRunnable.PromptListener) listener;
            // 在界面线程中执行后续处理
            callback.outer.activity.runOnUiThread(new DispatchRunnable(callback));
        }
    }

    public interface MessageListener {
    }
}
