/*
 * Dialog button listener that just cancels the dialog it belongs to; the constructor ignores its
 * argument.
 */
package garrozo.inventoryphotos.helper;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(fPoss poss) {
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
