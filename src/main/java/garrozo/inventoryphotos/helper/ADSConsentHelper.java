// Stand-in for the ad consent service: no ad SDK is used. It shows a consent dialog once and
// remembers the answer in the preferences "ads_consent_answered" and "ads_consent".
package garrozo.inventoryphotos.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks once for ad consent with a yes/no dialog; both answers are written together, so later calls
 * return at once.
 */
public class ADSConsentHelper {
    public Activity activity;

    public ADSConsentHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the answered flag first, which makes repeated calls (for example on every screen
     * start) show the dialog at most until the first answer.
     */
    public void showDialogCookies() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        if (pref.getBoolean("ads_consent_answered", false)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("PRIVACY");
        builder.setMessage("This app may show ads and use cookies to personalize them. Do you accept?");
        // Without cancel, back or an outside tap cannot close the dialog, so the user must pick a
        // button and both preferences always get written.
        builder.setCancelable(false);
        builder.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveConsent(true);
            }
        });
        builder.setNegativeButton("DECLINE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveConsent(false);
            }
        });
        builder.show();
    }

    /**
     * Writes the answered flag and the choice in one editor; commit() stores them synchronously,
     * so a showDialogCookies call right after this already sees the flag.
     */
    private void saveConsent(boolean accepted) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
        edit.putBoolean("ads_consent_answered", true);
        edit.putBoolean("ads_consent", accepted);
        edit.commit();
    }
}
