/*
 * Keeps every stored object as a JSON string in one SQLite table, addressed by a table name and a
 * row key. Callers take the shared helper from getInstance, then use put, get, getAll, remove and
 * removeAll. Each of these opens the readable or writable database when called. A put with a
 * table-and-key pair that already exists replaces that row's JSON.
 */
package au.jallemex.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: one SQLite table of rows, each row a table name, the row's key and the
 * row itself as JSON.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "jallemex.db";
    private static DBHelper instance;
    private final Context context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    /**
     * One helper for the running application.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // The contexts are compared by reference, so a different application context builds a new
        // helper around that context.
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new DBHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on (table_name, row_key) makes each key unique within one table name,
        // which is what lets put overwrite.
        db.execSQL("CREATE TABLE rows (table_name TEXT NOT NULL, row_key TEXT NOT NULL, json TEXT NOT NULL, "
                + "PRIMARY KEY (table_name, row_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void put(String table, String key, String json) {
        ContentValues values = new ContentValues();
        values.put("table_name", table);
        values.put("row_key", key);
        values.put("json", json);
        // CONFLICT_REPLACE: putting ("t", "7", newJson) where a ("t", "7") row exists swaps in
        // newJson instead of failing.
        getWritableDatabase().insertWithOnConflict("rows", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String table, String key) {
        getWritableDatabase().delete("rows", "table_name = ? AND row_key = ?", new String[]{table, key});
    }

    public void removeAll(String table) {
        getWritableDatabase().delete("rows", "table_name = ?", new String[]{table});
    }

    public String get(String table, String key) {
        try (Cursor cursor = getReadableDatabase().query("rows", new String[]{"json"},
                "table_name = ? AND row_key = ?", new String[]{table, key}, null, null, null)) {
            // Null when that table name has no row under the key; try-with-resources closes the
            // cursor.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public List<String> getAll(String table) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("rows", new String[]{"json"},
                "table_name = ?", new String[]{table}, null, null, "rowid")) {
            while (cursor.moveToNext())
                rows.add(cursor.getString(0));
        }
        return rows;
    }
}
