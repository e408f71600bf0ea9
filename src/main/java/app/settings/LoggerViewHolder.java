/*
 * Handles the data-logger settings row, which opens a settings dialog filled from the device. The
 * row takes clicks only when the active reader's device type is not in the isF231Family group. A
 * click builds a LoggerDialog from the current fields, shows a loading dialog and starts an
 * UpdateTask. That task sets the clock, then reads mode, description, sample rate, channel mask,
 * system time, start time and stop time into the fields. It then posts a DialogRunnable with 0 on
 * success or 1 on failure. The dialog's callback writes a new setup, or stops recording, on
 * another thread and then posts DismissDialogsTask.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fix.FixService.R;

import java.util.Date;
import java.util.Objects;

import app.core.BluetoothReader;
import app.core.CardReader;
import app.core.VirtualReader;
import app.dialog.LoadingDialog;
import app.dialog.LoggerDialog;
import app.error.ProtocolException;
import app.protocol.ByteReplyCodec;
import app.protocol.ByteSingleCodec;
import app.protocol.ByteTripleCodec;
import app.protocol.CodeTableCodec;
import app.protocol.IntReplyCodec;
import app.protocol.ClockRequest;
import app.protocol.ResponseTypeCodec;
import app.protocol.ShortFrameCodec;
import app.protocol.TimedIntCodec;
import app.view.adapter.ItemTables;

public class LoggerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public static final String TAG = LoggerViewHolder.class.getSimpleName();

    /**
     * The fields from here to systemTime are written by the background read and read on the UI
     * thread the next time a dialog is built.
     */
    public int startTime;
    public int stopTime;
    public int startStopState;
    public byte mode = 0x00;
    public byte sampleRate;
    public String description;
    public int channelMask;
    public int systemTime;
    public TextView titleView;
    public Context context;
    /**
     * Replaced on every click; DismissDialogsTask closes its inner dialog after a write.
     */
    public LoggerDialog settingsDialog;
    public LoadingDialog loadingDialog;
    /**
     * Created anew on each record action, just before the write thread starts.
     */
    public LoadingDialog processingDialog;

    public LoggerViewHolder(@NonNull View itemView, int position) {
        super(itemView);

        context = itemView.getContext();

        // BluetoothReader.activeReader must be set before this holder is built, because its
        // deviceType is read here.
        boolean isDeviceSupported = !CardReader.isF231Family(BluetoothReader.activeReader.deviceType);

        ImageView headImg = itemView.findViewById(R.id.imageview);
        headImg.setImageResource(ItemTables.icons.get(position));

        titleView = itemView.findViewById(R.id.title_textview);
        titleView.setText(ItemTables.titles.get(position));
        titleView.setEnabled(isDeviceSupported);

        TextView symbol = itemView.findViewById(R.id.symbol_textview);
        symbol.setEnabled(isDeviceSupported);

        LinearLayout container = itemView.findViewById(R.id.linear_layout);
        // With no listener, onClick never runs for isF231Family devices, so neither the reads nor
        // the writes can start from this row.
        if (isDeviceSupported) {
            container.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {

        String loadingMsg = context.getResources().getString(R.string.LoadingInProgress) + "...";
        loadingDialog = new LoadingDialog(context, loadingMsg, R.mipmap.ic_dialog_loading);

        // The dialog is built from the fields as they are right now. On the first click that means
        // zeros, a null description and mode 0x00, until the thread below has read the logger and
        // DialogRunnable shows its values in the open dialog.
        settingsDialog = new LoggerDialog(
                context, mode, description, sampleRate, channelMask, systemTime, startTime, stopTime, startStopState);

        // Shown before the read thread starts, so it is on screen while the device is queried.
        loadingDialog.show();
        // Inside run, this is the UpdateTask, and DialogRunnable receives it; the task's owner
        // field leads back to this holder.
        new UpdateTask() {
            @Override
            public void run() {
                try {
                    Date date = new Date();
                    // Wraps the current active reader once, and every read in this task uses that
                    // same wrapper.
                    CardReader reader = VirtualReader.adoptLink(BluetoothReader.activeReader);
                    try {
                        // A 50 ms pause separates each exchange; an interrupt only shortens that
                        // pause and the sequence goes on.
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }

                    // seconds since epoch, shifted to UTC+8
                    int timestamp = (int) (date.getTime() / 1000 + 8 * 3600);
                    Objects.requireNonNull(reader);
                    ClockRequest timeRequest = new ClockRequest();
                    ClockRequest.Payload timePayload = new ClockRequest.Payload();
                    // Example: a clock of 1,700,000,000,000 ms gives 1,700,000,000 + 28,800 =
                    // 1,700,028,800.
                    timePayload.value = timestamp;
                    reader.exchange(timeRequest, timePayload);
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }

                    // The fields are set one by one. If a later read throws, the fields read
                    // before it keep their new values and the rest keep their old ones.
                    mode = ((ByteReplyCodec.Payload) Objects.requireNonNull(reader)
                            .exchange(new ByteReplyCodec(), null)).mode;
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }

                    description = reader.readDescription();
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }

                    // This code expects a Byte from ResponseTypeCodec(5) here and an Integer from
                    // ResponseTypeCodec(4) for systemTime; a different result type throws
                    // ClassCastException.
                    sampleRate = (Byte) Objects.requireNonNull(reader)
                            .exchange(new ResponseTypeCodec(5), null);
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }

                    // The Short widens to int with its sign kept, so a negative mask stays
                    // negative.
                    channelMask = ((Short) reader.exchange(new CodeTableCodec(5), null))
                            .shortValue();
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }

                    systemTime = (Integer) reader.exchange(new ResponseTypeCodec(4), null);
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }

                    IntReplyCodec.Payload startReply = Objects.requireNonNull(reader)
                            .exchange(new IntReplyCodec(), null);
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }

                    // startReply is kept until after the pause, so startTime changes only once the
                    // stop-time exchange is about to run.
                    startTime = startReply.value;
                    // One reply gives both the stop time and the start/stop state.
                    TimedIntCodec.TimedIntPayload stopReply = reader
                            .exchange(new TimedIntCodec(), null);
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }

                    stopTime = stopReply.stopTime;
                    startStopState = stopReply.startStopState;

                    ((Activity) context).runOnUiThread(new DialogRunnable(this, 0));
                } catch (ProtocolException e) {
                    ((Activity) context).runOnUiThread(new DialogRunnable(this, 1));
                    // Logs the failure, then queues the same text as a toast; showMessage posts to
                    // the main looper, so calling it from this thread is fine.
                    Log.w(TAG, e.describe(context) + " LoggerViewHolder load.");
                    showMessage(LoggerViewHolder.this, e.describe(context));
                }
            }
        }.start();

        // Attached after the read thread starts; it runs only when the user acts in the dialog.
        settingsDialog.callback = new LoggerDialog.LoggerCallback() {
            @Override
            public void onRecordAction(final byte action, final String text, final int sampleRate,
                                       final int channelMask, final int flag,
                                       final int startTime, final int stopTime,
                                       final int startStopState) {
                String processingMsg = context.getResources().getString(R.string.ProcessingInProgress) + "...";
                processingDialog = new LoadingDialog(
                        context, processingMsg, R.mipmap.ic_dialog_loading);
                // The whole write or stop sequence runs on this thread, and it ends by posting
                // DismissDialogsTask with 0 on success or 1 on failure.
                new Thread() {
                    @Override
                    public void run() {
                        // Replaced by the stop or start text on success, or by the error text on
                        // failure.
                        String msg = "";
                        try {
                            // action == 0 only sends stop (value 0). Any other action writes text, sampleRate,
                            // channelMask, start time and stop time, then sends start (value 1) last. A
                            // ProtocolException at any step skips the rest, so recording is never
                            // started with a partly written setup.
                            if (action == 0) {
                                try {
                                    Thread.sleep(50L);
                                } catch (InterruptedException ignored) {
                                }

                                // Each step wraps BluetoothReader.activeReader again, so it uses
                                // whichever reader is active at that moment.
                                CardReader stopReader = VirtualReader.adoptLink(BluetoothReader.activeReader);
                                Objects.requireNonNull(stopReader);
                                ByteSingleCodec stopRequest = new ByteSingleCodec();
                                ByteSingleCodec.ByteSinglePayload stopPayload = new ByteSingleCodec.ByteSinglePayload();
                                stopPayload.recording = 0;
                                stopReader.exchange(stopRequest, stopPayload);
                                msg = context.getResources().getString(R.string.StopRecording);
                            } else {
                                try {
                                    Thread.sleep(50L);
                                } catch (InterruptedException ignored) {
                                }
                                VirtualReader.adoptLink(BluetoothReader.activeReader).writeDescription(text);
                                try {
                                    Thread.sleep(50L);
                                } catch (InterruptedException ignored) {
                                }

                                CardReader sampleRateReader = VirtualReader.adoptLink(BluetoothReader.activeReader);
                                // Only the low 8 bits are kept. Example: sampleRate 300 is sent as
                                // 44.
                                byte sampleRateByte = (byte) sampleRate;
                                Objects.requireNonNull(sampleRateReader);
                                ByteTripleCodec sampleRateRequest = new ByteTripleCodec();
                                ByteTripleCodec.ByteTriplePayload sampleRatePayload = new ByteTripleCodec.ByteTriplePayload();
                                sampleRatePayload.sampleRate = sampleRateByte;
                                sampleRateReader.exchange(sampleRateRequest, sampleRatePayload);
                                try {
                                    Thread.sleep(50L);
                                } catch (InterruptedException ignored) {
                                }

                                CardReader channelMaskReader = VirtualReader.adoptLink(BluetoothReader.activeReader);
                                // Only the low 16 bits are kept. Example: channelMask 70000 is sent as
                                // 4464.
                                short channelMaskShort = (short) channelMask;
                                Objects.requireNonNull(channelMaskReader);
                                ShortFrameCodec channelMaskRequest = new ShortFrameCodec();
                                ShortFrameCodec.ShortFramePayload channelMaskPayload = new ShortFrameCodec.ShortFramePayload();
                                channelMaskPayload.channelMask = channelMaskShort;
                                channelMaskReader.exchange(channelMaskRequest, channelMaskPayload);
                                try {
                                    Thread.sleep(50L);
                                } catch (InterruptedException ignored) {
                                }

                                // Only the low 8 bits of flag are sent. Example: flag 257 is sent
                                // as 1.
                                VirtualReader.adoptLink(BluetoothReader.activeReader).writeStartTime((byte) flag, startTime);
                                try {
                                    Thread.sleep(50L);
                                } catch (InterruptedException ignored) {
                                }
                                // Only the low 8 bits of startStopState are sent, as with flag
                                // above.
                                VirtualReader.adoptLink(BluetoothReader.activeReader).writeStopTime((byte) startStopState, stopTime);
                                try {
                                    Thread.sleep(50L);
                                } catch (InterruptedException ignored) {
                                }

                                CardReader startReader = VirtualReader.adoptLink(BluetoothReader.activeReader);
                                Objects.requireNonNull(startReader);
                                ByteSingleCodec startRequest = new ByteSingleCodec();
                                ByteSingleCodec.ByteSinglePayload startPayload = new ByteSingleCodec.ByteSinglePayload();
                                // Start is sent only after every earlier write has returned
                                // without an exception.
                                startPayload.recording = 1;
                                startReader.exchange(startRequest, startPayload);
                                msg = context.getResources().getString(R.string.StartRecording);
                            }
                            // The toast is queued before the dismissal, and both run later on the
                            // main thread.
                            showMessage(LoggerViewHolder.this, msg);
                            ((Activity) context).runOnUiThread(new DismissDialogsTask(LoggerViewHolder.this, 0));
                        } catch (ProtocolException e) {
                            ((Activity) context).runOnUiThread(new DismissDialogsTask(LoggerViewHolder.this, 1));
                            Log.w(TAG, e.describe(context) + " LoggerViewHolder Modify");
                            // The success text is not shown here; only the error description is.
                            msg = e.describe(context);
                            showMessage(LoggerViewHolder.this, msg);
                        }
                    }
                }.start();
                // Shown after the thread has started, and later closed by DismissDialogsTask.
                processingDialog.show();
            }
        };
    }

    /**
     * The thread that reads the logger settings for the dialog.
     */
    public class UpdateTask extends Thread {
        /**
         * Lets code that holds only the task reach the holder, as DialogRunnable does with the
         * UpdateTask it receives.
         */
        public final LoggerViewHolder owner = LoggerViewHolder.this;
    }

    /**
     * Can be called from any thread, because the toast is built on the main looper through
     * ToastRunnable; each call creates its own Handler.
     */
    public static void showMessage(LoggerViewHolder viewHolder, String message) {

        new Handler(Looper.getMainLooper()).post(new ToastRunnable(viewHolder, message));
    }

}
