/*
 * Turns a text into a barcode bitmap and builds an HTML caption from a JSON string. getBarcode
 * picks QR, EAN-8, EAN-13 or Code 128 from the text's length, its characters, a "code_128:" prefix
 * and a shared preference. It encodes the text with ZXing's MultiFormatWriter and copies the
 * resulting BitMatrix into an ARGB_8888 bitmap, falling back to a 400x400 QR code when encoding
 * throws. setInformation reads four keys from a JSON object and lays them out as labelled HTML
 * lines, styling each label with add_s. The activity given to the constructor supplies the context
 * for the default shared preferences, so it must be non-null before getBarcode runs.
 */
package garrozo.inventoryphotos.tools_barcode;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import static android.graphics.Color.BLACK;
import static android.graphics.Color.WHITE;

public class BCGetter {

    /**
     * Read only by getBarcode, which takes its application context to open the default shared
     * preferences.
     */
    public Activity activity;

    public BCGetter(Activity activity){
        this.activity = activity;
    }

    /**
     * Inserts the text into the bold, coloured span as is, with no escaping, so any markup in it
     * reaches the caption unchanged.
     */
    public final String add_s(String text){
        return "<strong><span style=\"color: #33cccc;\">" + text +"</span></strong>";
    }

    // Returns true when the text contains none of the listed letters or symbols
    public final boolean containsNoLetters(String s){
        // Lowercasing the input lets uppercase letters match the lowercase list: "1234567A"
        // becomes "1234567a", which contains 'a', so the method returns false. Digits are not in
        // the list, and neither are characters such as '*' or ','. So "12345678" and "1234*678"
        // both return true, and an empty string also returns true.
        s = s.toLowerCase();
        String caracteres = "/:-_.=$[]()%#@;+ abcdefghijklmn\u00f1opqrstuvwxyz".toLowerCase();
        for (int i=0; i<caracteres.length(); i++){
            char character = caracteres.charAt(i);
            // The loop stops at the first listed character it finds, and logs every character it
            // checks up to that point.
            if (s.contains(String.valueOf(character))){
                Log.i("CONTIENE", s + " <- si -> " + character);
                return false;
            }else {
                Log.i("CONTIENE", s + " <- no -> " + character);
            }
        }
        return true;
    }

    /**
     * f holds the chosen format as a code: 0 for QR, 8 for EAN-8, 13 for EAN-13 and 128 for Code
     * 128. Any other text keeps 0.
     */
    public Bitmap getBarcode(String txt) throws WriterException {
        int f = 0; // FORMAT
        BarcodeFormat barcodeFormatqr = BarcodeFormat.QR_CODE;
        BarcodeFormat barcodeFormatean_13 = BarcodeFormat.EAN_13;
        BarcodeFormat barcodeFormatean_8 = BarcodeFormat.EAN_8;
        BarcodeFormat barcodeFormatcode_128 = BarcodeFormat.CODE_128;

        // PREFERENCES
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // The preference defaults to false. When it is true, the length and prefix checks are
        // skipped and every text is drawn as a QR code.
        if (preferences.getBoolean("settings_watermark_force_qrcode", false) == false) {

            // Order matters: the EAN length checks run before the "code_128:" test. Eight
            // characters with none of the listed symbols gives EAN-8, and thirteen gives EAN-13.
            // The prefix cannot pass containsNoLetters, so it never reaches those branches. Anything
            // else stays 0 and is drawn as a QR code.
            if ((txt.length() == 8) && containsNoLetters(txt)){
                f = 8;
            } else if ((txt.length() == 13) && containsNoLetters(txt)){
                f = 13;
            } else if ((txt.toLowerCase().contains("code_128:"))){
                f = 128;
            }
        } else {
            f = 0;
        }
        // Logs the format code and the raw text before any encoding is tried.
        Log.i("BITMAP", "F:" + f + " | Text: " + txt);
        //--------------------------------------- TRY
        try {
            // Each branch below runs the same if-chain, which picks the format matching the
            // branch's own value of f, and then chooses a requested size for that format.
            if (f == 0){

                BarcodeFormat format = null;
                if (f == 0){
                    format = barcodeFormatqr;
                } else if (f == 8){
                    format = barcodeFormatean_8;
                } else if (f == 13){
                    format = barcodeFormatean_13;
                } else if (f == 128){
                    format = barcodeFormatcode_128;
                }

                BitMatrix result;
                try {
                    // Asks for a 400x400 QR code. The bitmap size is then read back from the
                    // matrix, not taken from these arguments.
                    result = new MultiFormatWriter().encode(txt, format, 400, 400, null);
                } catch (WriterException iae) { throw iae; } catch (Exception iae) {throw new WriterException(iae);}
                int w = result.getWidth(); int h = result.getHeight(); int[] pixels = new int[w * h];
                // Fills the pixels row by row, so pixel (x, y) sits at y*w + x. With w = 400,
                // pixel (3, 2) is index 803. Set modules become black and all others white.
                for (int y = 0; y < h; y++) {int offset = y * w;for (int x = 0; x < w; x++) {pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;}}
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                // A stride of w matches the row-major layout of the pixels array, so the whole
                // array maps onto the full bitmap.
                bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                return bitmap;
            } else
                if (f == 8){
                    BarcodeFormat format = null;
                    if (f == 0){
                        format = barcodeFormatqr;
                    } else if (f == 8){
                        format = barcodeFormatean_8;
                    } else if (f == 13){
                        format = barcodeFormatean_13;
                    } else if (f == 128){
                        format = barcodeFormatcode_128;
                    }
                    // h starts at 200 as the requested height and is then overwritten with the
                    // matrix's real height before the pixel copy.
                    int h = 200;
                    BitMatrix result;
                    try {
                        // EAN-8 is requested at 600x200, a wide strip rather than a square.
                        result = new MultiFormatWriter().encode(txt, format, 600, h, null);
                    } catch (WriterException iae) { throw iae; } catch (Exception iae) {throw new WriterException(iae);}
                    int w = result.getWidth(); h = result.getHeight(); int[] pixels = new int[w * h];
                    for (int y = 0; y < h; y++) {int offset = y * w;for (int x = 0; x < w; x++) {pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;}}
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                    return bitmap;
                } else
                    if (f == 13){
                        BarcodeFormat format = null;
                        if (f == 0){
                            format = barcodeFormatqr;
                        } else if (f == 8){
                            format = barcodeFormatean_8;
                        } else if (f == 13){
                            format = barcodeFormatean_13;
                        } else if (f == 128){
                            format = barcodeFormatcode_128;
                        }
                        int h = 200;
                        BitMatrix result;
                        try {
                            // EAN-13 uses the same 600x200 request as EAN-8.
                            result = new MultiFormatWriter().encode(txt, format, 600, h, null);
                        } catch (WriterException iae) { throw iae; } catch (Exception iae) {throw new WriterException(iae);}
                        int w = result.getWidth(); h = result.getHeight(); int[] pixels = new int[w * h];
                        for (int y = 0; y < h; y++) {int offset = y * w;for (int x = 0; x < w; x++) {pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;}}
                        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                        return bitmap;
                    } else
                        if (f == 128){
                            // The "code_128:" prefix is removed whatever its case, as the
                            // detection above ignores case.
                            String text = txt.replaceAll("(?i)code_128:","");
                            BarcodeFormat format = null;
                            if (f == 0){
                                format = barcodeFormatqr;
                            } else if (f == 8){
                                format = barcodeFormatean_8;
                            } else if (f == 13){
                                format = barcodeFormatean_13;
                            } else if (f == 128){
                                format = barcodeFormatcode_128;
                            }
                            int h = 200;
                            BitMatrix result;
                            try {
                                // Code 128 is requested at 700x200 and encodes the stripped text,
                                // so "CODE_128:AB12" is drawn as "AB12". replaceAll removes every
                                // occurrence of the prefix, not only a leading one.
                                result = new MultiFormatWriter().encode(text, format, 700, h, null);
                            } catch (WriterException iae) { throw iae; } catch (Exception iae) {throw new WriterException(iae);}
                            int w = result.getWidth(); h = result.getHeight(); int[] pixels = new int[w * h];
                            for (int y = 0; y < h; y++) {int offset = y * w;for (int x = 0; x < w; x++) {pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;}}
                            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                            return bitmap;
                        } else {

                            BarcodeFormat format = null;
                            if (f == 0){
                                format = barcodeFormatqr;
                            } else if (f == 8){
                                format = barcodeFormatean_8;
                            } else if (f == 13){
                                format = barcodeFormatean_13;
                            } else if (f == 128){
                                format = barcodeFormatcode_128;
                            }

                            BitMatrix result;
                            try {
                                result = new MultiFormatWriter().encode(txt, format, 400, 400, null);
                            } catch (WriterException iae) { throw iae; } catch (Exception iae) {throw new WriterException(iae);}
                            int w = result.getWidth(); int h = result.getHeight(); int[] pixels = new int[w * h];
                            for (int y = 0; y < h; y++) {int offset = y * w;for (int x = 0; x < w; x++) {pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;}}
                            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                            return bitmap;
                        }
        } catch (Exception e) {
            // Reached when any branch above throws. The trace is printed, and the method does not
            // return null or rethrow at this point.
            e.printStackTrace();
            //--------------------------------------- END TRY
            //--------------------------------------- CATCH

            // The fallback encodes the whole text as a QR code at 400x400, as for any text that
            // is no EAN or Code 128. If that call throws a WriterException, it propagates out of
            // getBarcode.
            f = 0;
            BarcodeFormat format = null;
            if (f == 0){
                format = barcodeFormatqr;
            } else if (f == 8){
                format = barcodeFormatean_8;
            } else if (f == 13){
                format = barcodeFormatean_13;
            } else if (f == 128){
                format = barcodeFormatcode_128;
            }

            BitMatrix result;
            try {
                // The original txt is encoded here, so after a failed Code 128 attempt the QR code
                // still carries the "code_128:" prefix.
                result = new MultiFormatWriter().encode(txt, format, 400, 400, null);
            } catch (WriterException iae) { throw iae; } catch (Exception iae) {throw new WriterException(iae);}
            // Uses the same matrix-to-bitmap copy as the branches above, but a WriterException
            // thrown here is not caught and reaches the caller.
            int w = result.getWidth(); int h = result.getHeight(); int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {int offset = y * w;for (int x = 0; x < w; x++) {pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;}}
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
            //--------------------------------------- END CATCH
        }
    }

    /**
     * Expects a JSON object with the keys ba, fi, fo and in. If the string does not parse or any
     * key is missing, JSONObject throws. All four entries are then reset to empty strings,
     * overwriting any values already stored.
     */
    public final String setInformation(String name_w){
        HashMap<String, Object> hashMap = new HashMap<>();
        try {
            JSONObject jInf = new JSONObject(name_w);
            hashMap.put("ba", jInf.get("ba"));
            hashMap.put("fi", jInf.get("fi"));
            hashMap.put("fo", jInf.get("fo"));
            hashMap.put("in", jInf.get("in"));
        } catch (JSONException e) {
            e.printStackTrace();
            hashMap.put("ba", "");
            hashMap.put("fi", "");
            hashMap.put("fo", "");
            hashMap.put("in", "");
        }
        // Values come from JSONObject.get or the empty-string fallback, so none is null. A JSON
        // null becomes JSONObject.NULL, which prints as "null", and a number prints in its string
        // form.
        String barcode = Objects.requireNonNull(hashMap.get("ba")).toString();
        String image_name = Objects.requireNonNull(hashMap.get("fi")).toString();
        String folder_name = Objects.requireNonNull(hashMap.get("fo")).toString();
        String information = Objects.requireNonNull(hashMap.get("in")).toString();

        if (image_name != null){
            // Drops every slash from the image name, so "a/b.jpg" becomes "ab.jpg".
            image_name = image_name.replaceAll("/", "");
        }

        // Each label is followed by a line break and then its value. A blank line comes before
        // INFORMATION, whose text goes inside a paragraph with each newline turned into a line
        // break. The values are not escaped, so markup in the JSON reaches the HTML.
        String text_in_image =
                add_s("BARCODE: ") + "<br>"
                + barcode + "<br>"
                + add_s("IMG NAME: ") + "<br>"
                + image_name + "<br>"
                + add_s("FOLDER NAME: ") + "<br>"
                + folder_name + "<br>"
                + "<br>"
                + add_s("INFORMATION: ") + "<p>"
                + information.replaceAll("\n", "<br>") + "</p>";
        return text_in_image;
    }
}
