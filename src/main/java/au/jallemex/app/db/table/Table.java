package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the local tables: a row is stored under its class name and key, as the same JSON that
 * Gson reads from the server.
 */
public abstract class Table {

    protected abstract String rowKey();

    static DBHelper db() {
        return DBHelper.getInstance(MainApplication.getContext());
    }

    public void save() {
        db().put(getClass().getSimpleName(), rowKey(), MainApplication.gson.toJson(this));
    }

    public void delete() {
        db().remove(getClass().getSimpleName(), rowKey());
    }

    static <T extends Table> T find(Class<T> type, Object key) {
        String json = db().get(type.getSimpleName(), String.valueOf(key));
        return json == null ? null : MainApplication.gson.fromJson(json, type);
    }

    static <T extends Table> List<T> all(Class<T> type) {
        List<T> rows = new ArrayList<>();
        for (String json : db().getAll(type.getSimpleName()))
            rows.add(MainApplication.gson.fromJson(json, type));
        return rows;
    }

    static void deleteAll(Class<? extends Table> type) {
        db().removeAll(type.getSimpleName());
    }
}
