/*
 * Opens the SQLite database, creating the devinfo table on first use and adding its other column
 * when upgrading from a version below 2. The most recently constructed helper is published as a
 * static singleton.
 */
package store.device;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static DatabaseHelper instance;
    /**
     * Maps table names to their CREATE statements. onCreate runs every entry, so a new table needs
     * only a new entry here.
     */
    public HashMap<String, String> tableSql = new HashMap<String, String>() {{
        put("devinfo", "create table devinfo(id varchar(255) primary key not null ,"
                + "sn varchar(255)" + "UNIQUE,"
                + "devtype varchar(255) not null,"
                + "username varchar(255))");
    }};

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is ignored and null is passed, so the default cursor factory is
        // used.
        super(context, name, null, version);
        instance = this;
    }

    /**
     * Returns null until a helper has been constructed, so callers that chain on the result then
     * throw NullPointerException.
     */
    public synchronized static DatabaseHelper getInstance() {
        if (instance == null) {
            return null;
        } else {
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        for (String key : tableSql.keySet()) {
            database.execSQL(tableSql.get(key));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Adds column other only on the upgrade from version 1, so a later upgrade does not add it
        // a second time.
        if (oldVersion < 2) {
            database.execSQL("ALTER TABLE devinfo ADD COLUMN other TEXT");
        }
    }
}
