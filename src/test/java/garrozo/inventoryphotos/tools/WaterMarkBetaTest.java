/*
 * Exercises the stamp watermark in two places: on the capture screen, where stored WTM_* settings
 * decide what is stamped onto a saved photo, and in the designer screen, which previews a stamp
 * and saves those settings. The capture test feeds a scanned code and a written white photo
 * through activity results, then stamps it repeatedly. Each change is detected by waiting until
 * the file's bytes differ, and the changed pixel box is compared with where the stamp should land.
 * The designer tests drive its widgets and read the preview bitmap and the saved preferences.
 */
package garrozo.inventoryphotos.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import garrozo.inventoryphotos.CustomCameraActivity;
import garrozo.inventoryphotos.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stamp watermark, its designer screen (tools.WaterMarkBetaSelector) and the capture screen using it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterMarkBetaTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("ads_consent_answered", true).commit();
        // Granted before each test, so the capture screen is built with camera and storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void textImageQrAndBarcodeStampsChangeThePhotoAtTheirPositions() throws Exception {
        // An 80x40 red PNG serves as the image stamp.
        File mark = Pixels.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mark.png"),
                Pixels.solid(80, 40, Color.RED), Bitmap.CompressFormat.PNG);
        // Stored before the capture screen is built.
        prefs.edit().putBoolean("settings_watermark_beta_on", true).putString("watermark_path", mark.getPath())
                .putInt("WTM_ALPHA", 255).putInt("WTM_ROTATION", 0).putInt("WTM_IMG_SIZE", 1)
                .putString("WTM_TEXT", "STAMP").putInt("WTM_TEXT_COLOR", Color.BLACK).putInt("WTM_TEXT_COLOR_BG", 0)
                .putInt("WTM_TEXT_FONT", 1).putInt("WTM_TEXT_SIZE", 30).commit();
        CustomCameraActivity activity = Robolectric.buildActivity(CustomCameraActivity.class,
                new Intent().putExtra("camera", "photo")).setup().get();
        ((EditText) activity.findViewById(R.id.camera_name)).setText("box");

        // the scanner app reads an EAN-8 code, the barcode stamp's text
        activity.findViewById(R.id.camera_barcode).performClick();
        // The barcode button starts the scanner for a result; a reply in the scanner's own extras
        // is delivered to it.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "12345670").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_8"));

        // the camera app writes a white 1600x1200 photo
        activity.findViewById(R.id.camera_img).performClick();
        // Runs the work the image click posted, so that the camera intent has been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The path the capture screen asked the camera to write to.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Pixels.write(photo, Pixels.solid(1600, 1200, Color.WHITE), Bitmap.CompressFormat.JPEG);
        // An empty result intent: the photo is already at the requested path.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // WTM_SELECTED (0 text, 1 image, 2 QR code, 3 barcode), WTM_POSITION, where the stamp lands
        Object[][] cases = {
                {0, 0, new Rect(0, 0, 400, 150)},                  // text, top left
                {1, 2, new Rect(1520, 0, 1600, 40)},               // 80x40 image, top right
                {2, 6, new Rect(0, 1075, 125, 1200)},              // QR code of the settings' URL, bottom left
                {3, 8, new Rect(1000, 1000, 1600, 1200)},          // 600x200 EAN-8, bottom right
        };
        for (Object[] c : cases) {
            prefs.edit().putInt("WTM_SELECTED", (Integer) c[0]).putInt("WTM_POSITION", (Integer) c[1]).commit();
            // The file's bytes before stamping, so that the rewrite can be detected.
            final byte[] before = Files.readAllBytes(photo.toPath());
            Bitmap old = Pixels.read(photo);
            activity.findViewById(R.id.camera_addwatermark).performClick();
            // Waits up to 10 seconds for the file's bytes to change, i.e. for the stamped photo to
            // be written.
            Pixels.idleUntil(() -> !Arrays.equals(before, Files.readAllBytes(photo.toPath())));
            Rect box = Pixels.changed(old, Pixels.read(photo));
            assertFalse("stamp " + c[0], box.isEmpty());
            // Containment rather than equality, because JPEG compression blurs edges. For example,
            // the 80x40 image at top right must lie within x 1520 to 1600, where 1600 - 80 = 1520.
            assertTrue("stamp " + c[0] + " at " + box, ((Rect) c[2]).contains(box));
        }

        // a watermark file that is no readable image gives the bundled logo, here in the centre
        Files.write(mark.toPath(), "not an image".getBytes());
        // WTM_SELECTED 1 picks the image stamp, whose file now fails to decode.
        prefs.edit().putInt("WTM_SELECTED", 1).putInt("WTM_POSITION", 4).commit();
        final byte[] before = Files.readAllBytes(photo.toPath());
        Bitmap old = Pixels.read(photo);
        activity.findViewById(R.id.camera_addwatermark).performClick();
        Pixels.idleUntil(() -> !Arrays.equals(before, Files.readAllBytes(photo.toPath())));
        // (800, 600) is the centre of the 1600x1200 photo.
        assertTrue(Pixels.changed(old, Pixels.read(photo)).contains(800, 600));
    }

    @Test
    public void designerPreviewsTheStampAndSavesItsSettings() throws Exception {
        // The designer starts from the preferences this test has not set.
        WaterMarkBetaSelector designer = Robolectric.buildActivity(WaterMarkBetaSelector.class).setup().get();
        designer.mRadioButton_qrcode.performClick();
        designer.mRubberStampPosition.setSelection(6);
        designer.mAlphaSeekBar.setProgress(200);
        designer.mImgSizeSeekBar.setProgress(1);
        // Waits for the first preview to appear.
        Pixels.idleUntil(() -> designer.mImageView.getDrawable() instanceof BitmapDrawable);
        // The preview object before Generate; a new object shows that the preview was redrawn.
        final Drawable shown = designer.mImageView.getDrawable();
        designer.mGenerateButton.performClick();
        // Waits until the view holds a different drawable object.
        Pixels.idleUntil(() -> designer.mImageView.getDrawable() != shown);

        // the preview is the 200x120 sample photo with a 125x125 QR code at its bottom left
        Bitmap preview = ((BitmapDrawable) designer.mImageView.getDrawable()).getBitmap();
        // The QR code is 125 high but the sample is only 120, so the changed box spans the full
        // height.
        assertEquals(new Rect(0, 0, 125, 120), Pixels.changed(designer.mBaseBitmap, preview));
        // Generate also saves the choices made in the designer.
        assertEquals(2, prefs.getInt("WTM_SELECTED", -1));
        assertEquals(6, prefs.getInt("WTM_POSITION", -1));
        assertEquals(200, prefs.getInt("WTM_ALPHA", -1));
        assertEquals(1, prefs.getInt("WTM_IMG_SIZE", -1));
        assertEquals(1, prefs.getInt("WTM_TEXT_IMAGE", -1));
    }

    @Test
    public void textColourChosenInThePickerColoursTheTextStamp() throws Exception {
        WaterMarkBetaSelector designer = Robolectric.buildActivity(WaterMarkBetaSelector.class).setup().get();
        designer.mRubberStampText.setText("HELLO");
        designer.mTextFonts.setSelection(2);
        // A touch down at (1, 1) on the colour field opens the colour picker.
        designer.mTextColor.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker is the designer's own ColorPicker instance.
        assertSame(designer.mColorPicker, picker);
        assertTrue(picker.isShowing());
        ColorPicker colours = (ColorPicker) picker;
        // Red 0 and blue 255; the assert below expects Color.BLUE, so green must end at 0.
        colours.redSeekBar.setProgress(0);
        colours.blueSeekBar.setProgress(255);
        colours.okColorButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK closes the picker.
        assertFalse(picker.isShowing());

        final Drawable shown = designer.mImageView.getDrawable();
        designer.mGenerateButton.performClick();
        // Also requires a BitmapDrawable, since the preview is read as a bitmap just below.
        Pixels.idleUntil(() -> designer.mImageView.getDrawable() != shown && designer.mImageView.getDrawable() instanceof BitmapDrawable);
        Bitmap preview = ((BitmapDrawable) designer.mImageView.getDrawable()).getBitmap();
        assertEquals(Color.BLUE, prefs.getInt("WTM_TEXT_COLOR", 0));
        assertEquals("HELLO", prefs.getString("WTM_TEXT", ""));
        assertEquals(2, prefs.getInt("WTM_TEXT_FONT", -1));
        // blue text in the preview
        boolean blue = false;
        // Stops at the first exactly blue pixel; anti-aliased edges blend colours, but solid glyph
        // interiors keep the exact colour.
        for (int y = 0; y < preview.getHeight() && !blue; y++)
            for (int x = 0; x < preview.getWidth() && !blue; x++)
                blue = preview.getPixel(x, y) == Color.BLUE;
        assertTrue(blue);

        // the designer opened again keeps the saved colour, on its swatch and not as a number
        WaterMarkBetaSelector again = Robolectric.buildActivity(WaterMarkBetaSelector.class).setup().get();
        assertEquals(Color.BLUE, prefs.getInt("WTM_TEXT_COLOR", 0));
        // The colour is not written into the field as text.
        assertEquals("", again.mTextColor.getText().toString());
        // Index 2 of getCompoundDrawables() is the right-hand drawable, the swatch that shows the
        // saved colour.
        assertEquals(Color.BLUE, ((GradientDrawable) again.mTextColor.getCompoundDrawables()[2]).getColor().getDefaultColor());
    }
}
