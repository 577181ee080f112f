package garrozo.inventoryphotos.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the watermark tests: solid images on disk, where pixels differ, waiting. */
final class Pixels {

    /**
     * A w x h ARGB_8888 bitmap filled with one colour.
     */
    static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Parent folders are created first. PNG ignores the quality value, while JPEG stays lossy at
     * 100, which is why the comparisons have thresholds.
     */
    static File write(File f, Bitmap b, Bitmap.CompressFormat format) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(format, 100, out);
        }
        return f;
    }

    /** Box around the pixels that differ clearly (by more than 60 in a channel) from those of before. */
    static Rect changed(Bitmap before, Bitmap after) {
        // Stays an empty Rect when nothing differs. union grows it over each differing pixel, with
        // right and bottom exclusive. before must be at least as large as after.
        Rect r = new Rect();
        for (int y = 0; y < after.getHeight(); y++) {
            for (int x = 0; x < after.getWidth(); x++) {
                int a = before.getPixel(x, y), b = after.getPixel(x, y);
                // The threshold of 60 ignores small JPEG noise. Alpha is not compared.
                if (Math.abs(Color.red(a) - Color.red(b)) > 60 || Math.abs(Color.green(a) - Color.green(b)) > 60
                        || Math.abs(Color.blue(a) - Color.blue(b)) > 60) {
                    r.union(x, y, x + 1, y + 1);
                }
            }
        }
        return r;
    }

    static Bitmap read(File f) {
        return BitmapFactory.decodeFile(f.getPath());
    }

    /** Runs the main looper until done is true (10 s at most). */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // Each round idles, then checks. The 20 ms pause lets background threads write files.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Box expected within tol pixels (JPEG edges). */
    static void assertBox(String what, Rect expected, Rect actual, int tol) {
        // Each of the four edges is compared on its own against tol.
        assertTrue(what + ": expected " + expected + " got " + actual,
                Math.abs(expected.left - actual.left) <= tol && Math.abs(expected.top - actual.top) <= tol
                        && Math.abs(expected.right - actual.right) <= tol && Math.abs(expected.bottom - actual.bottom) <= tol);
    }
}
