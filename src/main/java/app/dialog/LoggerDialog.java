/*
 * Builds and shows a dialog for viewing and editing logger settings: description, sample rate,
 * device clock, start and stop times, a channel bitmask and two start/stop switches. The
 * constructor inflates the layout, fills the views, shows the dialog and sizes its window;
 * setSettings later refreshes the same views in place. Both paths end with applyFlagState and
 * updateButtons, which turn startStopState and mode into switch and button states. Button clicks
 * come back to onClick, which rebuilds the mask and flag from the views, shifts the times back and
 * reports through the callback field.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fix.FixService.R;

import app.about.DispatchRunnable;
import app.core.AbstractComm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Serves as the click listener for both dialog buttons, so onClick tells them apart by which.
 */
@SuppressWarnings("All")
@SuppressLint("InflateParams")
public class LoggerDialog implements DialogInterface.OnClickListener{
    /**
     * Must be an Activity, because the constructor casts it to read the display size.
     */
    public Context context;
    public AlertDialog dialog;
    public AlertDialog.Builder dialogBuilder;
    public LoggerCallback callback;
    /**
     * 1 leaves only Stop enabled; any other value leaves only Start enabled.
     */
    public int mode;
    public Button positiveButton, negativeButton;
    /**
     * Receives one call per accepted click: action 1 for Start with the times shifted back by 8
     * hours, action 0 for Stop with both times 0.
     */
    public interface LoggerCallback {
        void onRecordAction(byte action, String text, int sampleRate, int channelMask, int flag, int startTime,
                            int stopTime, int startStopState);
    }

    /**
     * Holds one CheckBox per channel, child index i matching bit i of the channel mask.
     */
    public LinearLayout channelContainer;
    public TextView descText,sampleRateText,systemTimeText;
    public EditText startTimeEdit,stopTimeEdit;
    public Switch startSwitch,stopSwitch;
    public ArrayList<String> channelNames;
    /**
     * Packed switch state from 0 to 3, as tabled above applyFlagState.
     */
    public int startStopState;
    /**
     * Does all its work at once: the dialog is already visible when the constructor returns, while
     * callback is still null, so clicks report nothing until the caller assigns it.
     */
    public LoggerDialog(Context  contextValue, byte modeValue,String desc,int sampleRate,int channelMask,int systemTime, int start,int stop,int flagState) {
        context = contextValue;
        mode = modeValue;
        startStopState = flagState;

        dialogBuilder = new AlertDialog.Builder(context);
        // Inflated with no parent because the builder attaches it through setView.
        View customView = LayoutInflater.from(context).inflate(R.layout.custom_logger, null);

        channelContainer =  customView.findViewById(R.id.channel);

        descText = customView.findViewById(R.id.text_desc);
        descText.setText(desc);

        sampleRateText = customView.findViewById(R.id.text_samplerate);
        // Shown as plain decimal text, which onClick later parses back.
        sampleRateText.setText(String.valueOf(sampleRate));

        // Device seconds are shifted back 8 hours before formatting in the default zone. For
        // example, systemTime = 28800 gives Date(0). onClick adds the 8 hours back, so both directions
        // must change together.
        Date systemDate = new Date((long)systemTime * 1000 -  8 * 3600 * 1000);
        SimpleDateFormat formattersystem = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        systemTimeText = customView.findViewById(R.id.textSystemTime);
        systemTimeText.setText(formattersystem.format(systemDate));

        // Start and stop use the same shift, each formatted in the device's default time zone.
        Date startDate = new Date((long)start * 1000 -  8 * 3600 * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        startTimeEdit = customView.findViewById(R.id.editStartTime);
        startTimeEdit.setText(formatter.format(startDate));

        Date stopDate = new Date((long)stop * 1000 -  8 * 3600 * 1000);
        SimpleDateFormat formatterstop = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        stopTimeEdit = customView.findViewById(R.id.editStopTime);
        stopTimeEdit.setText(formatterstop.format(stopDate));

        startSwitch =customView.findViewById(R.id.startflag);
        stopSwitch =customView.findViewById(R.id.stopflag);

        String[] names = {context.getResources().getString(R.string.NorFlow), context.getResources().getString(R.string.NorVelocity),context.getResources().getString(R.string.Consumption),
                context.getResources().getString(R.string.Temperature), context.getResources().getString(R.string.Pressure),context.getResources().getString(R.string.ActFlow),
                context.getResources().getString(R.string.ActVelocity), context.getResources().getString(R.string.ActConsumption), context.getResources().getString(R.string.Density)};
        // List order fixes bit order: bit 0 is the first name, bit 8 the last.
        channelNames = new ArrayList<>(Arrays.asList(names));

        // Models whose name contains F201 get all nine channels; others get only the first four,
        // so mask bits above 3 are neither shown nor sent back.
        if(AbstractComm.modelName.contains("F201")) {
            for (int i = 0; i < 9; i++) {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(channelNames.get(i));
                // Bit i checks box i; for example, mask 5 (binary 101) checks boxes 0 and 2.
                int bit = (channelMask >> i) & 1;
                if (bit == 1) {
                    checkBox.setChecked(true);
                }
                channelContainer.addView(checkBox);
            }
        }
        else{
            for (int i = 0; i < 4; i++) {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(channelNames.get(i));
                int bit = (channelMask >> i) & 1;
                if (bit == 1) {
                    checkBox.setChecked(true);
                }
                channelContainer.addView(checkBox);
            }
        }

        // 标题
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(context.getResources().getString(R.string.Logger));
        tv.setBackgroundColor(Color.parseColor("#2da5da"));
        tv.setTextSize(25);
        dialogBuilder.setCustomTitle(tv);

        dialogBuilder.setView(customView);


        // Both buttons report to this object's onClick; AlertDialog then closes the dialog, even
        // when the input was rejected.
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.Start), this);
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.Stop), this);
        dialog = dialogBuilder.create();
        dialog.show();
        // getButton returns null until the dialog has been shown, so these lines must follow
        // show().
        positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Display size is in pixels; the dialog is set 15 px smaller than the screen in each
        // direction.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        // 计算对话框的宽度和高度
        int dialogWidth = screenWidth - 15;
        int dialogHeight = screenHeight - 15;

        // 设置对话框的宽度和高度
        Window window = dialog.getWindow();
        // Applied after show, so it replaces the window's default size.
        if (window != null) {
            window.setLayout(dialogWidth, dialogHeight);
        }

        // Runs last because updateButtons needs the buttons fetched above.
        applyFlagState();
        updateButtons();
    }

    /**
     * Shows the settings read from the logger, in the constructor's order.
     */
    public void setSettings(byte modeValue, String desc, int sampleRate, int channelMask, int systemTime, int start, int stop, int flagState) {
        // Updates the already built views in place; the constructor's channel boxes are reused, so
        // their count does not change.
        mode = modeValue;
        startStopState = flagState;
        descText.setText(desc);
        sampleRateText.setText(String.valueOf(sampleRate));
        // the same 8-hour shift as in the constructor
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        systemTimeText.setText(formatter.format(new Date((long) systemTime * 1000 - 8 * 3600 * 1000)));
        startTimeEdit.setText(formatter.format(new Date((long) start * 1000 - 8 * 3600 * 1000)));
        stopTimeEdit.setText(formatter.format(new Date((long) stop * 1000 - 8 * 3600 * 1000)));
        // Unlike the constructor, this also unchecks boxes whose bit is 0.
        for (int i = 0; i < channelContainer.getChildCount(); i++) {
            ((CheckBox) channelContainer.getChildAt(i)).setChecked(((channelMask >> i) & 1) == 1);
        }
        applyFlagState();
        updateButtons();
    }

    /**
     * The enabled button gets the title's highlight color and the other a transparent background.
     */
    public void updateButtons(){
        if(mode == 1){//start
            positiveButton.setEnabled(false);
            negativeButton.setEnabled(true);
            positiveButton.setBackgroundColor(Color.TRANSPARENT);
            negativeButton.setBackgroundColor(Color.parseColor("#2da5da"));
        }else{
            positiveButton.setEnabled(true);
            negativeButton.setEnabled(false);
            positiveButton.setBackgroundColor(Color.parseColor("#2da5da"));
            negativeButton.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // start stop startflag
    // 0:  0  0                0
    // 1:  0  1                1
    // 2:  1  0                2
    // 3:  1  1                3
    public void applyFlagState(){
        // Any value outside 0 to 3 leaves both switches as they are.
        switch (startStopState) {
            case 3://start=true,stop=true
                startSwitch.setChecked(true);
                stopSwitch.setChecked(true);
                break;
            case 2://start=true,stop=false
                startSwitch.setChecked(true);
                stopSwitch.setChecked(false);
                break;
            case 1://start=false,stop=true
                startSwitch.setChecked(false);
                stopSwitch.setChecked(true);
                break;
            case 0://start=false,stop=false
                startSwitch.setChecked(false);
                stopSwitch.setChecked(false);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no callback set, a click reads nothing and reports nothing.
        if (callback != null) {
            // Rebuilt from the boxes rather than kept from the constructor; for example, boxes 1
            // and 3 checked give 2 | 8 = 10.
            int channelMask = 0x00;
            for(int i = 0;i<channelContainer.getChildCount();i++){
                CheckBox checkbox = (CheckBox)channelContainer.getChildAt(i);
                if(checkbox.isChecked()){
                    channelMask = channelMask | (1 << i);
                }
            }
            
            //start stop startflag
            // 0:  0  0                0
            // 1:  0  1                1
            // 2:  1  0                2
            // 3:  1  1                3
            if(startSwitch.isChecked() && stopSwitch.isChecked()){
                startStopState = 3;
                //0000 0011 = 3
            }else if(startSwitch.isChecked() && (!stopSwitch.isChecked())){
                startStopState = 2;
                //0000 0010 = 2
            }else if((!startSwitch.isChecked()) && (stopSwitch.isChecked())){
                startStopState = 1;
                //0000 0001 = 1
            }else if((!startSwitch.isChecked()) && (!stopSwitch.isChecked())){
                //0000 0000 = 0
                startStopState = 0;
            }

            // A sample rate that is no number, or past 127, is refused with a toast.
            byte sampleRate;
            // Parsed before the button is checked, so a bad rate blocks both Start and Stop.
            try {
                sampleRate = Byte.valueOf(sampleRateText.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(context, R.string.errornumber, Toast.LENGTH_SHORT).show();
                return;
            }

            // Start in mode 1 sends nothing through the callback and instead posts a
            // DispatchRunnable holding this dialog to the main thread.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (mode == 1)
                    (new Handler(Looper.getMainLooper())).post(new DispatchRunnable(this));
                else{
                    // Parsing uses the default time zone, then adds 8 hours of seconds to undo the
                    // constructor's shift; for example, 1970-01-01 00:00:00 in a UTC zone gives 0
                    // ms, then 0 + 28800 = 28800.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long startTime = 0;
                    long stopTime = 0;
                    // If either time fails to parse, nothing is sent.
                    try {
                        Date dateStart = formatter.parse(startTimeEdit.getText().toString());
                        startTime = dateStart.getTime();
                        startTime = ((startTime/1000)+8*3600);

                        Date dateStop = formatter.parse(stopTimeEdit.getText().toString());
                        stopTime = dateStop.getTime();
                        stopTime = ((stopTime/1000)+8*3600);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.errortime, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The flag argument is always 1, the times are narrowed to int, and the byte
                    // sample rate widens back to int.
                    callback.onRecordAction((byte)1, descText.getText().toString(), sampleRate, channelMask, 1, (int) startTime,(int) stopTime,startStopState);
                }
            }
            else{
                // Stop sends action 0 with both times 0, whatever the edit fields hold.
                callback.onRecordAction((byte)0, descText.getText().toString(), sampleRate, channelMask, 1,0,0, startStopState);
            }
        }
    }
}
