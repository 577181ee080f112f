/*
 * Fills the count database with 10,000 generated test rows on a background thread while a
 * non-cancelable spinner dialog shows progress. The outer object only holds the Activity, which
 * the inner task uses for both the dialog and the database adapter, so the task must be created
 * from an aTask instance. onPreExecute creates the dialog and adapter before doInBackground uses
 * them, and onPostExecute dismisses the dialog when the rows are written.
 */
package garrozo.inventoryphotos.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import garrozo.inventoryphotos.adapter.AdapterDBCount;

public class aTask {
    public Activity activity;

    public aTask(Activity activity) {
        this.activity = activity;
    }

    public class aleatoryQList extends AsyncTask<Void, String, Void> {
        public AdapterDBCount db;
        public ProgressDialog pDialog;

        public void onPreExecute() {
            super.onPreExecute();
            this.pDialog = new ProgressDialog(aTask.this.activity);
            this.pDialog.setMessage("Creating aleatory List: null");
            this.pDialog.setTitle("CREATING LIST");
            this.pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.pDialog.show();
            this.pDialog.setCancelable(false);
            this.db = new AdapterDBCount(aTask.this.activity);
        }

        public Void doInBackground(Void... voids) {
            String date = "";
            this.db.abrir();
            Cursor c = this.db.obtenerTodosLosDatos();
            // The date is copied from column 5 of the first existing row; on an empty table it
            // stays the empty string.
            if (c.moveToFirst()) {
                date = c.getString(5);
            }
            c.close();
            // Rows 0-99 go to LIST1, 100-499 to LIST2 and 500-9999 to LIST3; e.g. x=250 gives name
            // ITEM-250, code 8000000000250 and value 5000.
            for (int x = 0; x < 10000; x++) {
                if (x < 100) {
                    this.db.insertarDato("LIST1", "ITEM" + String.valueOf(x), String.valueOf(8000000000000L + x), String.valueOf(x * 20),date, "", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
                } else if (x < 500) {
                    this.db.insertarDato("LIST2", "ITEM-" + String.valueOf(x), String.valueOf(8000000000000L + x), String.valueOf(x * 20),date,"", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
                } else {
                    this.db.insertarDato("LIST3", "ITEM->" + String.valueOf(x), String.valueOf(8000000000000L + x), String.valueOf(x * 20),date,"", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
                }
                // Each row is reported, so the dialog message is updated once per row through
                // onProgressUpdate on the UI thread.
                publishProgress(String.valueOf(x));
            }
            this.db.DBHelper.close();
            return null;
        }

        public void onProgressUpdate(String... values) {
            this.pDialog.setMessage("Creating:\n\t" + values[0]);
        }

        public void onPostExecute(Void result) {
            this.pDialog.dismiss();
        }
    }
}
