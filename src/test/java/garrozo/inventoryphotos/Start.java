/*
 * Launches the app the way the launcher would, by resolving the MAIN and LAUNCHER intent inside
 * this package and building the matching activity. It then walks the window's view tree and prints
 * each visible view that has a resource id or shows text, and does the same for a dialog left
 * showing.
 */
package garrozo.inventoryphotos;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does, from the manifest's launcher intent, with Robolectric as the host,
 * and prints the screen it shows: the activity, each view's id and text, and a dialog left open.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        // setPackage limits the query to activities of this app.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; if the manifest declares no launcher activity, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Makes the intent explicit, so the activity receives the intent the launcher would send.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        android.app.Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class), launcher).setup().get();
        System.out.println("ACTIVITY " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        // The latest dialog may already be closed, so it is printed only while it is still
        // showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("DIALOG");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views with no id (View.NO_ID is -1) or no resources get an empty name.
        String id = view.getId() > 0 && view.getResources() != null ? safeName(view) : "";
        // A view with neither a name nor text is not printed, but its children are still walked.
        if (!id.isEmpty() || view instanceof TextView) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Ids generated at runtime have no resource entry, and the lookup throws; such views get an
     * empty name.
     */
    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
