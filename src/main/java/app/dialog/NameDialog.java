package app.dialog;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fix.FixService.R;

import java.util.Iterator;

import app.about.RenameHolder;
import store.device.DatabaseHelper;
import store.device.DeviceDao;
import store.device.DeviceDao.DeviceRecord;

/**
 * Renames one device. It updates the in-memory list at callback.position, then the matching
 * database row. listener must be a RenameHolder.RenameCallback.
 */
public class NameDialog implements DialogInterface.OnClickListener{
    public Context context;
    public AlertDialog.Builder builder;
    public NameListener listener;

    public EditText input;

    public NameDialog(Context context, String name, String title) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
        TextView textView = new TextView(this.context);
        textView.setGravity(17);
        textView.setText(title);
        textView.setBackgroundColor(Color.parseColor("#2da5da"));
        textView.setTextSize(25);
        builder.setCustomTitle(textView);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.custom_setname, null);
        input = view.findViewById(R.id.et_value);
        input.setText(name);
        builder.setView(view);
        builder.setPositiveButton(this.context.getResources().getString(R.string.Set), this);
        builder.setNegativeButton(this.context.getResources().getString(R.string.Cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
        Button buttonPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPos.setBackgroundColor(Color.parseColor("#2da5da"));
        buttonPos.setTextColor(Color.parseColor("#ffffff"));
        Button buttonNev = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNev.setBackgroundColor(Color.parseColor("#2da5da"));
        buttonNev.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {    //重命名
        if (listener != null) {
            String newName = input.getText().toString();
            RenameHolder.RenameCallback callback = (RenameHolder.RenameCallback) listener;
            // Remove then insert at the same index keeps names aligned by position with deviceIds.
            callback.renameHolder.host.names.remove(callback.position);
            callback.renameHolder.host.names.add(callback.position, newName);
            callback.renameHolder.host.adapter.notifyDataSetChanged();
            // 找到对应设备的记录，更新数据库中的名称
            Iterator<DeviceRecord> iterator = DeviceDao.queryAll().iterator();
            while (iterator.hasNext()) {
                DeviceRecord record = iterator.next();
                // Matched by substring; the first matching record wins.
                if (record.deviceId.contains(callback.renameHolder.host.deviceIds.get(callback.position))) {
                    ContentValues values = new ContentValues();
                    values.put("username", newName);
                    String oldName = record.username;
                    (DeviceDao.db = DatabaseHelper.getInstance().getWritableDatabase()).update("devinfo", values, "username=?", new String[]{oldName});
                    // Stops after one update even if later records would also match.
                    return;
                }
            }
        }
    }

    public interface NameListener {
    }
}
