/*
 * A message here throws out of the Looper.loop() running on the creating thread; the implicit
 * super() binds the handler to that thread's looper.
 */
package app.dialog;

import android.os.Handler;
import android.os.Message;

/**
 * Every delivered message throws RuntimeException. The dialog passed to the constructor is
 * ignored.
 */
public class LoopExitHandler extends Handler {
    @Override
    public void handleMessage(Message message) {
        throw new RuntimeException();
    }
    public LoopExitHandler(PasswordDialog dialog) { }
}
