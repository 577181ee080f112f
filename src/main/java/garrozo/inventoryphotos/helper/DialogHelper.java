package garrozo.inventoryphotos.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import garrozo.inventoryphotos.R;

/**
 * Dialogs shared by the screens: a web page, a plain text and the folder list of the settings.
 */
public class DialogHelper {
    public Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void customDialogShowURL(String url) {
        // The root is null because the dialog supplies the parent of the layout.
        View dialoglayout = activity.getLayoutInflater().inflate(R.layout.dialog_custom_webview, null);
        WebView webView = dialoglayout.findViewById(R.id.custom_webview);
        webView.loadUrl(url);
        closeable().setView(dialoglayout).show();
    }

    public void customDialogTV(String text) {
        closeable().setMessage(text).show();
    }

    /**
     * A dialog builder in the app's dialog style with a CLOSE button.
     */
    private AlertDialog.Builder closeable() {
        // ContextThemeWrapper gives the builder MyAlertDialogStyle.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));
        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builder;
    }

    /**
     * Lists "DEFAULT" and the folders saved in settings (pref "folders", comma separated); the
     * choice is put on tv and saved as "last_folder", which folder positions read.
     */
    public void selectFolder(final TextView tv) {
        final ArrayList<String> list = new ArrayList<String>();
        list.add("DEFAULT");
        // An unset preference gives [""], and split drops trailing empties, so "A,,B," lists
        // DEFAULT, A and B.
        String[] arr = new Help(activity).getStringPref("folders").split(",");
        for (int i = 0; i < arr.length; i++) {
            // Empty names from doubled commas are skipped. Names with spaces are kept as they are.
            if (!arr[i].equalsIgnoreCase("")) {
                list.add(arr[i]);
            }
        }
        final String[] items = list.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes items, so DEFAULT is 0 and is saved like any other folder name.
                tv.setText(items[which]);
                new Help(activity).savePref("last_folder", items[which]);
            }
        });
        builder.show();
    }
}
