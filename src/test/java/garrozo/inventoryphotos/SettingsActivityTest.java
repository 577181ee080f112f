/*
 * Drives the settings screen under Robolectric and checks what each preference leaves behind:
 * saved preference strings, rows in the count database, the spreadsheet file in the downloads
 * folder, started intents and the dialogs shown. Each test starts from setUp, which stores the ads
 * consent flag before building the activity. A test triggers a preference through its click
 * listener and then runs the main looper so that posted work and dialogs settle. Background work
 * is awaited with waitFor, which sleeps and idles in turns until its condition holds. The dialog
 * helpers act on whichever dialog was created last.
 */
package garrozo.inventoryphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import garrozo.inventoryphotos.adapter.AdapterDBCount;
import garrozo.inventoryphotos.helper.Help;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;
    /**
     * The app's default preferences; the tests seed values here and read the screen's results back
     * through pref().
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the flag is already stored when the activity is
        // created on the next line.
        prefs.edit().putBoolean("ads_consent_answered", true).commit();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Calls the preference's listener directly, passing the same preference found by key; a key
     * with no preference or no listener throws NullPointerException. The idle afterwards lets any
     * dialog or posted work the listener started run.
     */
    private void click(String key) {
        activity.findPreference(key).getOnPreferenceClickListener().onPreferenceClick(activity.findPreference(key));
        idle();
    }

    /**
     * Robolectric's main looper holds posted tasks until told to run them; this runs the ones
     * queued now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 600 rounds of 50 ms, so about 30 seconds. Each round idles the looper so callbacks
     * that background threads post to the main thread can run. The final assert fails the test if
     * the condition is still false after the last round.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the most recently created dialog, which may be an older one if the last action
     * showed none.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Assumes the latest dialog is an appcompat AlertDialog; any other dialog type makes the cast
     * throw.
     */
    private static void positive() {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * An absent key reads as "", the same as a list that was cleared.
     */
    private String pref(String key) {
        return prefs.getString(key, "");
    }

    @Test
    public void foldersAreAddedRefusedAndDeleted() {
        click("settings_folder_create");
        Dialog folders = dialog();
        ListView lv = folders.findViewById(R.id.dialog_lv);
        EditText et = folders.findViewById(R.id.dialog_et_folder);
        Button save = folders.findViewById(R.id.dialog_save);
        for (String name : new String[]{"Box", "", "BOX", "Shelf"}) {
            folders.findViewById(R.id.dialog_create).performClick();
            et.setText(name);
            save.performClick();
        }
        assertEquals("Box,Shelf", pref("folders"));
        assertEquals(2, lv.getAdapter().getCount());

        // Row 0 is "Box"; the click asks for confirmation first, and confirming deletes it from
        // both the preference and the list.
        lv.performItemClick(null, 0, 0);
        idle();
        positive();
        assertEquals("Shelf", pref("folders"));
        assertEquals(1, lv.getAdapter().getCount());

        // Reset followed by the negative button must leave both the preference and the list
        // unchanged.
        folders.findViewById(R.id.dialog_reset).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Shelf", pref("folders"));
        assertEquals(1, lv.getAdapter().getCount());

        // Reset confirmed clears the preference to "" and empties the adapter.
        folders.findViewById(R.id.dialog_reset).performClick();
        idle();
        positive();
        assertEquals("", pref("folders"));
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void countIsExportedToXlsAndImportedBack() throws Exception {
        // abrir() returns the adapter itself, so the call can be chained onto the constructor.
        AdapterDBCount db = new AdapterDBCount(activity).abrir();
        // Two rows in different lists: an integer quantity with a 13-digit code, and a decimal
        // quantity with an 8-digit code, so the round trip checks both number forms.
        db.insertarDato("LISTA", "screw", "8412345678905", "12", "", "", "01-02-2024 10:00:00");
        db.insertarDato("LISTB", "nut", "12345670", "2.5", "", "", "02-02-2024 11:00:00");
        // Closes this connection before the export; db.abrir() reopens it further down for the
        // delete and the checks.
        db.DBHelper.close();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "INVPHOTOS");

        click("settings_export_count");
        // Waits for exactly one non-empty file in the export folder, so the folder must hold no
        // other file when the test starts.
        waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0);
        File xls = folder.listFiles()[0];
        // The name is INVCOUNT_, 8 digits, an underscore, 6 digits and .xls.
        assertTrue(xls.getName().matches("INVCOUNT_\\d{8}_\\d{6}\\.xls"));
        // A non-empty file can still be partly written; parsing fails until the workbook is
        // complete, so it is retried.
        waitFor(() -> {
            try (FileInputStream in = new FileInputStream(xls)) {
                return new HSSFWorkbook(in).getNumberOfSheets() == 1;
            } catch (Exception notYetWritten) {
                return false;
            }
        });

        try (FileInputStream in = new FileInputStream(xls); HSSFWorkbook wb = new HSSFWorkbook(in)) {
            for (Row r : wb.getSheet("tabla_db")) { // a spreadsheet program keeps typed digits as number cells
                for (Cell cell : r) {
                    // Row 0 is the header and is skipped. Cells that hold only digits and dots
                    // become numeric, e.g. "12" becomes 12.0 and "12345670" becomes 12345670.0.
                    // The asserts at the end therefore require the import to turn these back into
                    // "12" and "12345670" while keeping "2.5".
                    if (r.getRowNum() > 0 && cell.getStringCellValue().matches("[\\d.]+")) {
                        cell.setCellValue(Double.parseDouble(cell.getStringCellValue()));
                    }
                }
            }
            // Overwrites the same file; the workbook is already fully read into memory, so it is
            // safe to rewrite in place.
            try (FileOutputStream out = new FileOutputStream(xls)) {
                wb.write(out);
            }
        }
        db.abrir();
        // Empties the table so that, after the import, the only rows present are the imported
        // ones.
        db.db.delete("tabla_db", null, null);
        click("settings_import_count");
        // The import opens a file picker for a result; its result is then delivered with the
        // rewritten file's Uri.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xls)));
        waitFor(() -> db.obtenerTodosLosDatos().getCount() == 2);
        // Ordering by name puts "nut" before "screw".
        Cursor c = db.db.query("tabla_db", new String[]{"qlist", "name", "code", "quan", "fecha"}, null, null, null, null, "name");
        c.moveToFirst();
        assertEquals("LISTB|nut|12345670|2.5|02-02-2024 11:00:00", row(c));
        c.moveToNext();
        assertEquals("LISTA|screw|8412345678905|12|01-02-2024 10:00:00", row(c));
    }

    /**
     * Joins the five queried columns with "|" so that a whole row can be compared in one assert.
     */
    private static String row(Cursor c) {
        return c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4);
    }

    @Test
    public void folderPositionsChangeThePathAndCaptureUsesIt() {
        click("settings_folder_view");
        Dialog d = dialog();
        TextView tv = d.findViewById(R.id.dialog_tv_folder);
        ListView lv = d.findViewById(R.id.dialog_lv);
        Button add = d.findViewById(R.id.dialog_btn_addpos);
        // The path shown while no positions are chosen.
        String base = new File(Environment.getExternalStorageDirectory(), "DCIM/INVPHOTOS").getAbsolutePath();
        // Two-digit month, e.g. "03", matching the month folder in the built path.
        String month = new SimpleDateFormat("MM").format(new Date());
        assertEquals(base, tv.getText().toString());

        // Add shows the five available position choices in the list.
        add.performClick();
        assertEquals(5, lv.getAdapter().getCount());
        lv.performItemClick(null, 3, 3); // FOLDER SELECTED (6)
        add.performClick();
        lv.performItemClick(null, 0, 0); // FOLDER MONTH DATE (3)
        // Chosen positions are stored joined by "<>", in the order they were picked.
        assertEquals("6<>3", pref("folder_position"));
        assertEquals(base + "/folder_selected/" + month, tv.getText().toString());

        // The list now shows the chosen positions, so row 0 is the first one picked.
        lv.performItemClick(null, 0, 0); // removes 6
        assertEquals("3", pref("folder_position"));
        assertEquals(base + "/" + month, tv.getText().toString());

        add.performClick();
        // After add the choices are shown again, and this time the same choice sits at row 2
        // rather than row 3.
        lv.performItemClick(null, 2, 2); // FOLDER SELECTED (6) again, now after the month
        assertEquals("3<>6", pref("folder_position"));

        // The capture screen reads these two settings: folder positions turned on, and the
        // comma-separated folder names it offers.
        prefs.edit().putBoolean("settings_folder_position", true).putString("folders", "shelf,cold room").commit();
        // The permissions are granted up front, so the capture screen is built with both camera
        // and storage access already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class,
                new Intent(activity, CustomCameraActivity.class).putExtra("camera", "photo")).setup().get();
        // The typed name becomes the photo's file name, box.jpg.
        camera.et_name.setText("box");
        camera.iv_img.performClick();
        idle();
        // The photo's path is read from EXTRA_OUTPUT of the camera intent the capture screen
        // started.
        Uri out = shadowOf(camera).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No folder has been chosen on the capture screen yet, so the path is only the base, the
        // month and the file name.
        assertEquals(base + "/" + month + "/box.jpg", out.getPath());

        // the folder chosen in the capture screen's list names the next photo's folder
        camera.tv_folder.performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) dialog()).getListView().performItemClick(null, 2, 2);
        idle();
        camera.iv_img.performClick();
        idle();
        out = shadowOf(camera).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The month comes before the chosen folder, following the stored order "3<>6".
        assertEquals(base + "/" + month + "/cold room/box.jpg", out.getPath());
    }

    @Test
    public void createDbFillsThreeListsWithProgress() throws Exception {
        // No idle before the check: the task's progress messages could keep the looper busy until it ends.
        activity.findPreference("settings_create_db").getOnPreferenceClickListener().onPreferenceClick(null);
        // The progress dialog must be showing straight after the click, while the fill is still
        // running.
        Dialog progress = dialog();
        assertTrue(progress.isShowing());
        // The dialog closing marks the end of the fill.
        waitFor(() -> !progress.isShowing());
        AdapterDBCount db = new AdapterDBCount(activity).abrir();
        Cursor c = db.db.rawQuery("select qlist, count(*) from tabla_db group by qlist order by qlist", null);
        StringBuilder counts = new StringBuilder();
        while (c.moveToNext()) {
            counts.append(c.getString(0)).append('=').append(c.getInt(1)).append(' ');
        }
        // 100, 400 and 9500 rows, 10000 in total, and no rows in any other list.
        assertEquals("LIST1=100 LIST2=400 LIST3=9500 ", counts.toString());
    }

    @Test
    public void aboutContactAndLicenses() {
        click("settings_info_about");
        // The about dialog shows a web view loaded with the app's page.
        WebView about = dialog().findViewById(R.id.custom_webview);
        assertEquals("http://www.appmaker.example/apps/invphoto/index.html", shadowOf(about).getLastLoadedUrl());

        click("settings_info_contact");
        // Contact starts a chooser; the mail intent itself is carried in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@appmaker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click("settings_info_licenses");
        WebView licenses = dialog().findViewById(R.id.custom_webview);
        // The licenses text read from the app's assets.
        String text = new Help(activity).loadAssetTextAsString("app_licenses.txt").trim();
        // Checked non-empty because contains() with an empty string would always pass.
        assertFalse(text.isEmpty());
        assertTrue(shadowOf(licenses).getLastLoadDataWithBaseURL().data.contains(text));
    }

    @Test
    public void watermarkImagePositionAndRangeFields() throws Exception {
        // A 4x4 PNG in the cache directory serves as the picked watermark.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click("settings_watermark");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The saved value is the picked Uri's file path.
        assertEquals(image.getPath(), pref("watermark_path"));

        click("settings_watermark_possition");
        Dialog positions = dialog();
        // Picking a position button saves its number and closes the dialog.
        positions.findViewById(R.id.dialog_pos5_leftbotton).performClick();
        idle();
        assertEquals("5", pref("watermark_pos"));
        assertFalse(positions.isShowing());
        click("settings_watermark_possition");
        ImageView saved = dialog().findViewById(R.id.dialog_pos5_leftbotton);
        waitFor(() -> saved.getDrawable() != null); // Glide shows the saved image on the saved position

        // Both fields carry the same input rule. "0" is refused and leaves the field empty; "10"
        // followed by "0" gives "100", which is kept; "1" followed by "01" would give "101", which
        // is refused, so "1" stays.
        for (String key : new String[]{"settings_watermark_transparency", "settings_watermark_size"}) {
            EditText et = ((EditTextPreference) activity.findPreference(key)).getEditText();
            et.setText("0");
            assertEquals("", et.getText().toString());
            et.append("10");
            et.append("0");
            assertEquals("100", et.getText().toString());
            et.setText("1");
            et.append("01");
            assertEquals("1", et.getText().toString());
        }
    }

    // A picker closed without a choice saves and imports nothing
    @Test
    public void cancelledPickersChangeNothing() {
        // An existing path must survive a cancelled picker.
        prefs.edit().putString("watermark_path", "/old.png").commit();
        click("settings_watermark");
        // Delivers RESULT_CANCELED with null data, as when the picker is closed without a choice.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("/old.png", pref("watermark_path"));
        assertEquals("No watermark Saved!", ShadowToast.getTextOfLatestToast());

        click("settings_import_count");
        // A cancelled import picker only shows the toast; nothing is imported.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("No excel file loaded!", ShadowToast.getTextOfLatestToast());
    }
}
