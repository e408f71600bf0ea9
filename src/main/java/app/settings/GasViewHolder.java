/*
 * Shows the active reader's gas type as one settings row and lets the user change it. The
 * constructor builds the gas names and fills the row's icon and title from ItemTables by position.
 * It then starts a GasTask, which reads the device's gas index off the main thread and posts a
 * DispatchRunnable to the main looper. Tapping the row opens a ChoiceDialog over the names. A
 * choice is written with setGas, and is shown and kept in gasIndex only after that write returns.
 */
package app.settings;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fix.FixService.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.about.DispatchRunnable;
import app.core.AbstractComm;
import app.core.BluetoothReader;
import app.data.GasData;
import app.dialog.ChoiceDialog;
import app.error.ProtocolException;
import app.protocol.ByteFloatCodec;
import app.protocol.ByteFloatRequest;
import app.view.adapter.ItemTables;
import app.view.adapter.StringResources;

public class GasViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView valueView;
    public TextView symbolView;
    public LinearLayout layout;
    /**
     * Last gas index read from the reader or picked in the dialog; the dialog opens with this
     * entry preselected.
     */
    public int gasIndex=0;
    public ArrayList<String> gasNames;
    public Context context;
    public boolean steamEnabled;

    public GasViewHolder(View itemView,int position) {
        super(itemView);
        context = itemView.getContext();
        steamEnabled=AbstractComm.isF231Family(BluetoothReader.activeReader.deviceType);
        gasNames = new ArrayList<>(Arrays.asList(
                context.getResources().getString(R.string.Air),
                context.getResources().getString(R.string.Oxygen),
                context.getResources().getString(R.string.Nitrogen),
                context.getResources().getString(R.string.Hydrogen),
                context.getResources().getString(R.string.CarbonMonoxide),
                context.getResources().getString(R.string.CarbonDioxide),
                context.getResources().getString(R.string.SulfurHexafluoride),
                context.getResources().getString(R.string.Argon),
                context.getResources().getString(R.string.Helium),
                context.getResources().getString(R.string.NitrousOxide),
                context.getResources().getString(R.string.Methane),
                context.getResources().getString(R.string.Ethane),
                context.getResources().getString(R.string.n_Propane),
                context.getResources().getString(R.string.n_Butane)));

        // Steam is offered only for F231-family readers and follows the 14 fixed gases.
        if (steamEnabled){
            StringResources.addStringResource(context,R.string.Steam,gasNames);
        }

        ImageView iconView = itemView.findViewById(R.id.imageview);
        iconView.setImageResource(ItemTables.icons.get(position));

        TextView titleView = itemView.findViewById(R.id.title_textview);
        titleView.setText(ItemTables.titles.get(position));

        valueView = itemView.findViewById(R.id.value_textview);
        // The label reads Air until something else sets it.
        valueView.setText(context.getResources().getString(R.string.Air));
        symbolView = itemView.findViewById(R.id.symbol_textview);

        layout = itemView.findViewById(R.id.linear_layout);
        layout.setOnClickListener(this);

        new GasTask(){
            @Override
            public void run() {
                try {
                    // The value is stored on the shared reader and in this holder. A
                    // ProtocolException skips both stores and the post, so gasIndex keeps its old
                    // value.
                    BluetoothReader.activeReader.gasIndex = ((ByteFloatCodec.ByteFloatPayload)
                    BluetoothReader.activeReader.exchange(new ByteFloatCodec(),null)).gasIndex;

                    gasIndex = BluetoothReader.activeReader.gasIndex;

                    // Views belong to the main thread, so the result goes back through a Handler
                    // on the context's main looper, carrying this task.
                    new Handler(context.getMainLooper()).post(new DispatchRunnable(this));
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The thread that reads the gas code.
     */
    public class GasTask extends Thread {
        /**
         * Gives code that is handed only this task a way back to the holder.
         */
        public final GasViewHolder outer = GasViewHolder.this;
    }

    @Override
    public void onClick(View v) {
        ChoiceDialog dialog = new ChoiceDialog(context,gasNames,gasIndex,context.getResources().getString(R.string.GasType));
        dialog.listener = new ChoiceDialog.ChoiceListener() {
            @Override
            public void onItemSelected(int selectedIndex, String selectedItem) {
                try {
                    if (steamEnabled){
                        // With Steam listed, picking index 14 (14 + 2 == 16) sends device code 16.
                        // Every other pick sends its list index unchanged.
                        if (selectedIndex+2==16){
                            setGas(GasViewHolder.this,16);
                        }else {
                            setGas(GasViewHolder.this,selectedIndex);
                        }
                    }else {
                        setGas(GasViewHolder.this,selectedIndex);
                    }

                    // Reached only when setGas returned, so a failed write keeps the old label and
                    // gasIndex. For Steam, gasIndex stores the list index 14, not the code 16 that
                    // was sent.
                    valueView.setText(gasNames.get(selectedIndex));
                    gasIndex=selectedIndex;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static void setGas(final GasViewHolder gasViewHolder, final int index) throws ProtocolException {
        // Indexes above the length of GasData.names are refused with a ProtocolException, which
        // reaches the caller.
        if (index > GasData.names.length) {
            throw new ProtocolException("Gas type not support! Please update this software.");
        }

        ByteFloatRequest.Payload payload = new ByteFloatRequest.Payload();
        payload.gasIndex = (byte) index;
        // The molar mass is the GasData.masses entry divided by 1000 and narrowed to float, so
        // 28.0 becomes 0.028. The index goes out as a byte.
        payload.molarMass = (float) (GasData.masses[index] /1000.0d);
        BluetoothReader.activeReader.exchange(new ByteFloatRequest(), payload);
    }
}
