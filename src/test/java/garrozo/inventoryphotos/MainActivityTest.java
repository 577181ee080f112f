/*
 * Robolectric tests of the home screen. start() resolves the launcher intent through the package
 * manager and checks that it names MainActivity. It then builds the activity and moves every
 * started intent into requests, which the first test reads as permission requests. Each click is
 * followed by idle() so that listeners and dialogs run, and dialogs are read back as
 * ShadowDialog's latest one. Default preferences carry state between activity instances in one
 * test: the consent answer, the day the info dot was shown, and the choice not to show the
 * promotion again.
 */
package garrozo.inventoryphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Not cleared between start() calls, so intents from every start in one test build up here.
     */
    private final List<Intent> requests = new ArrayList<>();

    private MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) throws if the manifest declares no launcher activity for this package.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        Intent request; // the permission requests
        while ((request = shadowOf(activity).getNextStartedActivity()) != null) requests.add(request);
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    private static String webUrl(AlertDialog d) {
        return shadowOf((WebView) d.findViewById(R.id.custom_webview)).getLastLoadedUrl();
    }

    private void answered() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ads_consent_answered", true).commit();
    }

    // Launcher start, permissions, consent once, info dot hidden for the day.
    @Test
    public void startShowsButtonsAsksPermissionsConsentOnceAndInfoDotPerDay() {
        // An old day in yyyyMMdd form, so the info dot counts as not yet shown today.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("showed_today", "19990101").commit();
        MainActivity activity = start();
        for (int id : new int[]{R.id.main_camera, R.id.main_video, R.id.main_camera_inventory, R.id.main_camera_inventory_count,
                R.id.main_settings, R.id.main_info, R.id.main_help, R.id.main_camera_listore}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("one request reaches the system", 1, requests.size());
        // Compared as sets because the order of names in the request does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)),
                new HashSet<>(Arrays.asList(requests.get(0).getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))));

        AlertDialog consent = dialog();
        assertTrue(consent.isShowing());
        // The positive answer stores ads_consent as true.
        press(consent, DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ads_consent", false));

        assertEquals(View.VISIBLE, activity.iv_info_circle.getVisibility());
        click(activity.btn_info);
        // Opening the info hides the dot and stores today's date in the same yyyyMMdd form.
        assertEquals(View.GONE, activity.iv_info_circle.getVisibility());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), activity.help.getStringPref("showed_today"));

        // Cleared so that the next check only sees dialogs from the second start.
        ShadowDialog.reset();
        MainActivity again = start();
        assertNull("consent asked once", ShadowDialog.getLatestDialog());
        // The same day is already stored, so the dot stays hidden after a restart.
        assertEquals(View.GONE, again.iv_info_circle.getVisibility());
    }

    // Each home button starts its screen or intent.
    @Test
    public void homeButtonsOpenScreensLinksAndDialogs() {
        // Consent is preset so no consent dialog gets in the way of the button checks.
        answered();
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        click(activity.btn_camera);
        Intent photo = shadow.getNextStartedActivity();
        assertEquals(CustomCameraActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("photo", photo.getStringExtra("camera"));
        click(activity.btn_video);
        assertEquals("video", shadow.getNextStartedActivity().getStringExtra("camera"));

        click(activity.btn_list);
        assertEquals(ListPhotosActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(activity.btn_options);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Each pair holds a view id name and the address its button should open.
        String[][] links = {
                {"main_instagram", "https://www.instagram.com/exampledev"},
                {"main_twitter", "https://twitter.com/exampledev"},
                {"main_invphotoplus", "https://play.google.com/store/apps/details?id=com.garrozo.inventoryphotosplus"}};
        for (String[] link : links) {
            // getIdentifier returns 0 for an unknown name; findViewById then returns null and the
            // click throws.
            click(activity.findViewById(activity.getResources().getIdentifier(link[0], "id", activity.getPackageName())));
            Intent view = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }

        click(activity.btn_info);
        // Info and help each open a dialog whose WebView loads its own page.
        assertEquals("http://www.appdev.example/apps/invphoto/index.html", webUrl(dialog()));
        click(activity.btn_help);
        assertEquals("http://www.appdev.example/apps/invphoto/how_to.html", webUrl(dialog()));

        // performLongClick returns true only if a listener handled it. Here it opens a dialog with
        // the text of the dev_msg.txt asset.
        assertTrue(activity.btn_info.performLongClick());
        idle();
        assertEquals(activity.help.loadAssetTextAsString("dev_msg.txt"), message(dialog()));
        assertTrue(message(dialog()).startsWith("Hello!"));
        // The long press is handled, so no plain click runs and nothing is started.
        assertNull("long press does not also click", shadow.getNextStartedActivity());
    }

    // The count button's promotion dialog; "DON'T SHOW" is remembered.
    @Test
    public void countPromotionDontShowIsRemembered() {
        answered();
        MainActivity activity = start();
        // The first press only shows the promotion dialog; the count screen waits until the user
        // answers.
        click(activity.btn_count);
        AlertDialog promo = dialog();
        assertTrue(message(promo).contains("LISTORE"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The negative button opens the count screen and records that the promotion should not be
        // shown again.
        press(promo, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(CountPhotosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ShadowDialog.reset();
        // With that choice stored, the press goes straight to the count screen with no dialog.
        click(activity.btn_count);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(CountPhotosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // The other-app button: its dialog when not installed, the app itself when installed.
    @Test
    public void otherAppButtonDialogOrLaunch() {
        answered();
        String pkg = "com.garrozo.tiendalilrecontarmitienda";
        MainActivity activity = start();
        // Before the package is installed, the press shows a dialog whose positive button opens
        // the store page for that package id.
        click(activity.btn_count_listore);
        AlertDialog promo = dialog();
        assertTrue(promo.isShowing());
        press(promo, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + pkg));

        // Registers the package, a main activity and a launcher filter, so the package manager can
        // resolve a launcher activity for it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        ShadowDialog.reset();
        click(activity.btn_count_listore);
        // Once installed, the press launches that activity directly with no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertNotNull(launch);
        assertEquals(main, launch.getComponent());
    }
}
