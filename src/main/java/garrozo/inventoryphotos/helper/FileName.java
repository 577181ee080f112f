package garrozo.inventoryphotos.helper;

import android.app.Activity;

/**
 * Builds the capture file name from the typed name, e.g. "box_3.jpg".
 */
public class FileName {
    public Activity activity;

    public FileName(Activity activity) {
        this.activity = activity;
    }

    /**
     * type 1 gives .jpg and type 2 .mp4; the number is added only above 0. Returns null when no
     * name can be made (empty name or another type).
     */
    public String getFileName(String name, int type, int number) {
        // name must not be null. An empty name gives null.
        if (name.equalsIgnoreCase("")) {
            return null;
        }
        String extension;
        if (type == 1) {
            extension = ".jpg";
        } else if (type == 2) {
            extension = ".mp4";
        } else {
            return null;
        }
        // ("box", 1, 3) gives "box_3.jpg", while a number of 0 or below gives "box.jpg".
        if (number > 0) {
            name = name + "_" + number;
        }
        return name + extension;
    }

    public String barcodeDash() {
        return "-";
    }
}
