/*
 * Runs one of four UI actions, chosen by the kind set in the matching constructor: going back from
 * the prompt's activity, showing a gas name, showing a pipe diameter, or toasting that a data
 * record is in progress. The target field holds the object given to that constructor, and run
 * casts it back to that type.
 */
package app.about;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.fix.FixService.R;

import app.dialog.LoggerDialog;
import app.settings.GasViewHolder;
import app.settings.PipeDiameterViewHolder;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ConnectionPromptRunnable.PromptListener) target).outer.activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1: {
                GasViewHolder holder = ((GasViewHolder.GasTask) target).outer;
                // Any index below gasNames.size() skips straight to showing that stored name.
                if (holder.gasIndex >= holder.gasNames.size()) {
                    int gasIndex = holder.gasIndex;
                    // Indexes 14, 15, 17 and 18 each remove the click listener, hide the symbol,
                    // show their fixed name and append it to gasNames. Any other out-of-range
                    // index except 16 removes the listener and hides the symbol but leaves the
                    // text unchanged.
                    if (gasIndex != 16) {
                        holder.layout.setOnClickListener(null);
                        holder.symbolView.setVisibility(View.INVISIBLE);
                        int nameId;
                        if (gasIndex == 14) {
                            nameId = R.string.BioGas;
                        } else if (gasIndex == 15) {
                            nameId = R.string.NaturalGas;
                        } else if (gasIndex == 17) {
                            nameId = R.string.Water;
                        } else {
                            if (gasIndex != 18) {
                                return;
                            }
                            nameId = R.string.Other_Liquid;
                        }
                        holder.valueView.setText(holder.context.getString(nameId));
                        holder.gasNames.add(holder.context.getString(nameId));
                        return;
                    }
                    // Index 16 steps back to 14. For example, with 15 names, index 14 is in range
                    // and its stored name is shown; with 14 names, nothing is shown.
                    gasIndex -= 2;
                    holder.gasIndex = gasIndex;
                    if (gasIndex >= holder.gasNames.size()) {
                        return;
                    }
                }
                holder.valueView.setText(holder.gasNames.get(holder.gasIndex));
                return;
            }
            case 2: {
                PipeDiameterViewHolder holder = ((PipeDiameterViewHolder.PipeTask) target).outer;
                // Float.toString gives the plain decimal form, for example 25.0f shows as 25.0.
                holder.valueView.setText(Float.toString(holder.pipeDiameter));
                return;
            }
            // Reached only for kind 3, set by the LoggerDialog constructor of this class.
            default: {
                LoggerDialog loggerDialog = (LoggerDialog) target;
                Context context = loggerDialog.context;
                Toast.makeText(context, context.getResources().getString(R.string.IntheDataRecord), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    public DispatchRunnable(GasViewHolder.GasTask task) {
        kind = 1;
        target = task;
    }

    public DispatchRunnable(PipeDiameterViewHolder.PipeTask task) {
        kind = 2;
        target = task;
    }

    public DispatchRunnable(LoggerDialog loggerDialog) {
        kind = 3;
        target = loggerDialog;
    }

    public DispatchRunnable(ConnectionPromptRunnable.PromptListener promptListener) {
        kind = 0;
        target = promptListener;
    }
}
