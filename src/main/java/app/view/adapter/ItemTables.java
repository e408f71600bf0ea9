/*
 * Builds the settings screen's rows. Each position has its own view type, so onCreateViewHolder
 * creates the holder for exactly that row and RecyclerView never reuses one row's holder for
 * another. Positions 2 to 4 inflate head_item; the rest inflate setting_list_item.
 */
package app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fix.FixService.R;

import java.util.Arrays;
import java.util.List;

import app.settings.EnvironmentViewHolder;
import app.settings.GasViewHolder;
import app.settings.LoggerViewHolder;
import app.settings.ParamViewHolder;
import app.settings.PipeDiameterViewHolder;
import app.settings.SerialSettingsHolder;
import app.settings.SettingsHolder;
import app.settings.UnitSettingsHolder;

/**
 * The settings list: one row per position, each served by its own holder. The holders read their
 * title and icon here by position.
 */
public class ItemTables extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * titles decides the row count through getItemCount, and icons is read by the same position,
     * so both lists must keep the same length and order.
     */
    public static final List<Integer> titles = Arrays.asList(R.string.Output420, R.string.MeterSettings,
            R.string.GasType, R.string.PipeDiameter, R.string.Logger, R.string.StdConditions,
            R.string.SerialSettings, R.string.Units);
    public static final List<Integer> icons = Arrays.asList(R.mipmap.ic_flow, R.mipmap.ic_vel,
            R.mipmap.ic_midu, R.mipmap.ic_pre, R.mipmap.ic_consump, R.mipmap.ic_temp,
            R.mipmap.ic_flow, R.mipmap.ic_vel);

    public Context context;

    public ItemTables(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, which is what lets
        // onCreateViewHolder switch on it.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The parameter named position is the view type, which equals the row position because of
        // getItemViewType.
        LayoutInflater inflater = LayoutInflater.from(context);
        // gas, pipe diameter and logger are single rows; the others expand into a list
        switch (position) {
            case 2:
                return new GasViewHolder(inflater.inflate(R.layout.head_item, parent, false), position);
            case 3:
                return new PipeDiameterViewHolder(inflater.inflate(R.layout.head_item, parent, false), position);
            case 4:
                return new LoggerViewHolder(inflater.inflate(R.layout.head_item, parent, false), position);
        }
        View list = inflater.inflate(R.layout.setting_list_item, parent, false);
        switch (position) {
            case 0:
                return new ParamViewHolder(list, position);
            case 1:
                return new SettingsHolder(list, position);
            case 5:
                return new EnvironmentViewHolder(list, position);
            case 6:
                return new SerialSettingsHolder(list, position);
            // Position 7, the Units row, lands here, as would any further row added to titles
            // without its own case.
            default:
                return new UnitSettingsHolder(list, position);
        }
    }

    /**
     * Nothing is bound here; whatever a row shows must come from its holder, which gets the
     * position when it is created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
