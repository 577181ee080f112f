/*
 * Robolectric tests that drive the capture screen through its own views and its shadowed activity
 * results. Each test starts the screen with a "camera" extra, fills fields or commits preferences,
 * and clicks views. It then checks the capture intent the screen started, the output Uri in that
 * intent, the files on shared storage, the database row and the latest dialog. The helpers run the
 * main looper after each click so posted work and dialog callbacks complete. They also play the
 * camera's or scanner's part by writing a small JPEG to the requested Uri and feeding a result
 * back. Preferences committed partway through a test affect the actions that follow, as the
 * barcode placement case shows.
 */
package garrozo.inventoryphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import garrozo.inventoryphotos.adapter.AdapterDBHelper;
import garrozo.inventoryphotos.helper.FileName;

/** Photo and video capture, barcodes in capture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomCameraActivityTest {

    /**
     * Every expected path is built under this directory, so the string compares against
     * Uri.getPath() match exactly.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        // Marks the consent question as answered before any activity is built.
        prefs().edit().putBoolean("ads_consent_answered", true).commit();
        // Granted up front because each test expects the capture intent to be the next started
        // activity right after a click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs create, start and resume with the mode extra. "photo" leads to ACTION_IMAGE_CAPTURE
     * with request code 100, and "video" leads to ACTION_VIDEO_CAPTURE with 200, as the tests
     * assert.
     */
    private static CustomCameraActivity start(String mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CustomCameraActivity.class).putExtra("camera", mode);
        return Robolectric.buildActivity(CustomCameraActivity.class, i).setup().get();
    }

    /**
     * The main looper is paused under Robolectric, so clicks, dialog buttons and delivered results
     * only take effect once queued work is run here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Consumes the next recorded startActivityForResult, so a second call returns the following
     * intent, or null if there is none.
     */
    private static ShadowActivity.IntentForResult next(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static void writeJpeg(Uri uri) throws Exception {
        writeJpeg(uri, Color.BLACK);
    }

    /**
     * An 8x8 bitmap in one colour, saved as JPEG at quality 90. FileOutputStream throws if the
     * parent directory is missing, so the screen or the test must create the folders first.
     */
    private static void writeJpeg(Uri uri, int color) throws Exception {
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        FileOutputStream out = new FileOutputStream(uri.getPath());
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Fails unless the click starts the scanner with IntentIntegrator.REQUEST_CODE. It then
     * answers RESULT_OK with the scanned text and a CODE_128 format, as the scanner would.
     */
    private static void scan(Activity a, View button, String code) {
        click(button);
        ShadowActivity.IntentForResult scan = next(a);
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        Intent data = new Intent().putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128");
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, data);
        idle();
    }

    /**
     * which is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; the cast
     * fails if the latest dialog is not an androidx AlertDialog.
     */
    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void photoGoesToTheSettingsFolderAndIsRecordedInMiBD() throws Exception {
        // Turns on the dated subfolder and the database record, and offers two folders to choose
        // from.
        prefs().edit().putBoolean("settings_folder_date", true).putBoolean("settings_database_on", true)
                .putString("folders", "shelf,store").commit();
        CustomCameraActivity a = start("photo");
        click(a.tv_folder);
        android.widget.ListView folders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 is the entry that the expected path shows to be "store".
        folders.performItemClick(null, 2, 2);
        idle();
        a.et_name.setText("box");
        a.et_number.setText("3");
        a.et_qrcode.setText("ABC");
        click(a.tv_info);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) info.findViewById(R.id.dialog_et)).setText("left wall");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The name "box" and the number 3 join as box_3.jpg.
        assertEquals("box_3.jpg", a.tv_finalfname.getText().toString());

        click(a.iv_img);
        ShadowActivity.IntentForResult cam = next(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        assertEquals(100, cam.requestCode);
        // Today's folder name uses dd-MM-yyyy, for example 05-03-2024, under the chosen folder.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        File expected = new File(root, "DCIM/INVPHOTOS/store/" + today + "/box_3.jpg");
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(expected.getPath(), out.getPath());
        // The camera result carries no data Intent, so the screen has to rely on the file it asked
        // the camera to write.
        writeJpeg(out);
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        idle();

        assertTrue(expected.exists());
        assertEquals(View.VISIBLE, a.layout_watch.getVisibility());
        AdapterDBHelper db = new AdapterDBHelper(a);
        // info holds JSON: "ba" is the barcode, "fi" the file name with a leading slash, "fo" the
        // folder relative to the storage root, and "in" the typed note. fecha holds the day plus
        // HH:mm.
        Cursor c = db.getReadableDatabase().rawQuery("select img, info, fecha from tabla_db", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(expected.getPath(), c.getString(0));
        JSONObject json = new JSONObject(c.getString(1));
        assertEquals("ABC", json.getString("ba"));
        assertEquals("/box_3.jpg", json.getString("fi"));
        assertEquals("/DCIM/INVPHOTOS/store/" + today, json.getString("fo"));
        assertEquals("left wall", json.getString("in"));
        // Passing the value as the message shows the actual date text if the pattern fails.
        assertTrue(c.getString(2), c.getString(2).matches(today + " \\d\\d:\\d\\d"));
        c.close();
        db.close();
    }

    @Test
    public void existingFileAsksToOverwriteNumberOnOrCancel() throws Exception {
        CustomCameraActivity a = start("photo");
        a.et_name.setText("box");
        a.et_number.setText("3");
        // The database preference stays off and no date folder is set, so the screen targets
        // DCIM/INVPHOTOS directly, where this file already exists.
        File box3 = new File(root, "DCIM/INVPHOTOS/box_3.jpg");
        box3.getParentFile().mkdirs();
        writeJpeg(Uri.fromFile(box3));

        // An existing target makes the click show a choice dialog instead of starting the camera.
        click(a.iv_img);
        assertNull(next(a));
        // Cancel leaves the dialog without starting any capture.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(next(a));

        // OVERWRITE twice: the camera writes a red, then a blue photo, and the screen shows each
        ShadowActivity.IntentForResult cam;
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            click(a.tv_take_new);
            click(a.iv_img);
            dialogButton(DialogInterface.BUTTON_POSITIVE);
            cam = next(a);
            assertEquals(100, cam.requestCode);
            // Overwrite keeps the same path, so the camera writes over box_3.jpg.
            assertEquals(box3.getPath(), ((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            writeJpeg(Uri.fromFile(box3), color);
            // Image loading finishes off the main thread, so the loop polls for a new
            // BitmapDrawable for up to 100 × 50 ms = 5 s.
            Drawable placeholder = a.iv_img.getDrawable();
            shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
            for (int i = 0; i < 100 && (a.iv_img.getDrawable() == placeholder
                    || !(a.iv_img.getDrawable() instanceof BitmapDrawable)); i++) {
                Thread.sleep(50);
                idle();
            }
            Bitmap shown = ((BitmapDrawable) a.iv_img.getDrawable()).getBitmap();
            int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            // JPEG compression shifts the colours slightly, so each channel may differ by up to
            // 16.
            assertEquals(Color.red(color), Color.red(pixel), 16);
            assertEquals(Color.blue(color), Color.blue(pixel), 16);
        }

        click(a.iv_img);
        // The neutral choice moves to the next free number, 3 → box_4.jpg, and stores
        // settings_numbertoend as true.
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        cam = next(a);
        assertEquals(new File(root, "DCIM/INVPHOTOS/box_4.jpg").getPath(),
                ((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(prefs().getBoolean("settings_numbertoend", false));
    }

    @Test
    public void videoGoesToTheVideoFolderAsMp4() throws Exception {
        CustomCameraActivity a = start("video");
        a.et_name.setText("clip");
        click(a.iv_img);
        ShadowActivity.IntentForResult cam = next(a);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cam.intent.getAction());
        assertEquals(200, cam.requestCode);
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(root, "DCIM/INVVIDEOS/clip.mp4").getPath(), out.getPath());
        // The content does not matter here; the test only needs the file to exist at the mp4 path.
        writeJpeg(out);
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(new File(out.getPath()).exists());
        assertEquals(View.VISIBLE, a.layout_watch.getVisibility());
        assertEquals("clip.mp4", a.tv_finalfname.getText().toString());
        // The label prefixes the absolute video folder path with "FOLDER: ".
        assertEquals("FOLDER: " + new File(root, "DCIM/INVVIDEOS").getPath(), a.tv_finalfoldername.getText().toString());
    }

    @Test
    public void scansPlaceTheCodePerSettingsAndFillTheTemporaryFolder() throws Exception {
        CustomCameraActivity a = start("photo");
        a.et_name.setText("red-box");
        a.et_number.setText("3");
        // With settings_barcode_toend off, the code goes before the name with a hyphen: "111" +
        // "red-box" → "111-red-box".
        scan(a, a.iv_barcode, "111");
        assertEquals("111-red-box", a.et_name.getText().toString());
        // the scan clears the number, and the number used goes back to 0 with it
        assertEquals("", a.et_number.getText().toString());
        assertEquals(0, a.file_num);
        // A new scan replaces the earlier code instead of stacking it, giving "222-red-box" and
        // not "222-111-red-box".
        scan(a, a.iv_barcode, "222");
        assertEquals("222-red-box", a.et_name.getText().toString());
        assertEquals("222", a.et_qrcode.getText().toString());

        // Read at the next scan, so from here on the code goes after the name.
        prefs().edit().putBoolean("settings_barcode_toend", true).commit();
        a.et_name.setText("box");
        scan(a, a.iv_barcode, "333");
        assertEquals("box-333", a.et_name.getText().toString());
        scan(a, a.iv_barcode, "444");
        assertEquals("box-444", a.et_name.getText().toString());

        // The temporary-folder scan fills only the folder field. The next capture then lands in
        // DCIM/INVPHOTOS/B7 with no number, because the number was cleared earlier.
        scan(a, a.iv_barcode_temp, "B7");
        assertEquals("B7", a.et_temp_folder.getText().toString());
        assertEquals("box-444", a.et_name.getText().toString());
        click(a.iv_img);
        Uri out = next(a).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(root, "DCIM/INVPHOTOS/B7/box-444.jpg").getPath(), out.getPath());
    }

    @Test
    public void infoButtonShowsTheCodeAsAnImage() throws Exception {
        CustomCameraActivity a = start("photo");
        // Eight digits, which the comment below treats as EAN-8.
        a.et_qrcode.setText("12345670");
        click(a.iv_barcode_info);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ImageView iv = d.findViewById(R.id.custom_imageview);
        // The code image loads off the main thread, so the test polls for up to 5 s.
        for (int i = 0; i < 100 && iv.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(iv.getDrawable());
        Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // EAN-8 is drawn 600x200 (Glide scales it to the view): three times wider than high
        assertEquals(3.0, bm.getWidth() / (double) bm.getHeight(), 0.05);
    }

    // The keyboard button switches the name field between text and number input.
    @Test
    public void keyboardButtonSwitchesNameInput() {
        CustomCameraActivity a = start("photo");
        // The button label names the mode a tap switches to: "123" while the field takes text, and
        // "ABC" while it takes numbers.
        assertEquals(InputType.TYPE_CLASS_TEXT, a.et_name.getInputType());
        assertEquals("123", a.tv_imput.getText().toString());
        click(a.tv_imput);
        assertEquals(InputType.TYPE_CLASS_NUMBER, a.et_name.getInputType());
        assertEquals("ABC", a.tv_imput.getText().toString());
        click(a.tv_imput);
        assertEquals(InputType.TYPE_CLASS_TEXT, a.et_name.getInputType());
        assertEquals("123", a.tv_imput.getText().toString());
    }

    // FileName: the number is added above 0, .jpg for photos and .mp4 for videos, null without a name,
    // which ends the screen's search for a free number.
    @Test
    public void fileNameRules() {
        CustomCameraActivity a = start("video");
        // The second argument picks the extension (1 → .jpg, 2 → .mp4). A number of 0 adds no
        // suffix, while 3 adds "_3".
        FileName fname = new FileName(a);
        assertEquals("box.jpg", fname.getFileName("box", 1, 0));
        assertEquals("box_3.mp4", fname.getFileName("box", 2, 3));
        assertNull(fname.getFileName("", 1, 2));

        // With the number set to go at the end and the name still empty, the screen's own
        // getFileName returns null.
        prefs().edit().putBoolean("settings_numbertoend", true).commit();
        assertNull(a.getFileName(2));
        prefs().edit().putBoolean("settings_numbertoend", false).commit();
        a.et_name.setText("box");
        // The plus button raises the number from 0 to 1 and refreshes the final name. The screen
        // is in video mode, so the result is box_1.mp4.
        click(a.btn_plus);
        assertEquals("box_1.mp4", a.tv_finalfname.getText().toString());
    }
}
