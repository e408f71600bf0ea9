/*
 * Runs the pipe-diameter row. The constructor enables its views and click handling only when the
 * active reader's device type is not in the isF231Family group. It always starts a PipeTask that
 * reads the diameter into pipeDiameter and posts a DispatchRunnable, or a toast on failure, to the
 * main looper. A click opens a ValueDialog prefilled with pipeDiameter. Its listener shows the new
 * value at once and writes it on a background thread. pipeDiameter is updated only when that write
 * succeeds, and on failure the text is put back to it.
 */
package app.settings;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fix.FixService.R;

import java.util.Objects;

import app.core.BluetoothReader;
import app.core.CardReader;
import app.dialog.ValueDialog;
import app.error.ProtocolException;
import app.protocol.CodeTableCodec;
import app.protocol.PipeDiameterRequest;
import app.about.DispatchRunnable;
import app.view.adapter.ItemTables;

public class PipeDiameterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView valueView;
    public TextView titleView;
    /**
     * 0.0 until the first read finishes; set only by that read and by a successful write.
     */
    public float pipeDiameter;
    public Context context;

    public PipeDiameterViewHolder(@NonNull View itemView, int position) {
        super(itemView);
        context = itemView.getContext();

        // BluetoothReader.activeReader must be set before this holder is built, because its
        // deviceType is read here.
        boolean isDeviceSupported = !CardReader.isF231Family(BluetoothReader.activeReader.deviceType);

        valueView = itemView.findViewById(R.id.value_textview);
        valueView.setEnabled(isDeviceSupported);
        ImageView imageView = itemView.findViewById(R.id.imageview);
        imageView.setImageResource(ItemTables.icons.get(position));
        titleView = itemView.findViewById(R.id.title_textview);
        titleView.setText(ItemTables.titles.get(position));
        titleView.setEnabled(isDeviceSupported);

        TextView arrowIcon = itemView.findViewById(R.id.symbol_textview);
        int visibility;
        // INVISIBLE keeps the arrow's space in the layout, unlike GONE, so the row keeps the same
        // layout in both cases.
        if (isDeviceSupported) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        arrowIcon.setVisibility(visibility);

        LinearLayout container = itemView.findViewById(R.id.linear_layout);
        if (isDeviceSupported) {
            container.setOnClickListener(this);
        }

        // The read starts whether or not the device is supported; only the click handling depends
        // on support.
        new PipeTask() {
            @Override
            public void run() {
                try {
                    // This code expects a Float from CodeTableCodec(10); the field is written on
                    // this thread before the post below.
                    PipeDiameterViewHolder.this.pipeDiameter = (Float) BluetoothReader.activeReader.exchange(
                            new CodeTableCodec(10), null);
                    // DispatchRunnable receives the PipeTask, whose outer field leads back to this
                    // holder.
                    new Handler(PipeDiameterViewHolder.this.context.getMainLooper()).post(new DispatchRunnable(this));
                } catch (ProtocolException e) {
                    // The toast is shown from the main looper, so this thread ends after posting it.
                    new Handler(PipeDiameterViewHolder.this.context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(
                                    PipeDiameterViewHolder.this.context,
                                    e.describe(PipeDiameterViewHolder.this.context),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * The thread that reads the pipe diameter.
     */
    public class PipeTask extends Thread {
        /**
         * Lets code that holds only the task reach the holder, as DispatchRunnable does.
         */
        public final PipeDiameterViewHolder outer = PipeDiameterViewHolder.this;
    }

    @Override
    public void onClick(View view) {

        // A dialog opened before the first read finishes starts at 0.0.
        ValueDialog dialog = new ValueDialog(context, pipeDiameter, context.getResources().getString(R.string.PipeDiameter));
        dialog.listener = new ValueDialog.ValueListener() {
            @Override
            public void onValueSet(final float value) {
                // The text changes before the write is attempted; pipeDiameter follows once the
                // write succeeds, and a failed write puts the text back to it.
                valueView.setText(String.valueOf(value));

                // The write runs on its own thread, and UI changes after a failure are posted back
                // to the main looper.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // A null reader throws NullPointerException, which the
                            // ProtocolException catch does not handle, so the text is not restored
                            // in that case.
                            Objects.requireNonNull(BluetoothReader.activeReader);
                            PipeDiameterRequest request = new PipeDiameterRequest();
                            PipeDiameterRequest.Payload payload = new PipeDiameterRequest.Payload();
                            payload.value = value;
                            BluetoothReader.activeReader.exchange(request, payload);
                            // Example: pipeDiameter 50.0 and input 65 show "65.0" at once. The
                            // field becomes 65.0 only if this write returns.
                            pipeDiameter = value;

                        } catch (ProtocolException e) {
                            new Handler(PipeDiameterViewHolder.this.context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(PipeDiameterViewHolder.this.context, e.describe(PipeDiameterViewHolder.this.context), Toast.LENGTH_SHORT);
                                    toast.show();
                                    // Restores the last good value. In the example above the text
                                    // goes back to "50.0".
                                    valueView.setText(String.valueOf(pipeDiameter));
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        };
    }

}
