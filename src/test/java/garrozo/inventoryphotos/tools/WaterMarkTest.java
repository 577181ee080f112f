/*
 * Checks that the watermark image chosen in the settings is stamped onto photos at the configured
 * position, size and transparency. setUp writes a 40x20 black PNG and stores its path and
 * transparency in the default shared preferences, where the app code reads them; prefs adds
 * position and size for each case. One test goes through CustomCameraActivity with a faked camera
 * result, and the other calls WaterMark.createPictureWatermark directly in a loop. Both re-read
 * the photo and compare it with the white original to find where pixels changed.
 */
package garrozo.inventoryphotos.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import garrozo.inventoryphotos.CustomCameraActivity;
import garrozo.inventoryphotos.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The classic watermark (tools.WaterMark) drawn onto a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterMarkTest {

    /**
     * The 40x20 mark image; its 2:1 shape makes each expected box half as high as it is wide.
     */
    private File mark;

    @Before
    public void setUp() throws Exception {
        // a 40x20 black watermark image, saved as the picked one
        mark = Pixels.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mark.png"),
                Pixels.solid(40, 20, Color.BLACK), Bitmap.CompressFormat.PNG);
        // commit writes synchronously, so these values are stored before any activity is built.
        // Transparency "100" is what produces the grey 155 checked in the second test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ads_consent_answered", true)
                .putString("watermark_path", mark.getPath())
                .putString("settings_watermark_transparency", "100")
                .commit();
        // Granted on the shadow application, so the activity's permission checks see both
        // permissions as already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Size is a percentage of the photo width and, like position, is stored as a string; commit
     * stores both before the stamping call that follows.
     */
    private void prefs(String pos, String size) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("watermark_pos", pos).putString("settings_watermark_size", size).commit();
    }

    @Test
    public void photoTakenWithWatermarkOnFinishGetsItAtTheSavedCorner() throws Exception {
        // Position 7 at 25% on a 400x300 photo gives a 100x50 mark, and 400-50-100=250 and
        // 300-50-50=200 give the box asserted at the end.
        prefs("7", "25");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings_watermark_onfinish", true).commit();
        CustomCameraActivity activity = Robolectric.buildActivity(CustomCameraActivity.class,
                new Intent().putExtra("camera", "photo")).setup().get();
        ((EditText) activity.findViewById(R.id.camera_name)).setText("box");
        // Clicking the image view launches the camera intent that is read just below; idling the
        // looper runs the posted work first.
        activity.findViewById(R.id.camera_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the camera app writes a white 400x300 photo to the file it was given
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The test writes the photo into the file the activity named in EXTRA_OUTPUT, which is
        // where the activity reads it back.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap white = Pixels.solid(400, 300, Color.WHITE);
        Pixels.write(photo, white, Bitmap.CompressFormat.JPEG);
        // Delivering RESULT_OK starts the stamping, which shows a progress dialog; once that
        // dialog hides, the file has been written.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        final Dialog progress = ShadowDialog.getLatestDialog();
        Pixels.idleUntil(() -> !progress.isShowing());
        // the stamped photo reaches the image view on the UI thread, so its layout runs
        ImageView iv = activity.findViewById(R.id.camera_img);
        Pixels.idleUntil(() -> !iv.isLayoutRequested());

        // 25% of the width: 100x50, 50 px from the bottom right corner
        Pixels.assertBox("bottom right", new Rect(250, 200, 350, 250), Pixels.changed(white, Pixels.read(photo)), 2);
    }

    @Test
    public void positionsAndSizePlaceTheWatermark() throws Exception {
        // A bare Activity is enough here, because WaterMark is called directly and reads its
        // settings from the shared preferences.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        Bitmap white = Pixels.solid(400, 300, Color.WHITE);
        // position, size %, expected box on a 400x300 photo (50 px from the edges)
        Object[][] cases = {
                {"1", "25", new Rect(50, 50, 150, 100)},
                {"2", "25", new Rect(150, 50, 250, 100)},
                {"3", "25", new Rect(250, 50, 350, 100)},
                {"4", "25", new Rect(150, 125, 250, 175)},
                {"5", "25", new Rect(50, 200, 150, 250)},
                {"6", "25", new Rect(150, 200, 250, 250)},
                {"7", "50", new Rect(150, 150, 350, 250)},
                {"", "10", new Rect(180, 140, 220, 160)}, // unset: centre; 10% is its own size
        };
        // Each case first rewrites the white photo, so a mark left by an earlier case never counts
        // as a change.
        for (Object[] c : cases) {
            prefs((String) c[0], (String) c[1]);
            Pixels.write(photo, white, Bitmap.CompressFormat.JPEG);
            // The photo is stamped in place at its own path, which is why it is read back from the
            // same file.
            new WaterMark(activity).createPictureWatermark(photo.getPath(), new ImageView(activity), mark.getPath());
            Bitmap after = Pixels.read(photo);
            // Worked cases: for "4","25", a centred 100x50 mark gives (400-100)/2=150 and
            // (300-50)/2=125. For "7","50", a 200x100 mark gives 400-50-200=150 and
            // 300-50-100=150.
            Pixels.assertBox("position " + c[0] + " size " + c[1], (Rect) c[2], Pixels.changed(white, after), 2);
            // transparency 100 is alpha 100 of 255: the black watermark shows as grey 155
            assertEquals(155, Color.red(after.getPixel(((Rect) c[2]).centerX(), ((Rect) c[2]).centerY())), 8);
        }
    }
}
