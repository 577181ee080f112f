/*
 * Binds photo entries to list rows and handles the actions on each row. For each row, getView
 * parses the entry's info as JSON and passes it to BCGetter.setInformation to build the HTML shown
 * in the info text. It also loads the photo file through Glide and wires three clicks: opening the
 * photo in a viewer, deleting it after confirmation, and showing a generated barcode image.
 * hash_info is shared by all rows and rewritten on each getView call, so the click handlers copy
 * the values they need into final locals.
 */
package garrozo.inventoryphotos.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.zxing.WriterException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import garrozo.inventoryphotos.R;
import garrozo.inventoryphotos.tools_barcode.BCGetter;

import org.json.JSONObject;

public class ListAdapterP extends BaseAdapter {
    public Activity activity;
    public LayoutInflater layoutInflater;
    public ArrayList<List> items;
    /**
     * Holds the parsed keys of the row most recently bound; it is valid only during the getView
     * call that filled it.
     */
    public HashMap hash_info;

    public ListAdapterP(Activity activity_, ArrayList<List> list) {
        activity = activity_;
        items = list;
        layoutInflater = LayoutInflater.from(activity.getApplicationContext());
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    /**
     * The row id is the entry's database _id, not its position.
     */
    public long getItemId(int i) {
        return this.items.get(i).id;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // On first use a row is inflated and its six views are cached in the tag; recycled rows
        // reuse the cached holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item, parent, false);
            holder = new ViewHolder();
            holder.idTe = convertView.findViewById(R.id.id_list);
            holder.info = convertView.findViewById(R.id.list_info_html);
            holder.date = convertView.findViewById(R.id.list_fecha);
            holder.image = convertView.findViewById(R.id.list_img);
            holder.btn_del = convertView.findViewById(R.id.delete);
            holder.btn_qr = convertView.findViewById(R.id.barcode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final List item = this.items.get(position);
        final BCGetter bcGetter = new BCGetter(activity);
        String info = item.info;
        Log.i("load_json", info);
        // A fresh map is built for each row. If the info is not valid JSON or lacks any of the
        // keys ba, fi, fo or in, every key, final_string included, falls back to an empty string.
        // An empty code later makes the barcode button show the no-barcode toast.
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            JSONObject json = new JSONObject(info);
            hashMap.put("ba", json.get("ba").toString());
            hashMap.put("fi", json.get("fi").toString());
            hashMap.put("fo", json.get("fo").toString());
            hashMap.put("in", json.get("in").toString());
            // setInformation receives the raw info string, not the parsed object, and its result
            // becomes the HTML for the info view.
            String final_string = bcGetter.setInformation(info);
            hashMap.put("final_string", final_string);
        } catch (Exception e) {
            e.printStackTrace();
            hashMap.put("ba", "");
            hashMap.put("fi", "");
            hashMap.put("fo", "");
            hashMap.put("in", "");
            hashMap.put("final_string", "");
        }
        hash_info = hashMap;
        Log.i("item", hash_info.get("ba").toString());
        holder.idTe.setText(String.valueOf(item.id));
        holder.info.setText(item.info);
        try {
            // A missing image file shows the gallery placeholder and clears the click handler that a
            // recycled row may still hold.
            final File f = new File(item.img);
            if (f.exists()) {
                // Reads only the image dimensions, for logging
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                // The height and width are only logged; Glide below does its own decoding for
                // display.
                Log.i("h-w", options.outHeight + " - " + options.outWidth);
                Glide.with(activity).load(f).into(holder.image);
                // Each bind replaces the click handler, so a recycled row opens the file of the
                // entry it now shows.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The viewer gets the photo through the app's FileProvider, with read
                        // access granted for it.
                        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", f), "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ListAdapterP.this.activity.startActivity(intent);
                    }
                });
            } else {
                Glide.with(activity).load(R.drawable.icon_gallery_0).into(holder.image);
                holder.image.setOnClickListener(null);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        TextView textView = holder.info;
        String finalString = this.hash_info.get("final_string").toString();
        // From API level 24 (N) the two-argument fromHtml with FROM_HTML_MODE_COMPACT is used; older
        // devices use the one-argument form.
        textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html
                .fromHtml(finalString, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(finalString));
        // Makes links inside the rendered HTML clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The code is captured per row, so the barcode button keeps this row's code even after
        // later binds rewrite hash_info.
        final String barcode = this.hash_info.get("ba").toString();
        holder.date.setText(item.fecha);
        // Delete flow: a confirmation dialog whose positive button removes the database row, then
        // the list entry, then the image file.
        holder.btn_del.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListAdapterP.this.activity);
                builder.setTitle("DELETE IMAGE");
                builder.setMessage("Do you want delete this Photo?");
                builder.setPositiveButton("DEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Context applicationContext = ListAdapterP.this.activity.getApplicationContext();
                        AdapterDBHelper adapterDBHelper = new AdapterDBHelper(applicationContext);
                        // Deletes the photo row by _id in the MiBD database through a short-lived
                        // helper that is closed right after.
                        adapterDBHelper.getWritableDatabase().delete("tabla_db", "_id=" + item.id, null);
                        adapterDBHelper.close();
                        // position is the one captured at bind time. Removing it and calling
                        // notifyDataSetChanged rebinds the visible rows with their new positions.
                        ListAdapterP.this.items.remove(position);
                        ListAdapterP.this.notifyDataSetChanged();
                        try {
                            File file = new File(item.img);
                            // The toast appears only when the file existed and was deleted; a
                            // missing file leaves no message.
                            if (file.exists() && file.delete()) {
                                Toast.makeText(ListAdapterP.this.activity, "Deleted: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        dialogInterface.dismiss();
                    }
                });

                builder.setNegativeButton("CAN", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        holder.btn_qr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.i("barcode0", barcode);
                // An empty code, as after a JSON parse failure, skips the dialog and falls through
                // to the toast below.
                if (barcode.length() > 0) {
                    // Shows the bitmap from BCGetter.getBarcode and the code text in a custom
                    // dialog layout themed with MyAlertDialogStyle.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ListAdapterP.this.activity, R.style.MyAlertDialogStyle));
                    LayoutInflater layoutInflater_ = activity.getLayoutInflater();
                    View dialogView = layoutInflater_.inflate(R.layout.dialog_custom_imageview, null);
                    builder.setView(dialogView);
                    ImageView imageView = dialogView.findViewById(R.id.custom_imageview);
                    TextView textView2 = dialogView.findViewById(R.id.custom_textview);
                    RequestManager requestManager = Glide.with(ListAdapterP.this.activity);
                    Bitmap bitmap = null;
                    // If the code cannot be encoded, the WriterException is logged and bitmap
                    // stays null, but the dialog still opens with the code text.
                    try {
                        bitmap = new BCGetter(ListAdapterP.this.activity).getBarcode(barcode);
                    } catch (WriterException e) {
                        e.printStackTrace();
                        Log.i("nobarcode", barcode);
                    }
                    requestManager.load(bitmap).into(imageView);
                    textView2.setText("CODE:\n\t" + barcode);
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                    // Returning here means only rows without a code reach the toast.
                    return;
                }
                Log.i("onclick", "else");
                Toast.makeText(ListAdapterP.this.activity, "No barcode or qrcode!", Toast.LENGTH_SHORT).show();
            }
        });

        return convertView;
    }

    /**
     * Holds the views of one row so getView can rebind it without looking them up again.
     */
    public static class ViewHolder {
        public ImageView btn_del;
        public ImageView btn_qr;
        public ImageView image;
        public TextView date;
        public TextView idTe;
        public TextView info;

        public ViewHolder() {
        }
    }
}
