/*
 * Gathers the helpers the screens share around one activity: string and boolean settings in the
 * default shared preferences, toasts, intents that open this app's screens, other apps, viewers
 * and mail, conversion of file and content Uris to file paths, Glide image loading, number or text
 * input for the name field, asset text reading and the fixed folder names for captures. Settings
 * use the application context, while anything that shows UI or starts an activity uses the
 * activity passed in.
 */
package garrozo.inventoryphotos.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import garrozo.inventoryphotos.CustomCameraActivity;

/**
 * Shared helpers of the screens: preferences, toasts, opening screens and other apps, file paths
 * and the base folders where photos and videos are saved.
 */
public class Help {
    public Activity activity;
    /**
     * The application context is used for preference reads and writes, and the activity is used
     * for UI and for starting activities.
     */
    public Context context;

    public Help(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public String getStringPref(String key) {
        // Missing keys give "", which callers can split or compare without a null check; for
        // example "".split(",") gives one empty entry that selectFolder filters out.
        return getStringPref(key, "");
    }

    public String getStringPref(String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }

    public void savePref(String key, String value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(key, value);
        // commit() writes synchronously, so a getStringPref right after returns the new value.
        edit.commit();
        Log.i("SAVE_PREF", key + ": " + value);
    }

    public void savePref(String key, boolean value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(key, value);
        edit.commit();
        Log.i("SAVE_PREF", key + ": " + value);
    }

    public void setToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void loadClass(Class<?> c) {
        activity.startActivity(new Intent(activity, c));
    }

    /**
     * mode is "photo" or "video"; CustomCameraActivity reads it from the "camera" extra.
     */
    public void openActivityCamera(String mode) {
        Intent intent = new Intent(activity, CustomCameraActivity.class);
        intent.putExtra("camera", mode);
        activity.startActivity(intent);
    }

    /**
     * Opens the installed app, else its store page.
     */
    public void openAPP(String packageName, String name) {
        // null when the package is not installed or has no launchable screen; either case falls
        // through to the store page.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            Log.i("OPEN_APP", name + " not installed, opening the store");
            try {
                // The market: scheme is handled by a store app; if none is installed,
                // ActivityNotFoundException sends the user to the same page on the web instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    public void openImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        activity.startActivity(intent);
    }

    public void openVideo(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        activity.startActivity(intent);
    }

    public void send(String[] to, String subject, String text) {
        // ACTION_SENDTO with a mailto: Uri narrows the handlers to mail apps; the recipients,
        // subject and body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "Send mail"));
    }

    /**
     * A file Uri gives its path; a content Uri gives the MediaStore file path, or else a copy of
     * its content in the cache folder.
     */
    public String getPath(Context context, Uri uri) {
        // Tries three routes in order: a file Uri gives its own path, a content Uri gives the
        // MediaStore DATA column, and failing that its bytes are copied into the cache folder. Any
        // other scheme, or a copy that fails, gives null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = null;
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // The provider may not return the DATA column, giving index -1; then path
                    // stays null and the copy route is used.
                    if (index >= 0) {
                        path = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // An empty DATA value counts as no path, the same as null.
            if (path != null && !path.equalsIgnoreCase("")) {
                return path;
            }
            File file = new File(context.getCacheDir(), uri.getLastPathSegment());
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
                return file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean newFileExist(Uri uri) {
        // Checks the Uri's path on the file system, so it only answers usefully for file Uris or
        // Uris that hold a plain path.
        return new File(uri.getPath()).exists();
    }

    /** Shows the image; a Uri without a scheme holds a plain file path (the saved watermark_path). */
    public void setImageIV(ImageView iv, Uri uri) {
        // Skipping both caches makes Glide read the file again each time, so an image rewritten
        // under the same path shows its new content.
        Glide.with(activity).load(uri.getScheme() == null ? new File(uri.toString()) : uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
    }

    /**
     * Sets the name field to number or text input from settings_default_keyboard; the button
     * shows the input a tap switches to.
     */
    public void setInputType(TextView btn, EditText et) {
        // Defaults to false, so text input with a "123" button is used until the setting is turned
        // on.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_default_keyboard", false)) {
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            btn.setText("ABC");
        } else {
            et.setInputType(InputType.TYPE_CLASS_TEXT);
            btn.setText("123");
        }
    }

    public String loadAssetTextAsString(String name) {
        try {
            InputStream in = activity.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The whole asset is buffered in memory and decoded as UTF-8; on a read error it logs
            // and returns "", so callers get an empty text rather than an exception.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("ReadAssets", "Error reading asset " + name);
            return "";
        }
    }

    public File getFolderStorage() {
        // The shared external storage root, to which the names from getFolderName are relative.
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Base folder under the storage root: 1 photos, 2 videos. It ends with a separator.
     */
    public String getFolderName(int type) {
        // Only 2 selects videos; 1 and every other value give the photo folder, for example 2
        // gives "DCIM/INVVIDEOS/".
        if (type == 2) {
            return "DCIM" + File.separator + "INVVIDEOS" + File.separator;
        }
        return "DCIM" + File.separator + "INVPHOTOS" + File.separator;
    }

    public String fullDateFormat() {
        // Date pattern text from settings, with "dd-MM-yyyy" when the setting was never saved.
        return getStringPref("settings_folder_date_type", "dd-MM-yyyy");
    }

    public void showMsgAtBeginApp() {
        setToast("INVENTORY PHOTOS: tap PHOTO or VIDEO to start");
    }
}
