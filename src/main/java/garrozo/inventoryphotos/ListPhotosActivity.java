/*
 * Shows the rows of the local table tabla_db as a list and lets the user narrow that list to one
 * day. Each query result is walked from its last row back to its first. The calendar icon and the
 * date-picker menu item both open a dialog of distinct days built from the same table. Picking a
 * day replaces the shared adapter field with only that day's rows, and the reload button replaces
 * it with every row. The dialog is kept in the aD field so that the dialog's own click handlers
 * can close it.
 */
package garrozo.inventoryphotos;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import garrozo.inventoryphotos.adapter.AdapterDBHelper;
import garrozo.inventoryphotos.adapter.List;
import garrozo.inventoryphotos.adapter.ListAdapterDates;
import garrozo.inventoryphotos.adapter.ListAdapterP;
import garrozo.inventoryphotos.adapter.ListDates;
import garrozo.inventoryphotos.helper.ADSConsentHelper;

public class ListPhotosActivity extends AppCompatActivity {

    /**
     * This is the main photo list. getAllDatesList declares a local with the same name, so its
     * handlers reach this list through ListPhotosActivity.this.
     */
    public ListView lv;
    public ImageView iv_cal;

    /**
     * This adapter is replaced, not updated, each time the list is filtered or reloaded, and the
     * new instance is then set on lv.
     */
    public ListAdapterP adapter;
    /**
     * It is assigned in getAllDatesList just before show(), so the dialog handlers that dismiss it
     * can only run after it is set.
     */
    public AlertDialog aD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_photos);
        lv = findViewById(R.id.lv);
        // An item click only reads the id_list text and logs it with the row id; it opens nothing.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView txt = view.findViewById(R.id.id_list);
                String output = txt.getText().toString();
                Log.i("ID-"+l, output);

            }
        });
        iv_cal =findViewById(R.id.calendar);
        iv_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllDatesList();
            }
        });
        // The list starts unfiltered, in the reverse of the query's row order.
        adapter = new ListAdapterP(this,getItems());
        lv.setAdapter(adapter);
        ADSConsentHelper ads = new ADSConsentHelper(this);
        ads.showDialogCookies();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_date_picker:
                getAllDatesList();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Builds and shows the day-picker dialog. Rows are read from last to first and each fecha is
     * cut to its day with returnDateDMY. The first row seen for a day keeps the entry, so its id
     * belongs to the last row of that day in query order. For example, rows 1 and 2 on one day and
     * row 3 on a later day give two entries: row 3's day with id 3, then row 2's day with id 2.
     */
    public void getAllDatesList(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_dates, null);
        final ListView lv = dialogView.findViewById(R.id.dialog_lv);

        ArrayList<ListDates> datesList = new ArrayList<>();
        // Holds the day strings already added and is used only for the duplicate check below.
        ArrayList aux = new ArrayList();
        AdapterDBHelper helper = new AdapterDBHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(
                "tabla_db",
                new String[] {"_id","img","info","fecha"},
                null,null,null,null,null
        );
        long id = 0;String img,info,fecha;
        if (cursor.moveToLast()) {
            do {
                id = Long.parseLong(cursor.getString(0));
                img = cursor.getString(1);
                info = cursor.getString(2);
                fecha = returnDateDMY(cursor.getString(3));
                // one entry per distinct day
                if (!aux.contains(fecha)){
                    aux.add(fecha);
                    datesList.add(new ListDates(id,fecha));
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        helper.close();

        lv.setAdapter(new ListAdapterDates(this,datesList));
        // The text of the tapped row's list_date view becomes the filter key. It has to read in
        // the dd-MM-yyyy form that returnDateDMY yields, or getItems(String) matches no row. Any
        // exception while rebuilding is printed, and the dialog still closes.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Log.i("REELEGIDO","pos: "+pos+"\nPOS LIST: "+lv.getAdapter().getItemId(pos));
                long POS =  lv.getAdapter().getItemId(pos);
                TextView textStr = view.findViewById(R.id.list_date);
                String output = textStr.getText().toString();
                try {
                    adapter = new ListAdapterP(ListPhotosActivity.this,getItems(output));
                    // Targets the activity's list, not the dialog's local lv.
                    ListPhotosActivity.this.lv.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                aD.dismiss();
            }
        });

        TextView cancel = dialogView.findViewById(R.id.dialog_btn_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aD.dismiss();
            }
        });
        TextView all = dialogView.findViewById(R.id.dialog_btn_reload);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload drops any day filter by rebuilding the adapter from every row.
                adapter = new ListAdapterP(ListPhotosActivity.this,getItems());
                ListPhotosActivity.this.lv.setAdapter(adapter);
                aD.dismiss();
            }
        });
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);
        aD = alertDialogBuilder.create();
        aD.show();
    }
    /**
     * Parses a stored timestamp in dd-MM-yyyy HH:mm form and returns only its day part. For an
     * input whose time reads 14:30, the time is dropped and day, month and year come back as
     * dd-MM-yyyy. A ParseException is caught and printed here.
     */
    public final String returnDateDMY(String dateStr){
        String sDate = null;
        DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Date date = null;
        try {
            date = targetFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        sDate = sdf.format(date);

        Log.i("DATE SELECTED",sDate);
        return sDate;
    }
    /**
     * Loads every row of tabla_db as List items, stepping the cursor from last to first so the
     * items come out in reverse query order. The _id column is read as text and parsed to a long.
     */
    public final ArrayList<List> getItems(){
        ArrayList<List> temp_list = new ArrayList<List>();
        ArrayList<Date> dates = new ArrayList<>();
        AdapterDBHelper helper = new AdapterDBHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = 0;String img,info,fecha;

        Cursor cursor = db.query(
                "tabla_db",
                new String[] {"_id","img","info","fecha"},
                null,null,null,null,null
        );

        if (cursor.moveToLast()) {
            do {
                id = Long.parseLong(cursor.getString(0));
                img = cursor.getString(1);
                info = cursor.getString(2);
                fecha = cursor.getString(3);
                List avl = new List(id,img,info,fecha);
                temp_list.add(avl);
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        helper.close();
        return temp_list;
    }
    /**
     * Runs the same scan as getItems(), but keeps only rows whose fecha, reduced to dd-MM-yyyy,
     * equals DATE ignoring case. The kept items still carry the full timestamp. When no row
     * matches, the result is an empty list.
     */
    public final ArrayList<List> getItems(String DATE){
        //List:id,imagen,info,fecha
        ArrayList<List> temp_list = new ArrayList<List>();
        ArrayList<Date> dates = new ArrayList<>();

        AdapterDBHelper helper = new AdapterDBHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = 0;String img,info,fecha;
        Cursor cursor = db.query(
                "tabla_db",
                new String[] {"_id","img","info","fecha"},
                null,null,null,null,null
        );

        if (cursor.moveToLast()) {
            do {
                id = Long.parseLong(cursor.getString(0));
                img = cursor.getString(1);
                info = cursor.getString(2);
                fecha = cursor.getString(3);

                if (DATE.equalsIgnoreCase(returnDateDMY(fecha))){
                    List avl = new List(id,img,info,fecha);
                    temp_list.add(avl);
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        helper.close();
        return temp_list;
    }
    @Override
    public void onResume() {
        super.onResume();

    }
}
