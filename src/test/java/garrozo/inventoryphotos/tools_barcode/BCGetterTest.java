package garrozo.inventoryphotos.tools_barcode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/** BCGetter picks the barcode format from the text, or QR when forced. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BCGetterTest {

    /** Draws txt with BCGetter, checks the bitmap size and reads it back with zxing. */
    private static void check(BCGetter bc, String txt, BarcodeFormat format, String content, int w, int h) throws Exception {
        Bitmap bm = bc.getBarcode(txt);
        assertEquals(txt, w, bm.getWidth());
        assertEquals(txt, h, bm.getHeight());
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        // TRY_HARDER lets zxing find the code anywhere in the whole bitmap, with no crop.
        Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        assertEquals(txt, format, r.getBarcodeFormat());
        assertEquals(txt, content, r.getText());
    }

    @Test
    public void formatFollowsTheTextAndTheForceQrSetting() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        BCGetter bc = new BCGetter(a);
        // 12345670 is a valid EAN-8. The weights 3,1,3,1,3,1,3 on the first seven digits give 60,
        // so the check digit is 0.
        check(bc, "12345670", BarcodeFormat.EAN_8, "12345670", 600, 200);
        check(bc, "5901234123457", BarcodeFormat.EAN_13, "5901234123457", 600, 200);
        // The code_128: prefix picks the format in any letter case and is not part of the encoded
        // content.
        check(bc, "code_128:AB-12", BarcodeFormat.CODE_128, "AB-12", 700, 200);
        check(bc, "CODE_128:XY9", BarcodeFormat.CODE_128, "XY9", 700, 200);
        // eight or thirteen characters with letters, and other lengths, are QR codes
        check(bc, "ABCD1234", BarcodeFormat.QR_CODE, "ABCD1234", 400, 400);
        check(bc, "1234567", BarcodeFormat.QR_CODE, "1234567", 400, 400);
        // an EAN-8 with a wrong check digit falls back to a QR code of the text
        check(bc, "12345678", BarcodeFormat.QR_CODE, "12345678", 400, 400);

        // bc was built before this setting was written, so BCGetter must read it on each call.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("settings_watermark_force_qrcode", true).commit();
        check(bc, "12345670", BarcodeFormat.QR_CODE, "12345670", 400, 400);
        // When QR is forced, the code_128: prefix stays in the encoded text.
        check(bc, "code_128:AB-12", BarcodeFormat.QR_CODE, "code_128:AB-12", 400, 400);
    }
}
