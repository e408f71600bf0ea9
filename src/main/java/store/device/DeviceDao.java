/*
 * Reads and deletes devinfo rows through the DatabaseHelper singleton's database. That helper must
 * already be constructed, or each call throws NullPointerException.
 */
package store.device;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DeviceDao {
    /**
     * Overwritten by every call with a readable or writable handle.
     */
    public static SQLiteDatabase database;

    public static ArrayList<DeviceRecord> queryAll() {
        database = DatabaseHelper.getInstance().getReadableDatabase();
        String columns[] = {"id", "sn", "devtype", "username"};
        ArrayList<DeviceRecord> records = new ArrayList<>();
        Cursor cursor = database.query("devinfo", columns, null, null, null, null, null);
        // Each row becomes one record. An empty table yields an empty list, never null.
        while (cursor.moveToNext()) {
            DeviceRecord deviceRecord = new DeviceRecord();
            deviceRecord.id = cursor.getString(cursor.getColumnIndex("id"));
            deviceRecord.serialNumber = cursor.getString(cursor.getColumnIndex("sn"));
            cursor.getString(cursor.getColumnIndex("devtype"));
            deviceRecord.username = cursor.getString(cursor.getColumnIndex("username"));
            records.add(deviceRecord);
        }
        cursor.close();
        return records;
    }

    public static void deleteById(String id) {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        // Removes the row whose id matches exactly. An unknown id deletes nothing and raises no
        // error.
        database.delete("devinfo", "id=?", new String[]{id});
    }

    public static class DeviceRecord {
        public String id;
        public String serialNumber;
        public String username;
    }
}
