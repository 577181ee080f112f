/*
 * Keeps counted items, grouped into named lists, in the SQLite table tabla_db. The screen shows
 * the rows of one list, adds, edits and deletes rows, searches by typed or scanned text, lists the
 * distinct list names, and attaches a scanned code and a camera photo to an item. The loading
 * tasks read every row and filter by list name in Java, ignoring case, and an empty list name lets
 * every row through. The field list2load names the current list: onCreate, showDialogNewList,
 * get_Qlist and update_Qlist set it, and the add, search, delete and resume paths read it. The add
 * and edit dialogs share the d_ fields, so a scan or photo result arriving in onActivityResult
 * lands in whichever dialog was built last.
 */
package garrozo.inventoryphotos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import garrozo.inventoryphotos.adapter.AdapterDBCount;
import garrozo.inventoryphotos.adapter.ListAdapterCount;
import garrozo.inventoryphotos.adapter.ListAdapterQList;
import garrozo.inventoryphotos.adapter.ListCount;
import garrozo.inventoryphotos.helper.ADSConsentHelper;
import garrozo.inventoryphotos.helper.Help;
import garrozo.inventoryphotos.tools_barcode.BCGetter;

/**
 * Activity whose public fields are the state shared between its dialogs, its inner AsyncTask
 * classes and onActivityResult, so the order in which those fields are assigned decides which
 * dialog or list a callback affects.
 */
public class CountPhotosActivity extends AppCompatActivity {
    public Context context;
    public Activity activity;
    /**
     * The d_ views point into the dialog_add_count layout inflated last; both the add and the edit
     * dialog reassign them, so later scan and photo callbacks write into that dialog's widgets.
     */
    public TextView d_tv_title, tv_tittle;
    public EditText d_et_name, d_et_code, d_et_date, d_et_quan, d_et_info, et_search;
    public ImageView d_iv_code, d_iv_photo, iv_add_item, iv_add_list;
    public ImageView iv_search_item, iv_search_barcode, iv_show_alllist;
    public ListView lv;
    /**
     * Holds the add or edit dialog created last; both CANCEL buttons dismiss it through this
     * field.
     */
    public AlertDialog alertDialog;
    /**
     * Replaced by a new ListAdapterCount on each non-empty load or search; the edit dialog and
     * updateListCount change its arrayList in place, so one of those loads must have run first.
     */
    public ListAdapterCount adapter;
    public Help help;
    /**
     * Values of the item in the open dialog; d_item_date is set to the current time when either
     * dialog opens, is saved as fecha, and also gives the photo file its stamp.
     */
    public String d_item_list, d_item_name, d_item_code, d_item_quan, d_item_date;
    /**
     * d_img_path starts as the stored img column or empty, and changes only when a camera capture
     * returns RESULT_OK.
     */
    public String d_img_path, d_item_info;
    /**
     * Name of the list on screen; the loading tasks treat an empty name as a filter that accepts
     * every row, so an empty value shows the items of all lists.
     */
    public String list2load = "";
    /**
     * Set by createImageFile before the camera starts and read back in onActivityResult; the
     * camera writes to the file given as EXTRA_OUTPUT, and the saved path is taken from this
     * field, not from the result intent.
     */
    public String currentPhotoPath;
    /**
     * True only between the search-by-scan button and the next scan result; it sends that result
     * to the search box instead of the item dialog.
     */
    public boolean SEARCH_BARCODE = false;
    // Set by a scan search, so that the onResume which follows keeps its result.
    public boolean KEEP_SEARCH = false;


    /**
     * Creates an empty JPEG file in the QLIST subfolder of the storage folder, making the folders
     * first when they are missing, and records its path in currentPhotoPath. The name is JPEG_,
     * the stamp, an underscore, digits chosen by File.createTempFile and .jpg, so two photos
     * stamped in the same minute still get different files. An IOException from here is caught by
     * the photo click handlers, and the camera is then not started.
     */
    public final File createImageFile(String timeStamp) throws IOException {
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(help.getFolderStorage(),
                help.getFolderName(1) + File.separator + "QLIST" );
        // createTempFile throws when the target directory doesn't exist, so the whole folder chain
        // is made before it.
        if (!storageDir.exists()){
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * Opens the item dialog for the row whose _id is itemid, filled from the database. On ADD it
     * writes the fields back to that row and replaces entry itempos of the adapter's list, so the
     * ListView changes without a reload. itempos must be the item's index in adapter.arrayList,
     * which the list click handlers pass as the clicked position. Opening the dialog overwrites
     * the shared d_ fields, so scan and photo results from then on fill this dialog.
     */
    public void dialogEditItem(final long itemid, final int itempos) {
        Log.i("LOAD", String.valueOf(itemid));
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_add_count, null);

        d_tv_title = dialogView.findViewById(R.id.dialog_count_tittle);
        d_et_name = dialogView.findViewById(R.id.dialog_et_name);
        d_et_code = dialogView.findViewById(R.id.dialog_et_code);
        d_et_date = dialogView.findViewById(R.id.dialog_et_date);
        d_et_quan = dialogView.findViewById(R.id.dialog_et_quantity);
        d_et_info  = dialogView.findViewById(R.id.dialog_et_info);
        d_iv_photo = dialogView.findViewById(R.id.dialog_iv_photo);
        d_iv_code = dialogView.findViewById(R.id.dialog_iv_code);
        final Activity _activity = this;

        // A fresh helper is opened and closed for each read or write; the cursor values are copied
        // into fields before the helper closes, so nothing reads the cursor afterwards.
        AdapterDBCount.DatabaseHelper DBHelper = new AdapterDBCount.DatabaseHelper(_activity);
        SQLiteDatabase db = DBHelper.getWritableDatabase();
        String columns [] = {"_id", "qlist", "name", "code", "quan", "img", "info", "fecha"};
        // The filter on the primary key yields at most one row; when there is none, moveToFirst
        // leaves the cursor before the first row, and every getIT call below returns an empty
        // string.
        Cursor cursor = db.query(true, "tabla_db", columns, "_id=" + itemid,
                null, null, null, null, null);

        if (cursor != null){
            cursor.moveToFirst();
        }

        // The indexes follow the columns array: 1 qlist, 2 name, 3 code, 4 quan, 5 img, 6 info;
        // column 7 is not read because the date is replaced below.
        d_item_list = getIT(cursor, 1);
        d_item_name = getIT(cursor, 2);
        d_item_code = getIT(cursor, 3);
        d_item_quan = getIT(cursor, 4);
        d_img_path = getIT(cursor, 5);
        d_item_info = getIT(cursor, 6);

        // FECHA
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // Editing stamps the item with the current time; the stored fecha is dropped and this
        // value is saved on ADD.
        d_item_date = sdf.format(new Date());
        cursor.close();
        DBHelper.close();

        d_tv_title.setText("EDIT " + d_item_list +": "+ String.valueOf(itemid));
        d_et_name.setText(d_item_name);
        d_et_code.setText(d_item_code);
        d_et_date.setText(d_item_date);
        d_et_quan.setText(d_item_quan);
        d_et_info.setText(d_item_info);

        // The barcode image is drawn from the stored code; an empty code shows a toast instead,
        // and any failure in this block is caught, so the dialog still opens.
        String sbarcode = d_item_code;
        ImageView barcodeImageView  = d_iv_code;

        try {
            if (sbarcode.length() > 0) {
                RequestManager manager = Glide.with(_activity);
                Bitmap bitmap = null;
                try {
                    // When BCGetter can't encode the code, the WriterException is logged and Glide
                    // is handed a null bitmap.
                    bitmap = new BCGetter(_activity).getBarcode(sbarcode);
                } catch (WriterException e) {
                    e.printStackTrace();
                    Log.i("nobarcode", sbarcode);
                }
                manager.load(bitmap).into(barcodeImageView);
            }else {
                Toast.makeText(_activity, "No barcode or qrcode!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        String picturePath = d_img_path;
        ImageView picture  = d_iv_photo;

        try{
            File imgFile = new  File(picturePath);
            // A missing file, including the one an empty path gives, is only logged, and the photo
            // view keeps what the layout puts there.
            if(imgFile.exists()){

                BitmapFactory.Options o = new BitmapFactory.Options();
                // With inJustDecodeBounds set, only the header is read, filling outHeight and
                // outWidth without allocating pixels; the sizes are just logged, and Glide loads
                // the image itself.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgFile.getAbsolutePath(), o);
                int imageHeight = o.outHeight;
                int imageWidth = o.outWidth;
                Log.i("h-w", imageHeight + " - " + imageWidth);

                Glide.with(_activity).load(imgFile).into(picture);
            }else{
                Log.i("FILE-! EXIST: ", imgFile.getAbsolutePath());
            }
        }catch (Exception e){e.printStackTrace();}


        // A scan started here comes back through onActivityResult, which, with SEARCH_BARCODE
        // false, writes the code into d_et_code and copies the name of a row with the same code.
        d_iv_code.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(CountPhotosActivity.this);
                integrator.initiateScan();
            }
        });

        d_iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the dialog date pattern dd-MM-yyyy HH:mm into dd_MM_yyyy_HHmm: colons are
                // removed, and the space and the dashes become underscores, so the stamp has only
                // digits and underscores.
                String timeStamp = d_item_date.
                        replaceAll(":","")
                        .replaceAll(" ", "_")
                        .replaceAll("-", "_");

                try {
                    Intent intent = new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile(timeStamp)));
                    // Request code 1 is the one onActivityResult checks for a finished capture.
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme2);

        // Set up the buttons
        builder.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdapterDBCount.DatabaseHelper myDBHelper = new AdapterDBCount.DatabaseHelper(_activity);
                SQLiteDatabase db = myDBHelper.getWritableDatabase();

                long id = itemid;
                String d_list = d_item_list;
                String name = d_et_name.getText().toString();
                String code = d_et_code.getText().toString();
                String quantity = d_et_quan.getText().toString();
                String imgpath =  d_img_path;
                String info = d_et_info.getText().toString();
                // fecha is the time the dialog opened, not the time of saving.
                String fecha = d_item_date;

                ContentValues values = new ContentValues();
                values.put("qlist", d_list);
                values.put("name", name);
                values.put("code", code);
                values.put("quan", quantity);
                values.put("img", imgpath);
                values.put("info", info);
                values.put("fecha", fecha);

                db.update("tabla_db", values, "_id=" + id, null);
                myDBHelper.close();

                // The entry is rebuilt from the same values just written, so the list and the
                // table agree without another query; itempos must be a valid index of arrayList.
                adapter.arrayList.set(itempos, new ListCount(
                        id,
                        d_item_list,
                        d_et_name.getText().toString(),
                        d_et_code.getText().toString(),
                        d_et_quan.getText().toString(),
                        d_img_path,
                        d_et_info.getText().toString(),
                        d_item_date));
                adapter.notifyDataSetChanged();
                ((InputMethodManager) adapter.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {alertDialog.dismiss();
            }
        });

        builder.setView(dialogView);

        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Reads column i as a string and returns an empty string instead of failing when the read
     * throws, for example when the cursor has no current row.
     */
    public final String getIT(Cursor cursor, int i) {
        String ret = "";
        try {
            ret = cursor.getString(i);
        } catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Starts an asynchronous load of the named list into the ListView; it returns before the load
     * ends, and the task itself makes that list current.
     */
    public final void loadList(String list2load) {
        new get_Qlist(lv, list2load, tv_tittle).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for any request not started by IntentIntegrator, so
        // camera results with request code 1 fall through to the else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String contents = result.getContents();
            // Null contents come back when the scan was cancelled; the flag is still reset below.
            if (contents == null) {
                Toast.makeText(help.activity, "Cancelled!", Toast.LENGTH_SHORT).show();
            } else if (!SEARCH_BARCODE){

                // The scanned code goes into the open dialog's code field, then the table is
                // searched for an item with that code to prefill the name.
                d_item_code = contents;

                d_et_code.setText(contents);

                // Id -1 marks that no row matched; the name field is filled only when a match
                // changes the id.
                ListCount arqlist = new ListCount(-1L, "", "", "", "", "", "", "");

                try {
                    AdapterDBCount.DatabaseHelper myDBHelper = new AdapterDBCount.DatabaseHelper(this);
                    SQLiteDatabase dbDataBase = myDBHelper.getWritableDatabase();

                    String columns[] = {"_id", "qlist", "name", "code", "quan", "img", "info", "fecha"};
                    Cursor cursorDB = dbDataBase.query("tabla_db", columns,
                            null, null,
                            null, null,
                            null);

                    // Rows are walked in cursor order, and the first code equal to the scan,
                    // ignoring case, wins; for example, a scan of abc123 matches a stored ABC123
                    // in any list.
                    if (cursorDB.moveToFirst()) {
                        do {
                            long id = Long.parseLong(cursorDB.getString(0));
                            String list = cursorDB.getString(1);
                            String name = cursorDB.getString(2);
                            String code = cursorDB.getString(3);
                            String quan = cursorDB.getString(4);
                            String path = cursorDB.getString(5);
                            String info = cursorDB.getString(6);
                            String fecha = cursorDB.getString(7);

                            if (d_item_code.equalsIgnoreCase(cursorDB.getString(3))) {
                                arqlist = new ListCount(id, list, name, code, quan, path, info, fecha);
                                // The cursor and helper are closed before breaking out, because
                                // the loop condition would touch the cursor again. Both are
                                // closed a second time after the loop.
                                cursorDB.close();
                                myDBHelper.close();
                                break;
                            }

                        } while (cursorDB.moveToNext());
                    }
                    cursorDB.close();
                    myDBHelper.close();
                } catch (Exception e) {e.printStackTrace();}


                // Only the name is copied; the quantity, info and photo of the matched row are not
                // used.
                if (arqlist.id!=-1){
                    d_et_name.setText(arqlist.name);
                }
            } else if (SEARCH_BARCODE){
                // The scanned text is put in the search box so the term stays visible; an empty
                // scan shows a toast and leaves the list as it is.
                et_search.setText(contents);
                if (!contents.isEmpty()) {
                    // Searches within the current list, or within all lists when list2load is
                    // empty.
                    new get_searchItem(list2load, tv_tittle, contents).execute();
                    KEEP_SEARCH = true;
                } else {
                    Toast.makeText(help.activity, "search is empty!", Toast.LENGTH_SHORT).show();
                }
            }
            // Cleared after every scan result, including a cancelled one, so the next scan from an
            // item dialog fills the item code again.
            SEARCH_BARCODE = false;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            // A cancelled capture leaves d_img_path as it was.
            if (requestCode == 1 && resultCode == RESULT_OK){
                try {
                    File imgFile = new  File(currentPhotoPath);
                    if(imgFile.exists()){
                        // This path is what the dialog's ADD button then saves as img.
                        help.setToast("File Saved: " + imgFile.getAbsolutePath());
                        d_img_path = imgFile.getAbsolutePath();
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_photos);
        // Keeps the keyboard hidden when the screen opens, even though the search box can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        activity = this;
        context = getApplicationContext();
        help = new Help(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        tv_tittle = findViewById(R.id.title_info);

        lv = findViewById(R.id.lv);


/* ################ Add Item BTN ################ */
        iv_add_item = findViewById(R.id.count_add_item);
        // Opens a blank item dialog for the current list; unlike editing, ADD inserts a new row
        // and reloads the list from the database.
        iv_add_item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CountPhotosActivity _activity = CountPhotosActivity.this;

                LayoutInflater inflater = LayoutInflater.from(_activity);
                View dialogView = inflater.inflate(R.layout.dialog_add_count, null);

                _activity.d_tv_title = dialogView.findViewById(R.id.dialog_count_tittle);
                _activity.d_et_name = dialogView.findViewById(R.id.dialog_et_name);
                _activity.d_et_code = dialogView.findViewById(R.id.dialog_et_code);
                _activity.d_et_date = dialogView.findViewById(R.id.dialog_et_date);
                _activity.d_et_quan = dialogView.findViewById(R.id.dialog_et_quantity);
                _activity.d_et_info  = dialogView.findViewById(R.id.dialog_et_info);
                _activity.d_iv_photo  = dialogView.findViewById(R.id.dialog_iv_photo);
                _activity.d_iv_code  = dialogView.findViewById(R.id.dialog_iv_code);

                // INIT
                _activity.d_item_list = _activity.list2load;
                // Clears values left by an earlier dialog, so a code or photo path from a previous
                // item isn't saved with this one.
                _activity.d_item_name = "";
                _activity.d_item_code = "";
                _activity.d_item_quan = "";
                _activity.d_img_path = "";
                _activity.d_item_info = "";

                // FECHA
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                // The creation time is fixed when the dialog opens; it is saved as fecha and used
                // to name a photo taken from this dialog.
                _activity.d_item_date = sdf.format(new Date());


                d_et_date.setText(_activity.d_item_date);

                d_iv_code.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        IntentIntegrator integrator = new IntentIntegrator(_activity);
                        integrator.initiateScan();
                    }
                });

                d_iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same stamp conversion as in dialogEditItem, giving names of the form
                        // JPEG_dd_MM_yyyy_HHmm_ plus the digits from createTempFile.
                        String timeStamp = _activity.d_item_date.
                                replaceAll(":","")
                                .replaceAll(" ", "_")
                                .replaceAll("-", "_");

                        try {
                            Intent intent = new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile(timeStamp)));
                            startActivityForResult(intent, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(_activity, R.style.DialogTheme2);

                // Set up the buttons
                builder.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdapterDBCount.DatabaseHelper myDBHelper = new AdapterDBCount.DatabaseHelper(_activity);
                        SQLiteDatabase db = myDBHelper.getWritableDatabase();

                        // The fields are read at click time, so a scan or photo result that
                        // arrived while the dialog was open is included.
                        String d_list = d_item_list;
                        String name = d_et_name.getText().toString();
                        String code = d_et_code.getText().toString();
                        String quantity = d_et_quan.getText().toString();
                        String imgpath =  d_img_path;
                        String info = d_et_info.getText().toString();
                        String fecha = d_item_date;

                        ContentValues content = new ContentValues();
                        content.put("qlist", d_list);
                        content.put("name", name);
                        content.put("code", code);
                        content.put("quan", quantity);
                        content.put("img", imgpath);
                        content.put("info", info);
                        content.put("fecha", fecha);

                        // insert returns the new row id, or -1 when the insert fails; the value is
                        // only logged.
                        long id = db.insert("tabla_db", null, content);
                        myDBHelper.close();

                        Log.i("SAVED", String.valueOf(id) +" - "+d_et_name.getText().toString());

                        // Reloads from the database, because, unlike the edit path, nothing here
                        // adds the new row to the adapter.
                        loadList(d_item_list);
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {alertDialog.dismiss();
                    }
                });

                builder.setView(dialogView);

                alertDialog = builder.create();
                alertDialog.show();

            }
        });


/* ################ Search Item In List BTN ################ */

        iv_search_item = findViewById(R.id.count_list_search);
        iv_search_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search needs text; it runs inside the current list, or across all lists when
                // list2load is empty, and keeps rows whose name or code contains the text.
                if (!et_search.getText().toString().isEmpty()){
                    new get_searchItem(list2load, tv_tittle, et_search.getText().toString()).execute();
                } else {
                    Toast.makeText(help.activity, "search is empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });

/* ################ Search Item In List BTN (BARCODE) ################ */

        iv_search_barcode = findViewById(R.id.count_list_search_code);
        iv_search_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the scanner starts, so the result is sent to the search and not to an
                // item dialog.
                SEARCH_BARCODE = true;
                IntentIntegrator integrator = new IntentIntegrator(CountPhotosActivity.this);
                integrator.initiateScan();
            }
        });

/* ################ Add List BTN ################ */

        iv_add_list = findViewById(R.id.count_add_list);
        iv_add_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing a name only makes it current; nothing is written until an item is added
                // to that list.
                showDialogNewList();
            }
        });

/* ################ Show All List BTN ################ */

        iv_show_alllist = findViewById(R.id.count_qlist_show);
        iv_show_alllist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the item list with one row per list name; tapping a name loads that
                // list.
                new getAll_Qlist(lv, tv_tittle).execute();
            }
        });

/* ################ Search Item In List ET ################ */

        et_search = findViewById(R.id.count_et_search);

        // Opens the list that the last row of the table belongs to; with an empty table, lastlist
        // stays empty and the user is asked for a list name instead.
        String lastlist = "";

        AdapterDBCount.DatabaseHelper DBHelper = new AdapterDBCount.DatabaseHelper(CountPhotosActivity.this);
        SQLiteDatabase dbDataBase = DBHelper.getWritableDatabase();
        String columns [] = {"_id", "qlist", "name", "code", "quan", "img", "info", "fecha"};
        Cursor cursorDB = dbDataBase.query("tabla_db", columns,
                null,null,
                null ,null,
                null);

        // moveToLast puts the cursor on the final row of the unsorted query, and only its qlist
        // column is read.
        if (cursorDB.moveToLast()) {
            lastlist = cursorDB.getString(1);
            DBHelper.close();
        } else {
            DBHelper.close();
        }
        cursorDB.close();

        list2load = lastlist;

        if (list2load.isEmpty()){
            showDialogNewList();
        } else {
            if (list2load==null && !list2load.isEmpty()) {
                showDialogNewList();
            } else {
                loadList(list2load);
            }
        }


        // showDialogCookies is called on every onCreate, after the list setup.
        ADSConsentHelper adsch = new ADSConsentHelper(CountPhotosActivity.this);
        adsch.showDialogCookies();

    }

/* ############## ONRESUME ############## */

    @Override
    public void onResume() {
        super.onResume();
        try {
            // onResume also runs right after onCreate. The current list is therefore loaded on
            // start and reloaded whenever the user returns from the camera or scanner, except
            // after a scan search, whose result stays.
            if (!KEEP_SEARCH) loadList(list2load);
            KEEP_SEARCH = false;
        } catch (Exception e) {e.printStackTrace();}
    }


/* ############## ITEM LISTVIEW ##############  */

    public class get_Qlist extends AsyncTask<Void,String ,Void>{

        /**
         * Fields of the task that loads one list: ql is the list name, and items holds the rows
         * found on the worker thread, read later in onPostExecute.
         */
        public ListView lv;
        public String ql = "";
        public TextView title;
        public ProgressDialog pDialog;
        public ArrayList<ListCount> items;

        /**
         * The given name may be null; onPreExecute turns it into an empty string, which then
         * selects the rows of every list.
         */
        public get_Qlist(ListView lv, String qlist, TextView title) {
            this.lv = lv;
            AdapterDBCount db = new AdapterDBCount(context);
            this.ql = qlist;
            this.title = title;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // setCancelable(false) keeps the back key from closing the spinner, so only
            // onPostExecute dismisses it.
            pDialog = showPDialog("GETTING LIST", "Getting list: "+ql);
            pDialog.setCancelable(false);

            if(ql == null){
                ql = "";
            }

            title.setText(ql.toUpperCase());
            // Making ql current here means later adds, searches and deletes work on the list being
            // shown, even while its rows are still loading.
            list2load = ql;
        }

        @Override
        public Void	doInBackground(Void...params) {

            ArrayList<ListCount> itemsdb = new ArrayList<>();

            AdapterDBCount.DatabaseHelper DBHelper = new AdapterDBCount.DatabaseHelper(CountPhotosActivity.this);
            SQLiteDatabase db = DBHelper.getWritableDatabase();
            String columns [] = {"_id", "qlist", "name", "code", "quan", "img", "info", "fecha"};
            // The whole table is read; the filter on the list name runs in Java below.
            Cursor cursor = db.query("tabla_db", columns,
                    null,null,
                    null ,null,
                    null);

            // Walking from the last row back to the first shows the rows in reverse of the
            // cursor's order, so later rows come first.
            if (cursor.moveToLast()) {
                do{
                    long id = Long.parseLong(cursor.getString(0));
                    String list = cursor.getString(1);
                    String name = cursor.getString(2);
                    String code = cursor.getString(3);
                    String quan = cursor.getString(4);
                    String path = cursor.getString(5);
                    String info = cursor.getString(6);
                    String fecha = cursor.getString(7);

                    // A row matches when its qlist equals ql ignoring case, or when ql is empty;
                    // for example, ql Kitchen keeps rows of kitchen and KITCHEN, and an empty ql
                    // keeps every row.
                    if (ql.equalsIgnoreCase(list) || ql.equalsIgnoreCase("")) {
                        itemsdb.add(new ListCount(id, list, name, code, quan, path, info, fecha));
                    }

                }while (cursor.moveToPrevious());
            }

            cursor.close();
            DBHelper.close();

            // Passed to onPostExecute through the field; AsyncTask runs that step on the UI thread
            // after doInBackground returns.
            items = itemsdb;

            return null;
        } //read db

        @Override
        public void onProgressUpdate(String... o){
            pDialog.setMessage("Getting:\n\t" + o[0]);
        }

        @Override
        public void onPostExecute(Void result) {

            pDialog.dismiss();
            // An empty result detaches the adapter and leaves the ListView blank, while the
            // adapter field keeps the previous list's adapter.
            if (items.size()>0){
                // A new adapter on each load; it is the one the edit dialog and updateListCount
                // then modify.
                adapter = new ListAdapterCount(activity, items);
                if (adapter.getCount()==0){
                    lv.removeAllViews();
                } else {
                    lv.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                Log.i("setlistview", "listview items");
                // The item handlers are attached after each load, because getAll_Qlist replaces
                // the click handler with one that opens a list.
                setOnClickBasicLV(lv);
            } else {
                try {
                    lv.setAdapter(null);
                } catch (Exception e) {e.printStackTrace();}
            }
        }
    }


    /**
     * Attaches the row click and long click handlers. Both read the item id from the row's list_id
     * text, not from the adapter, so each row must show its numeric id there. A click opens a
     * small menu with edit and delete, and a long click goes straight to the edit dialog.
     */
    public final void setOnClickBasicLV(ListView lv) {

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                TextView id = view.findViewById(R.id.list_id);
                TextView name = view.findViewById(R.id.list_name);

                try {
                    final String sid = id.getText().toString();
                    // Text that isn't a number throws NumberFormatException, which the surrounding
                    // catch swallows, so the click then does nothing.
                    final long itemid = Long.parseLong(sid);
                    final String sname = name.getText().toString();

                    final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));

                    LayoutInflater layoutinflater = activity.getLayoutInflater();
                    final View layout = layoutinflater.inflate(R.layout.dialog_edit_item, null);

                    builder.setView(layout);
                    final AlertDialog dialog = builder.create();

                    TextView title = layout.findViewById(R.id.dialog_tv_itemname);
                    final TextView edit = layout.findViewById(R.id.dialog_btn_edit);
                    final TextView del = layout.findViewById(R.id.dialog_btn_del);

                    title.setText(sname);

                    edit.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // Only positive ids open the editor; any other id shows a toast
                                // with its value.
                                if (itemid > 0) {
                                    dialogEditItem(itemid, i);

                                } else {
                                    help.setToast("No item to show: "+String.valueOf(itemid));
                                }
                            } catch (Exception e) {e.printStackTrace();}

                            // The menu closes whether the editor opened or not.
                            dialog.dismiss();
                        }
                    });


                    del.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v) {
                            try{
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("DELETE ITEM");
                                builder.setMessage("Do you want delete this Item?");

                                android.content.DialogInterface.OnClickListener button1 = new android.content.DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {

                                        Context context = activity.getApplicationContext();
                                        AdapterDBCount.DatabaseHelper myDBHelper = new AdapterDBCount.DatabaseHelper(context);
                                        SQLiteDatabase db = myDBHelper.getWritableDatabase();
                                        // Deletes by primary key; update_Qlist then reloads the
                                        // current list and swaps the rows into the existing
                                        // adapter instead of building a new one.
                                        db.delete("tabla_db","_id" + "=" +itemid, null);
                                        myDBHelper.close();

                                        new update_Qlist(list2load).execute();

                                        dialog.dismiss();
                                    }
                                };

                                android.content.DialogInterface.OnClickListener button2 = new android.content.DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                };

                                builder.setPositiveButton("DEL", button1);
                                builder.setNegativeButton("CAN", button2);

                                builder.create().show();

                            } catch (Exception e) {e.printStackTrace();}
                            // The menu is dismissed as soon as the confirmation shows, so
                            // cancelling the confirmation returns to the plain list.
                            dialog.dismiss();
                        }
                    });


                    android.content.DialogInterface.OnClickListener button3 = new android.content.DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };

                    // CLOSE is added with setButton on the dialog, because the builder was already
                    // turned into that dialog above.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CLOSE", button3);

                    dialog.show();

                } catch (Exception e) {e.printStackTrace();}

            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {

                TextView id = view.findViewById(R.id.list_id);

                try {
                    String sidedit = id.getText().toString();
                    long itemidedit =  Long. parseLong(sidedit);

                    if (itemidedit > 0) {
                        dialogEditItem(itemidedit, i);

                    } else {
                        help.setToast("No item to show: "+String.valueOf(itemidedit));
                    }

                } catch (Exception e) {e.printStackTrace();}

                // Returning true consumes the long press, so the click handler doesn't also fire
                // for the same touch.
                return true;
            }
        });
    }


/* ############## SEARCH ITEMS ##############  */

    public class get_searchItem extends AsyncTask<Void,String ,Void>{

        /**
         * Fields of the task that keeps rows of list ql, or of every list when ql is empty, whose
         * name or code contains search_item.
         */
        public String ql = "";
        public String search_item = "";
        public TextView title;
        public ProgressDialog pDialog;
        public ArrayList<ListCount> items;

        public get_searchItem(String qlist, TextView title, String item) {
            this.ql = qlist;
            this.title = title;
            this.search_item = item;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Unlike get_Qlist, this step leaves list2load and the title alone, so the title still
            // names the list being searched.
            pDialog = showPDialog("GETTING LIST", "Getting list: "+ql);
            pDialog.setCancelable(false);

            if(ql == null){
                ql = "";
            }

        }

        @Override
        public Void	doInBackground(Void...params) {
            Log.i("LIST2LOAD", list2load + " - " + ql + " -ITEM: "+ search_item);

            ArrayList<ListCount> itemsdb = new ArrayList<>();

            AdapterDBCount.DatabaseHelper DBHelper = new AdapterDBCount.DatabaseHelper(context);
            SQLiteDatabase db = DBHelper.getWritableDatabase();
            String columns [] = {"_id", "qlist", "name", "code", "quan", "img", "info", "fecha"};
            Cursor cursor = db.query("tabla_db", columns,
                    null,null,
                    null ,null,
                    null);

            if (cursor.moveToLast()) {
                do{
                    long id = Long.parseLong(cursor.getString(0));
                    String list = cursor.getString(1);
                    String name = cursor.getString(2);
                    String code = cursor.getString(3);
                    String quan = cursor.getString(4);
                    String path = cursor.getString(5);
                    String info = cursor.getString(6);
                    String fecha = cursor.getString(7);

                    // Same list filter as get_Qlist, followed by a case-insensitive substring test
                    // on name and code; for example, the search ab keeps a row named Cable or one
                    // with code XAB-9.
                    if (ql.equalsIgnoreCase(list) || ql.equalsIgnoreCase("")) {

                        Log.i("ITEM0, " + ql, name);

                        if (name.toLowerCase().contains(
                                search_item.toLowerCase()) ||
                                code.toLowerCase().contains(search_item.toLowerCase())) {

                            Log.i("ITEM1, " + ql + ": " + search_item + "->", name);

                            itemsdb.add(new ListCount(id, list, name, code, quan, path, info, fecha));
                        }
                    }

                }while (cursor.moveToPrevious());
            }

            cursor.close();
            DBHelper.close();

            items = itemsdb;

            return null;
        } //read db

        @Override
        public void onProgressUpdate(String... o){
            pDialog.setMessage("Getting:\n\t" + o[0]);
        }

        @Override
        public void onPostExecute(Void result) {

            pDialog.dismiss();
            if (items.size()>0){
                // The results replace the adapter, so a later edit changes an entry of the result
                // list by its position there.
                adapter = new ListAdapterCount(activity, items);
                if (adapter.getCount()==0){
                    lv.setAdapter(null);
                } else {
                    lv.setAdapter(adapter);
                }
                setOnClickBasicLV(lv);
            } else {
                try {
                    lv.setAdapter(null);
                } catch (Exception e) {e.printStackTrace();}
            }
        }
    }


/* ############## QLIST ITEMS ##############  */

    public class update_Qlist extends AsyncTask<Void,String ,Void>{

        /**
         * Fields of the task that reloads a list after a delete and puts the rows into the
         * existing adapter, so the ListView keeps its adapter and click handlers.
         */
        public String ql = "";
        public ProgressDialog pDialog;
        public ArrayList<ListCount> items;

        public update_Qlist(String qlist) {
            this.ql = qlist;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            pDialog = showPDialog("UPDATING LIST", "Updating list: "+ql);
            pDialog.setCancelable(false);

            // Makes ql current, as get_Qlist does, before the rows are read.
            list2load = ql;
        }

        @Override
        public Void	doInBackground(Void...params) {

            ArrayList<ListCount> itemsdb = new ArrayList<>();

            AdapterDBCount.DatabaseHelper DBHelper = new AdapterDBCount.DatabaseHelper(CountPhotosActivity.this);
            SQLiteDatabase db = DBHelper.getWritableDatabase();
            String columns [] = {"_id", "qlist", "name", "code", "quan", "img", "info", "fecha"};
            Cursor cursor = db.query("tabla_db", columns,
                    null,null,
                    null ,null,
                    null);

            if (cursor.moveToLast()) {
                do{
                    long id = Long.parseLong(cursor.getString(0));
                    String list = cursor.getString(1);
                    String name = cursor.getString(2);
                    String code = cursor.getString(3);
                    String quan = cursor.getString(4);
                    String path = cursor.getString(5);
                    String info = cursor.getString(6);
                    String fecha = cursor.getString(7);

                    // Same filter and reverse walk as get_Qlist, so the positions match what a
                    // fresh load would show.
                    if (ql.equalsIgnoreCase(list) || ql.equalsIgnoreCase("")) {
                        itemsdb.add(new ListCount(id, list, name, code, quan, path, info, fecha));
                    }

                }while (cursor.moveToPrevious());
            }

            cursor.close();
            DBHelper.close();

            items = itemsdb;

            return null;
        } //read db

        @Override
        public void onProgressUpdate(String... o){
            pDialog.setMessage("Getting:\n\t" + o[0]);
        }

        @Override
        public void onPostExecute(Void result) {

            pDialog.dismiss();
            // updateListCount needs the adapter field to be set; it is whenever this task starts
            // from a row's delete button, since rows only get handlers after a load or search has
            // built the adapter.
            updateListCount(ql, items);

        }
    }

    /**
     * Swaps the adapter's backing list for items and redraws; qlist is only logged. The adapter
     * must already exist, which holds after any non-empty load or search.
     */
    public void updateListCount(String qlist, ArrayList<ListCount> items){
        Log.i("updated", qlist);
        adapter.arrayList = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes each row whose list name equals qlist, ignoring case, with one borrarDato call per
     * row and a progress message naming its id, then shows the overview of list names. A row whose
     * comparison or delete throws is skipped, and the walk goes on.
     */
    public class del_Qlist extends AsyncTask<Void,String ,Void> {

        /**
         * Built with the context field, so the task has to be created after onCreate has set it.
         */
        public AdapterDBCount db = new AdapterDBCount(context);
        public ListView lv;
        public TextView title;
        public ProgressDialog pDialog;
        public String qlist;

        public del_Qlist(String qlist, ListView lv, TextView title) {
            this.qlist = qlist;
            this.lv = lv;
            this.title = title;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            pDialog = showPDialog("DELETING", "Deleting list: "+qlist);
            pDialog.setCancelable(false);

        }

        @Override
        public Void	doInBackground(Void...params) {

            db.abrir();

            Cursor c = db.obtenerTodosLosDatos();

            if (c.moveToFirst()) {
                do {
                    try {

                        if (c.getString(1).equalsIgnoreCase(qlist)){

                            long _id = Long.parseLong(c.getString(0));

                            db.borrarDato(_id);
                            // publishProgress runs onProgressUpdate on the UI thread, so the
                            // spinner text names each deleted id.
                            publishProgress("Deleting list: " + qlist + "\nItem: " + String.valueOf(_id));

                        }

                    } catch (Exception e) {e.printStackTrace();}
                }while(c.moveToNext());
            }

            c.close();
            db.DBHelper.close();

            return null;
        }

        @Override
        public void onProgressUpdate(String... o){
            pDialog.setMessage("Deleting:\n\t" + o[0]);
        }

        @Override
        public void onPostExecute(Void result) {
            pDialog.dismiss();
            help.setToast(qlist + " list deleted!");
            // Ends on the overview of lists, since the deleted list has nothing left to show.
            new getAll_Qlist(lv, title).execute();
        }
    }


/* ############## LIST ##############  */

    public class getAll_Qlist extends AsyncTask<Void,String ,Void>{

        /**
         * Fields of the task that collects one entry per distinct list name, with the id of the
         * first row found for it, and shows them through ListAdapterQList.
         */
        public AdapterDBCount db;
        public ProgressDialog pDialog;
        public ListView lv;
        public TextView title;
        public ArrayList<ListCount> listcount;

        public getAll_Qlist(ListView lv, TextView title) {
            this.lv = lv;
            db = new AdapterDBCount(context);
            this.title = title;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            pDialog = showPDialog("GETTING ALL LISTS", "Getting all lists...");
            pDialog.setCancelable(false);

        }

        @Override
        public Void	doInBackground(Void...params) {

            ArrayList<String> qlists = new ArrayList<>();
            // A fresh list on each run, so repeated taps on the show-all button don't stack
            // entries.
            listcount = new ArrayList<>();
            db.abrir();

            Cursor c = db.obtenerTodosLosDatos();

            if (c.moveToFirst()) {
                do {
                    // Names are kept in lower case, so names differing only in case appear once,
                    // under the first name found, as get_Qlist compares ignoring case.
                    if (!qlists.contains(c.getString(1).toLowerCase())) {
                        Long id_list = Long.parseLong(c.getString(0));
                        String list = c.getString(1);
                        // The two-argument ListCount carries just the row id and the list name.
                        listcount.add(new ListCount(id_list, list));
                        qlists.add(list.toLowerCase());

                        // The spinner text shows each new name as it is found.
                        publishProgress(list);
                    }
                }while(c.moveToNext());
            }

            c.close();
            db.DBHelper.close();

            return null;
        }

        @Override
        public void onProgressUpdate(String... o){
            pDialog.setMessage("Getting:\n\t" + o[0]);
        }

        @Override
        public void onPostExecute(Void result) {
            pDialog.dismiss();
            // ListAdapterQList also receives lv and title; this local adapter shadows the field,
            // which still holds the last item adapter.
            ListAdapterQList adapter = new ListAdapterQList(activity, listcount, lv, title);
            lv.setAdapter(adapter);

            // Tapping a name loads that list, and that load's setOnClickBasicLV then replaces this
            // handler with the item handlers.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView id_list = view.findViewById(R.id.id_list);
                    TextView name_list = view.findViewById(R.id.list);

                    String sid_list = id_list.getText().toString();
                    String sname_list = name_list.getText().toString();

                    // The name comes from the row's list text view, so the load filters by the
                    // text shown.
                    new get_Qlist(lv, sname_list, title).execute();

                }
            });

        }
    }


/* ############## NEW LIST ##############  */

    public void showDialogNewList() {


        // Asks for a list name and makes it current; no row is written, so a list exists in the
        // table only once an item is added to it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));

        LayoutInflater layoutinflater = getLayoutInflater();
        final View layout = layoutinflater.inflate(R.layout.dialog_add_qlist, null);

        builder.setView(layout);

        final EditText qlist = layout.findViewById(R.id.dialog_et);

        android.content.DialogInterface.OnClickListener button1 = new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // list2load is set before the check, so an empty entry leaves it empty while the
                // dialog reopens, until a name is given or CANCEL is pressed.
                list2load = qlist.getText().toString();

                if (!list2load.isEmpty()){
                    // The title shows the name as typed until get_Qlist sets it in upper case.
                    tv_tittle.setText(list2load);
                    loadList(list2load);
                } else {
                    showDialogNewList();
                }
            }
        };

        android.content.DialogInterface.OnClickListener button2 = new android.content.DialogInterface.OnClickListener() {
            // CANCEL only closes the dialog and leaves list2load as it is at that moment.
            public void onClick(DialogInterface dialog, int which) {}
        };

        builder.setPositiveButton("CREATE", button1);
        builder.setNegativeButton("CANCEL", button2);

        builder.create().show();

    }


/* ############## DIALOG ##############  */

    public ProgressDialog showPDialog(String tittle, String message) {
        // Builds and shows a spinner dialog over the activity at once; the callers make it
        // non-cancelable, and each task dismisses its own in onPostExecute.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setTitle(tittle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        return progressDialog;
    }

}
