/*
 * Opens the MiBD database at version 1 and defines its single photo table: an autoincrement _id
 * plus image path, info text and date. ListAdapterP uses this helper to delete a photo row by _id.
 */
package garrozo.inventoryphotos.adapter;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AdapterDBHelper extends SQLiteOpenHelper {

    public AdapterDBHelper(Context context) {
        super(context, "MiBD", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("create table tabla_db " +
                    "(_id integer primary key autoincrement, "
                    + "img text not null, "
                    + "info text not null, "
                    + "fecha text not null);");

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("AdapterDBPosMark", "Actualizando base de datos de version "
                + oldVersion + " a " + newVersion + ", lo que destruira todos los viejos datos");
        // Upgrades keep no data: the table is dropped and then created again empty.
        db.execSQL("DROP TABLE IF EXISTS " + "tabla_db");
        onCreate(db);
    }
}
