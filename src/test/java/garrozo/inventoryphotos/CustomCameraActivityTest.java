package garrozo.inventoryphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import garrozo.inventoryphotos.helper.FileName;

@RunWith(RobolectricTestRunner.class)
public class CustomCameraActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ads_consent_answered", true).commit();
    }

    private CustomCameraActivity start(String mode) {
        Intent intent = new Intent(app, CustomCameraActivity.class).putExtra("camera", mode);
        CustomCameraActivity activity = Robolectric.buildActivity(CustomCameraActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 5: the keyboard button switches the name field between text and number input.
    @Test
    public void keyboardButtonSwitchesNameInput() {
        CustomCameraActivity activity = start("photo");
        assertEquals(InputType.TYPE_CLASS_TEXT, activity.et_name.getInputType());
        assertEquals("123", activity.tv_imput.getText().toString());
        activity.tv_imput.performClick();
        assertEquals(InputType.TYPE_CLASS_NUMBER, activity.et_name.getInputType());
        assertEquals("ABC", activity.tv_imput.getText().toString());
        activity.tv_imput.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, activity.et_name.getInputType());
        assertEquals("123", activity.tv_imput.getText().toString());
    }

    // Job 6: a folder made in settings is offered by the folder label and names the capture folder.
    @Test
    public void folderFromSettingsNamesCaptureFolder() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("folders", "Shelf A,Shelf B").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomCameraActivity activity = start("photo");

        activity.tv_folder.performClick();
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("DEFAULT", list.getAdapter().getItem(0));
        assertEquals("Shelf B", list.getAdapter().getItem(2));
        shadowOf(list).performItemClick(2);
        idle();
        assertEquals("Shelf B", activity.tv_folder.getText().toString());

        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/INVPHOTOS/Shelf B");
        activity.et_name.setText("box");
        assertEquals("box.jpg", activity.tv_finalfname.getText().toString());
        assertEquals("FOLDER: " + folder.getPath(), activity.tv_finalfoldername.getText().toString());

        activity.iv_img.performClick();
        idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(folder, "box.jpg").getPath(), out.getPath());
    }

    // FileName: the number is added above 0, .jpg for photos and .mp4 for videos, null without a name,
    // which ends the screen's search for a free number.
    @Test
    public void fileNameRules() {
        CustomCameraActivity activity = start("video");
        FileName fname = new FileName(activity);
        assertEquals("box.jpg", fname.getFileName("box", 1, 0));
        assertEquals("box_3.jpg", fname.getFileName("box", 1, 3));
        assertEquals("box_3.mp4", fname.getFileName("box", 2, 3));
        assertNull(fname.getFileName("", 1, 2));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_numbertoend", true).commit();
        assertNull(activity.getFileName(2));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_numbertoend", false).commit();
        activity.et_name.setText("box");
        activity.btn_plus.performClick();
        assertEquals("box_1.mp4", activity.tv_finalfname.getText().toString());
    }
}
