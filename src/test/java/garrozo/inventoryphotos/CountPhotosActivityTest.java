/*
 * Robolectric tests that drive CountPhotosActivity through its real dialogs, list view and
 * database. Rows are seeded and read back through AdapterDBCount, background tasks are run inline,
 * and the main looper is idled after each click. Scanner results are faked by answering the
 * started scan request. Each test checks both what the list shows and what the database holds.
 */
package garrozo.inventoryphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garrozo.inventoryphotos.adapter.AdapterDBCount;

@RunWith(RobolectricTestRunner.class)
public class CountPhotosActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Marks ad consent as answered so ADSConsentHelper returns early; otherwise its privacy
        // dialog would be the newest showing dialog, and dialog() would pick it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ads_consent_answered", true).commit();
        // Runs AsyncTask work on the calling thread, so after idle() the database work and its
        // result callbacks have both finished.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, such as posted UI updates and dialog
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CountPhotosActivity start() {
        // setup() runs create, start and resume; idle() then lets any work the activity queued on
        // start complete.
        CountPhotosActivity activity = Robolectric.buildActivity(CountPhotosActivity.class).setup().get();
        idle();
        return activity;
    }

    private void seed(String... rows) {
        AdapterDBCount db = new AdapterDBCount(app).abrir();
        // Arguments come in threes (list, name, code); for example seed("Shop", "Soap", "111")
        // inserts one row with quantity "1", empty extra fields and a fixed date.
        for (int i = 0; i < rows.length; i += 3) {
            db.insertarDato(rows[i], rows[i + 1], rows[i + 2], "1", "", "", "01-01-2024 10:00");
        }
        // Closes the helper so the activity opens its own connection and sees the committed rows.
        db.DBHelper.close();
    }

    /** All rows of MiBD_C as list/name/code. */
    private List<String> stored() {
        AdapterDBCount db = new AdapterDBCount(app).abrir();
        android.database.Cursor c = db.obtenerTodosLosDatos();
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3));
        db.DBHelper.close();
        return rows;
    }

    /** The texts the list shows, row by row: name/code for items, the list name for lists. */
    private static List<String> shown(CountPhotosActivity a) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = a.lv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is freshly inflated with no recycled view, so the texts read come straight
            // from the adapter's data.
            View v = adapter.getView(i, null, a.lv);
            TextView name = v.findViewById(R.id.list_name);
            // Item rows have list_name and list_code; rows of the list-of-lists adapter lack
            // list_name and show the list text instead.
            rows.add(name != null ? name.getText() + "/" + ((TextView) v.findViewById(R.id.list_code)).getText()
                    : ((TextView) v.findViewById(R.id.list)).getText().toString());
        }
        return rows;
    }

    private static View row(CountPhotosActivity a, int i) {
        // Lays the list view's children out so getChildAt returns a real row view, which the long
        // press and the list_del button need.
        shadowOf(a.lv).populateItems();
        return a.lv.getChildAt(i);
    }

    private static AlertDialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest, because dismissed dialogs stay in the shown list; isShowing
        // skips those.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) return (AlertDialog) dialogs.get(i);
        }
        throw new AssertionError("no dialog");
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void press(int which) {
        // which is a DialogInterface.BUTTON_* constant, for example BUTTON_POSITIVE to confirm.
        dialog().getButton(which).performClick();
        idle();
    }

    private static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** Plays the scanner: answers the scan the activity started with the code. */
    private static void scan(Activity a, String code) {
        // Takes the startActivityForResult the scan button made, and checks it is the zxing scan
        // request, so the test fails if no scan was started.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
        // Delivers the result the scanner app would return: RESULT_OK with the code and a format
        // in the zxing result extras.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128"));
        idle();
    }

    // First start asks for a list; an item added with a scanned code shows in it.
    @Test
    public void makeListAndAddScannedItem() {
        // With an empty database the activity opens asking for a list name, and that dialog is the
        // one typed into here.
        CountPhotosActivity activity = start();
        type(R.id.dialog_et, "Shop");
        press(DialogInterface.BUTTON_POSITIVE);
        // The title shows the list name upper-cased, while stored() below expects it saved as
        // typed ("Shop").
        assertEquals("SHOP", activity.tv_tittle.getText().toString());

        click(activity.iv_add_item);
        click(dialog().findViewById(R.id.dialog_iv_code));
        scan(activity, "4006381333931");
        // The scanned code lands in the add dialog's code field before the dialog is confirmed.
        assertEquals("4006381333931", ((EditText) dialog().findViewById(R.id.dialog_et_code)).getText().toString());
        type(R.id.dialog_et_name, "Soap");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Soap/4006381333931"), shown(activity));
        assertEquals(Arrays.asList("Shop/Soap/4006381333931"), stored());

        click(activity.iv_add_list);
        type(R.id.dialog_et, "Store");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("STORE", activity.tv_tittle.getText().toString());
        // A newly created list switches the screen to it, and it shows no items.
        assertEquals(Arrays.asList(), shown(activity));
    }

    // A scan fills the name from an earlier item; edit by tap and by long press; delete one row.
    @Test
    public void scanFillsNameEditAndDeleteRows() {
        seed("Store", "Bread", "ab333", "Shop", "Soap", "111", "Shop", "Milk", "222");
        CountPhotosActivity activity = start();
        // Opens on the list of the last seeded row ("Shop"), newest item first; the Store row is
        // not shown.
        assertEquals(Arrays.asList("Milk/222", "Soap/111"), shown(activity));

        click(activity.iv_add_item);
        type(R.id.dialog_et_name, "typed");
        click(dialog().findViewById(R.id.dialog_iv_code));
        // "999" matches no earlier item, so the name typed before the scan is kept.
        scan(activity, "999");
        assertEquals("typed", ((EditText) dialog().findViewById(R.id.dialog_et_name)).getText().toString());
        click(dialog().findViewById(R.id.dialog_iv_code));
        scan(activity, "AB333");
        // "AB333" finds "ab333" from the Store list, so the lookup ignores case and searches all
        // lists.
        assertEquals("Bread", ((EditText) dialog().findViewById(R.id.dialog_et_name)).getText().toString());
        // Cancels the add dialog, so neither scan adds a row.
        press(DialogInterface.BUTTON_NEGATIVE);

        // Position 1 is Soap; the tap opens a chooser whose CLOSE button only dismisses it.
        shadowOf(activity.lv).performItemClick(1);
        idle();
        AlertDialog chooser = dialog();
        Button close = chooser.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("CLOSE", close.getText().toString());
        click(close);
        assertFalse(chooser.isShowing());

        shadowOf(activity.lv).performItemClick(1);
        idle();
        click(dialog().findViewById(R.id.dialog_btn_edit));
        assertEquals("Soap", ((EditText) dialog().findViewById(R.id.dialog_et_name)).getText().toString());
        type(R.id.dialog_et_name, "Soap XL");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Milk/222", "Soap XL/111"), shown(activity));

        // The listener is called directly with the laid-out first row (Milk) at position 0, and
        // opens the item's edit dialog.
        activity.lv.getOnItemLongClickListener().onItemLongClick(activity.lv, row(activity, 0), 0, 0);
        idle();
        type(R.id.dialog_et_code, "223");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Milk/223", "Soap XL/111"), shown(activity));
        // Both edits change rows in place, and the Store row is untouched.
        assertEquals(Arrays.asList("Store/Bread/ab333", "Shop/Soap XL/111", "Shop/Milk/223"), stored());

        shadowOf(activity.lv).performItemClick(0);
        idle();
        click(dialog().findViewById(R.id.dialog_btn_del));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Soap XL/111"), shown(activity));
        // Deleting Milk removes only that database row.
        assertEquals(Arrays.asList("Store/Bread/ab333", "Shop/Soap XL/111"), stored());
    }

    // Text and scanned-code search match name or code in the current list only, ignoring case.
    @Test
    public void searchByTextAndScannedCodeWithinList() {
        seed("Store", "soap bar", "999", "Shop", "Blue Soap", "XY12", "Shop", "Milk", "777");
        // Kept as a controller so the test can move the activity through the lifecycle around the
        // scan.
        ActivityController<CountPhotosActivity> screen = Robolectric.buildActivity(CountPhotosActivity.class).setup();
        CountPhotosActivity activity = screen.get();
        idle();

        activity.et_search.setText("SOAP");
        click(activity.iv_search_item);
        // "SOAP" matches "Blue Soap" in Shop, but not "soap bar" in Store: the search ignores case
        // and is limited to the current list.
        assertEquals(Arrays.asList("Blue Soap/XY12"), shown(activity));
        activity.et_search.setText("xy1");
        click(activity.iv_search_item);
        // "xy1" matches part of the code "XY12", so codes are searched by substring too.
        assertEquals(Arrays.asList("Blue Soap/XY12"), shown(activity));

        // as Android does: the screen stops while the scanner is open, gets the result, then resumes
        click(activity.iv_search_barcode);
        // The result arrives after restart/start and before resume, the order in which Android
        // calls onActivityResult.
        screen.pause().stop().restart().start();
        scan(activity, "777");
        screen.resume();
        idle();
        assertEquals("777", activity.et_search.getText().toString());
        // The scanned code fills the search field and filters the list to the matching item.
        assertEquals(Arrays.asList("Milk/777"), shown(activity));
    }

    // Show all lists, each once whatever its capitals, open one, delete one with only its rows.
    @Test
    public void showOpenAndDeleteLists() {
        seed("Store", "Bread", "1", "Shop", "Soap", "2", "Store", "Rice", "3", "Shop", "Milk", "4", "STORE", "Nail", "5");
        CountPhotosActivity activity = start();

        click(activity.iv_show_alllist);
        // "Store" and "STORE" count as one list shown under its first spelling, and lists appear
        // in the order first seen.
        assertEquals(Arrays.asList("Store", "Shop"), shown(activity));
        shadowOf(activity.lv).performItemClick(0);
        idle();
        assertEquals("STORE", activity.tv_tittle.getText().toString());
        // Opening "Store" also shows the "STORE" row, newest first, so opening a list matches its
        // name ignoring case.
        assertEquals(Arrays.asList("Nail/5", "Rice/3", "Bread/1"), shown(activity));

        click(activity.iv_show_alllist);
        // Row 1 is "Shop"; its delete button asks for confirmation before anything is removed.
        click(row(activity, 1).findViewById(R.id.list_del));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Store"), shown(activity));
        // Only Shop's rows are gone; every Store and STORE row stays, in insertion order.
        assertEquals(Arrays.asList("Store/Bread/1", "Store/Rice/3", "STORE/Nail/5"), stored());
    }
}
