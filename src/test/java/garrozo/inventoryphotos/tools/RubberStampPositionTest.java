/*
 * Checks where RubberStamp draws an image or text stamp on a plain white 200x100 bitmap for each
 * position. stamp() builds a configuration on the shared white base, and Pixels.changed returns
 * the box of pixels that differ from that base. For image stamps the box is compared exactly; for
 * text it is only bounded.
 */
package garrozo.inventoryphotos.tools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.mellevik.rubberstamp.RubberStamp;
import com.mellevik.rubberstamp.RubberStampConfig;
import com.mellevik.rubberstamp.RubberStampPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Stamp positions: RubberStamp places a stamp where the position calculator
 * (com.mellevik.rubberstamp.PositionCalculator.getCoordinates) says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RubberStampPositionTest {

    /**
     * Each result is compared against this base, so it must stay unchanged.
     */
    private final Bitmap white = Pixels.solid(200, 100, Color.WHITE);

    private Bitmap stamp(RubberStampConfig.RubberStampConfigBuilder builder) {
        return new RubberStamp(RuntimeEnvironment.getApplication()).addStamp(builder.base(white).build());
    }

    @Test
    public void imageStampGoesToCornersAndCentre() {
        Bitmap red = Pixels.solid(20, 10, Color.RED);
        // Expected boxes for a 20x10 stamp. Centred x runs from (200 - 20) / 2 = 90 to 110, and
        // centred y from (100 - 10) / 2 = 45 to 55. Right-aligned x starts at 200 - 20 = 180, and
        // bottom-aligned y starts at 100 - 10 = 90.
        Object[][] cases = {
                {RubberStampPosition.TOP_LEFT, new Rect(0, 0, 20, 10)},
                {RubberStampPosition.TOP_CENTER, new Rect(90, 0, 110, 10)},
                {RubberStampPosition.TOP_RIGHT, new Rect(180, 0, 200, 10)},
                {RubberStampPosition.CENTER_LEFT, new Rect(0, 45, 20, 55)},
                {RubberStampPosition.CENTER, new Rect(90, 45, 110, 55)},
                {RubberStampPosition.CENTER_RIGHT, new Rect(180, 45, 200, 55)},
                {RubberStampPosition.BOTTOM_LEFT, new Rect(0, 90, 20, 100)},
                {RubberStampPosition.BOTTOM_CENTER, new Rect(90, 90, 110, 100)},
                {RubberStampPosition.BOTTOM_RIGHT, new Rect(180, 90, 200, 100)},
        };
        for (Object[] c : cases) {
            Bitmap out = stamp(new RubberStampConfig.RubberStampConfigBuilder()
                    .mRubberStampPosition((RubberStampPosition) c[0]).rubberStampBitmap(red));
            // Exact equality: an opaque red stamp on white has no soft edges to tolerate.
            assertEquals(c[0].toString(), c[1], Pixels.changed(white, out));
        }
    }

    @Test
    public void textStampStaysInsideAtCornersAndCentre() {
        // Text stamp with the bundled font at size 40; glyph shapes vary, so only edges and the
        // centre are bounded.
        RubberStampPosition[] positions = {RubberStampPosition.TOP_LEFT, RubberStampPosition.TOP_RIGHT,
                RubberStampPosition.CENTER, RubberStampPosition.BOTTOM_LEFT, RubberStampPosition.BOTTOM_RIGHT};
        for (RubberStampPosition p : positions) {
            Rect box = Pixels.changed(white, stamp(new RubberStampConfig.RubberStampConfigBuilder()
                    .mRubberStampPosition(p).rubberStampString("HI").typeFacePath("fonts/bebasneue.otf").textSize(40)));
            // the text is drawn at its baseline: its glyphs stay inside the photo, on the named side
            assertTrue(p + " " + box, box.height() > 20 && box.top >= 0 && box.bottom <= 100 && box.left >= 0 && box.right <= 200);
            if (p.name().startsWith("TOP")) assertTrue(p + " " + box, box.top <= 2);
            if (p.name().startsWith("BOTTOM")) assertTrue(p + " " + box, box.bottom >= 98);
            if (p.name().endsWith("LEFT")) assertTrue(p + " " + box, box.left <= 5);
            if (p.name().endsWith("RIGHT")) assertTrue(p + " " + box, box.right >= 195);
            // The box's vertical centre must be within 3 pixels of 50.
            if (p == RubberStampPosition.CENTER) assertEquals(p + " " + box, 50, box.centerY(), 3);
        }
    }

    @Test
    public void tileCoversThePhotoAndCustomUsesTheGivenPoint() {
        Bitmap red = Pixels.solid(20, 10, Color.RED);
        Bitmap tiled = stamp(new RubberStampConfig.RubberStampConfigBuilder()
                .mRubberStampPosition(RubberStampPosition.TILE).rubberStampBitmap(red));
        // The tiles must change every pixel of the 200x100 photo.
        assertEquals(new Rect(0, 0, 200, 100), Pixels.changed(white, tiled));
        // 200 / 20 and 100 / 10 divide evenly, so the last tile ends exactly at the bottom right
        // pixel.
        assertEquals(Color.RED, tiled.getPixel(199, 99));

        Bitmap tiledText = stamp(new RubberStampConfig.RubberStampConfigBuilder()
                .mRubberStampPosition(RubberStampPosition.TILE).rubberStampString("HI").textSize(30));
        Rect box = Pixels.changed(white, tiledText);
        // Tiled text must reach within 10 pixels of every edge.
        assertTrue(box.toString(), box.left < 10 && box.top < 10 && box.right > 190 && box.bottom > 90);

        // CUSTOM: the image's top left at mPositionX, mPositionY
        RubberStampConfig.RubberStampConfigBuilder custom = new RubberStampConfig.RubberStampConfigBuilder()
                .mRubberStampPosition(RubberStampPosition.CUSTOM).rubberStampBitmap(red);
        // The position is set on the builder's config fields directly.
        custom.config.mPositionX = 30;
        custom.config.mPositionY = 40;
        // The 20x10 image at (30, 40) covers up to 30 + 20 = 50 and 40 + 10 = 50.
        assertEquals(new Rect(30, 40, 50, 50), Pixels.changed(white, stamp(custom)));
    }
}
