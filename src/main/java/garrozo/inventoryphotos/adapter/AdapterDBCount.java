/*
 * Keeps one SQLite table of counted inventory entries: list name, item name, code, quantity, image
 * path, info and date, all stored as text. The nested helper creates the database file and table,
 * and the outer class keeps the open database in the shared db field. abrir must run before any
 * insert, update, delete or query, because those calls use db, which stays null until then.
 */
package garrozo.inventoryphotos.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AdapterDBCount {

    public final Context context;
    public final DatabaseHelper DBHelper;
    public String TABLA_BASEDATOS = "tabla_db";
    public SQLiteDatabase db;

    public AdapterDBCount(Context context_) {
        context = context_;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Opens a writable database, creating or upgrading it if needed, and returns this so the next
     * operation can be chained onto the call.
     */
    public AdapterDBCount abrir() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public boolean actualizarDato(long id, String qlist_, String name_, String code_, String quan_, String image_, String qr_, String fecha_) {
        ContentValues values = new ContentValues();
        values.put("qlist", qlist_);
        values.put("name", name_);
        values.put("code", code_);
        values.put("quan", quan_);
        values.put("img", image_);
        values.put("info", qr_);
        values.put("fecha", fecha_);
        // Returns true when at least one row with that _id was changed, so an unknown id gives
        // false.
        return db.update(TABLA_BASEDATOS, values, "_id=" + id, null) > 0;
    }

    public boolean borrarDato(long id) {
        return db.delete(TABLA_BASEDATOS, "_id=" + id, null) > 0;
    }

    public long insertarDato(String qlist_, String name_, String code_, String quan_, String image_, String qr_, String fecha_) {
        ContentValues values = new ContentValues();
        values.put("qlist", qlist_);
        values.put("name", name_);
        values.put("code", code_);
        values.put("quan", quan_);
        values.put("img", image_);
        values.put("info", qr_);
        values.put("fecha", fecha_);
        // Returns the new row id, or -1 when the insert fails, for example when a null value
        // breaks a not-null column.
        return db.insert(TABLA_BASEDATOS, null, values);
    }

    public Cursor obtenerDato(long id) throws SQLException {
        // Runs a distinct query on the primary key, so at most one row comes back. The cursor is
        // moved onto that row; for an unknown id the cursor stays empty.
        Cursor mCursor = db.query(true, TABLA_BASEDATOS, new String[]{"_id", "qlist", "name", "code", "quan", "img", "info", "fecha"}, "_id=" + id, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor obtenerTodosLosDatos() {
        // Returns every row, with the cursor placed before the first row; the caller moves through
        // it.
        return db.query(TABLA_BASEDATOS, new String[]{"_id", "qlist", "name", "code", "quan", "img", "info", "fecha"}, null, null, null, null, null);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Uses database file MiBD_C at version 1, separate from the MiBD file of
            // AdapterDBHelper, so both can hold a table named tabla_db.
            super(context, "MiBD_C", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("create table tabla_db " +
                        "(_id integer primary key autoincrement, qlist text not null, name text not null, code text not null, quan text not null,img text not null, info text not null, fecha text not null);");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("AdapterDBPosMark","Actualizando base de datos de version "
                    + oldVersion + " a " + newVersion + ", lo que destruira todos los viejos datos");
            // Any version change drops the table with all its data, then rebuilds the empty
            // schema.
            db.execSQL("DROP TABLE IF EXISTS " + "tabla_db");
            onCreate(db);
        }
    }

}
