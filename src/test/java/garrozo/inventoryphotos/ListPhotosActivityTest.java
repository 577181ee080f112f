/*
 * Robolectric tests of the photo list, run against a database that setUp seeds with three records
 * and their empty files in one shelf folder. Rows are produced through the list adapter's getView,
 * so the checks read the text bound to each position rather than what is laid out on screen.
 * dates() joins each row's date with ";" so that an order check is a single string compare. One
 * test covers captions, opening a photo and deleting one, and the other covers the day filter and
 * its reload.
 */
package garrozo.inventoryphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import garrozo.inventoryphotos.adapter.AdapterDBHelper;

/** The photo list, with its captions, delete and day filter. */
@RunWith(RobolectricTestRunner.class)
public class ListPhotosActivityTest {

    /**
     * The seeded records point here, and their "fo" value is this path relative to the storage
     * root.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/INVPHOTOS/shelf");

    @Before
    public void setUp() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ads_consent_answered", true).commit();
        // createNewFile throws if the folder does not exist, so it is made first.
        folder.mkdirs();
        AdapterDBHelper helper = new AdapterDBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Inserted in the order a, b, c. The list shows c, b, a, which follows insertion order and
        // not the date text, since b's day is later than c's.
        insert(db, "a", "01-02-2024 10:00");
        insert(db, "b", "02-02-2024 09:00");
        insert(db, "c", "01-02-2024 18:30");
        // Closes this helper before the activity opens its own connection to the same database.
        helper.close();
    }

    /** A record as the capture screen writes it, with its photo file. */
    private void insert(SQLiteDatabase db, String name, String fecha) throws Exception {
        // The files stay empty because only their existence is checked after a delete.
        File img = new File(folder, name + ".jpg");
        img.createNewFile();
        JSONObject info = new JSONObject().put("ba", "code-" + name).put("fi", "/" + name + ".jpg")
                .put("fo", "/DCIM/INVPHOTOS/shelf").put("in", "note " + name);
        ContentValues v = new ContentValues();
        v.put("img", img.getPath());
        v.put("info", info.toString());
        v.put("fecha", fecha);
        db.insert("tabla_db", null, v);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView lv, int pos) {
        // A null convertView makes the adapter inflate and bind a fresh row for the position on
        // every call.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String dates(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(text(row(lv, i), R.id.list_fecha)).append(";");
        }
        return sb.toString();
    }

    @Test
    public void listsNewestFirstWithCaptionsAndDeletes() {
        ListPhotosActivity a = Robolectric.buildActivity(ListPhotosActivity.class).setup().get();
        assertEquals("01-02-2024 18:30;02-02-2024 09:00;01-02-2024 10:00;", dates(a.lv));
        // Labels and values sit on separate lines, with a blank line before INFORMATION. The
        // leading slash of "fi" is dropped in the caption, and trim removes surrounding
        // whitespace.
        String caption = text(row(a.lv, 0), R.id.list_info_html);
        assertEquals("BARCODE: \ncode-c\nIMG NAME: \nc.jpg\nFOLDER NAME: \n/DCIM/INVPHOTOS/shelf\n\nINFORMATION: \nnote c",
                caption.trim());

        // tapping the photo opens it in a viewer through the app's FileProvider
        row(a.lv, 0).findViewById(R.id.list_img).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file under external storage is exposed through the app's FileProvider under its
        // "external" root, with read permission granted to the viewer.
        assertEquals("content://garrozo.inventoryphotos.fileprovider/external/DCIM/INVPHOTOS/shelf/c.jpg",
                view.getData().toString());
        assertEquals("image/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Delete asks for confirmation first. After the positive button, the row, its file and its
        // database record are gone, while the other files stay.
        row(a.lv, 0).findViewById(R.id.delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("02-02-2024 09:00;01-02-2024 10:00;", dates(a.lv));
        assertFalse(new File(folder, "c.jpg").exists());
        assertTrue(new File(folder, "a.jpg").exists());
        AdapterDBHelper helper = new AdapterDBHelper(a);
        Cursor c = helper.getReadableDatabase().rawQuery("select * from tabla_db", null);
        assertEquals(2, c.getCount());
        c.close();
        helper.close();
    }

    @Test
    public void dayFilterKeepsOneDayAndReloadBringsAllBack() {
        ListPhotosActivity a = Robolectric.buildActivity(ListPhotosActivity.class).setup().get();
        a.iv_cal.performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView days = d.findViewById(R.id.dialog_lv);
        ListAdapter adapter = days.getAdapter();
        // Three records but only two distinct days, so the day list removes duplicates.
        assertEquals(2, adapter.getCount());
        assertEquals("01-02-2024", text(row(days, 0), R.id.list_date));
        assertEquals("02-02-2024", text(row(days, 1), R.id.list_date));
        // Choosing a day closes the dialog and keeps only that day's records, in the same order as
        // before.
        days.performItemClick(row(days, 0), 0, adapter.getItemId(0));
        idle();
        assertFalse(d.isShowing());
        assertEquals("01-02-2024 18:30;01-02-2024 10:00;", dates(a.lv));

        a.iv_cal.performClick();
        idle();
        // Reload brings back every record in the original order.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_reload).performClick();
        idle();
        assertEquals("01-02-2024 18:30;02-02-2024 09:00;01-02-2024 10:00;", dates(a.lv));
    }
}
