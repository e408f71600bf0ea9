/*
 * Drives a collapsible list row for the temperature and pressure settings. The header view is
 * added to the ListView and toggles the adapter between 0 rows and one row per title, starting an
 * EnvironmentLoadThread on each expand and once at construction. Tapping a data row opens a
 * ValueDialog, and its listener writes the new value through the active Bluetooth reader. After a
 * successful write the listener stores the formatted text in readings and the number in
 * temperature or pressure. The adapter reads its values from the same readings map after the first
 * expand.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fix.FixService.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import app.core.BluetoothReader;
import app.dialog.ValueDialog;
import app.error.ProtocolException;
import app.protocol.StandardTemperatureRequest;
import app.protocol.StandardPressureRequest;
import app.view.adapter.HeadAdapter;
import app.view.adapter.ItemTables;

public class EnvironmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Two titles, so an expand shows 2 rows; the list order matches the click positions 1 and 2.
     */
    public ArrayList<String> rowTitles;
    public TextView symbolView;
    public View headerView;
    /**
     * Used as the dialog's starting value and updated only after a temperature write succeeds.
     */
    public float temperature;
    /**
     * Key 0 holds the temperature text and key 1 holds the pressure text. onClick hands this same
     * map to the adapter, so later puts show up on the next notifyDataSetChanged.
     */
    public HashMap<Byte, String> readings = new HashMap<>();
    public float pressure;
    public ListView listView;
    public HeadAdapter adapter;
    public Context context;

    @SuppressLint("InflateParams")
    public EnvironmentViewHolder(@NonNull View itemView, int position) {
        super(itemView);

        context = itemView.getContext();

        rowTitles = new ArrayList<>(Arrays.asList(
                context.getResources().getString(R.string.Temperature),
                context.getResources().getString(R.string.Pressure)
        ));

        // Inflated with no parent, so the view stands alone until addHeaderView attaches it to the
        // list.
        headerView = View.inflate(context, R.layout.head_item, null);

        TextView titleView = headerView.findViewById(R.id.title_textview);
        titleView.setText(ItemTables.titles.get(position));
        ImageView headImg = headerView.findViewById(R.id.imageview);
        headImg.setImageResource(ItemTables.icons.get(position));

        TextView valueView = headerView.findViewById(R.id.value_textview);

        symbolView = headerView.findViewById(R.id.symbol_textview);

        LinearLayout headLayout = headerView.findViewById(R.id.linear_layout);
        headLayout.setOnClickListener(this);

        listView = itemView.findViewById(R.id.list_item);
        // The header takes list position 0, which shifts the data rows to positions 1 and 2 in
        // onItemClick.
        listView.addHeaderView(headerView);

        adapter = new HeadAdapter(context, rowTitles);
        listView.setAdapter(adapter);
        // Starts collapsed; a click on the header expands it.
        adapter.setCount(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ValueDialog dialog;
                // Position 0 is the header and falls to default, 1 is the temperature row and 2 is
                // the pressure row.
                switch (position) {
                    case 1:
                        dialog = new ValueDialog(context, temperature,
                                context.getResources().getString(R.string.DefTemp));
                        dialog.listener = new ValueDialog.ValueListener() {
                            @Override
                            public void onValueSet(final float v) {
                                try {
                                    // A null reader throws NullPointerException, which the
                                    // ProtocolException catch below does not handle.
                                    Objects.requireNonNull(BluetoothReader.activeReader);
                                    StandardTemperatureRequest request = new StandardTemperatureRequest();
                                    StandardTemperatureRequest.Payload payload = new StandardTemperatureRequest.Payload();
                                    payload.value = v;
                                    BluetoothReader.activeReader.exchange(request, payload);
                                    // Example: v = 21.5 stores "21.5°C" under key 0.
                                    readings.put((byte) 0, String.valueOf(v) + "\u00b0C");
                                    adapter.notifyDataSetChanged();
                                    // Set only after exchange returns; a ProtocolException leaves
                                    // temperature and readings as they were.
                                    temperature = v;
                                } catch (ProtocolException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                        return;
                    case 2:
                        dialog = new ValueDialog(context, pressure,
                                context.getResources().getString(R.string.DefPress));
                        dialog.listener = new ValueDialog.ValueListener() {
                            @Override
                            public void onValueSet(final float v) {
                                try {
                                    Objects.requireNonNull(BluetoothReader.activeReader);
                                    StandardPressureRequest request = new StandardPressureRequest();
                                    StandardPressureRequest.Payload payload = new StandardPressureRequest.Payload();
                                    payload.value = v;
                                    BluetoothReader.activeReader.exchange(request, payload);
                                    // Example: v = 101.3 stores "101.3kPa" under key 1.
                                    readings.put((byte) 1, String.valueOf(v) + "kPa");
                                    adapter.notifyDataSetChanged();
                                    // Set only after a successful write, like temperature above.
                                    pressure = v;
                                } catch (ProtocolException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                        return;
                    default:
                        return;
                }
            }
        });

        // Starts the first load without waiting for an expand.
        new EnvironmentLoadThread(this).start();
    }

    @Override
    public void onClick(View view) {
        // A count of 0 means the row is collapsed, so this click expands it.
        if (adapter.count == 0) {
            adapter.setCount(rowTitles.size());
            symbolView.setText("\ufe40");
            // Hands over the map itself, not a copy of its entries, so values written later by the
            // dialogs also appear.
            adapter.values = readings;
            adapter.notifyDataSetChanged();
            // Reloads the values on every expand, not only once.
            new EnvironmentLoadThread(this).start();
        } else {
            adapter.setCount(0);
            symbolView.setText(">");
        }
        // The collapse branch relies on this call to redraw; in the expand branch it repeats the
        // earlier one.
        adapter.notifyDataSetChanged();
    }
}
