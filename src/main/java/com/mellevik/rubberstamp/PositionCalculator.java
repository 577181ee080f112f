package com.mellevik.rubberstamp;

import android.util.Pair;

/** Works out where RubberStamp places a stamp for each RubberStampPosition. */
public class PositionCalculator {

    /**
     * Where a stamp of stampWidth x stampHeight goes on an image of width x height. x is the left
     * edge; y is the bottom edge (the text baseline; RubberStamp draws an image at y - stampHeight).
     * TILE and CUSTOM give (0, 0): RubberStamp does not ask for CUSTOM, and TILE only uses the
     * point as the rotation pivot.
     */
    public static Pair<Integer, Integer> getCoordinates(RubberStampPosition position, int width, int height,
                                                        int stampWidth, int stampHeight) {
        // x is the left edge and y the bottom edge, so the top row sets y to stampHeight and the
        // bottom row sets it to height.
        int x;
        int y;
        switch (position) {
            case TOP_LEFT:
                x = 0;
                y = stampHeight;
                break;
            case TOP_CENTER:
                // Integer division rounds toward zero, so width 101 and stampWidth 40 give x = 30.
                // A stamp wider than the image gives a negative x.
                x = (width - stampWidth) / 2;
                y = stampHeight;
                break;
            case TOP_RIGHT:
                x = width - stampWidth;
                y = stampHeight;
                break;
            case CENTER_LEFT:
                x = 0;
                // The bottom edge goes half a stamp below the middle. Height 100 and stampHeight
                // 20 give y = 60, so the stamp spans 40 to 60.
                y = (height + stampHeight) / 2;
                break;
            case CENTER:
                x = (width - stampWidth) / 2;
                y = (height + stampHeight) / 2;
                break;
            case CENTER_RIGHT:
                x = width - stampWidth;
                y = (height + stampHeight) / 2;
                break;
            case BOTTOM_LEFT:
                x = 0;
                y = height;
                break;
            case BOTTOM_CENTER:
                x = (width - stampWidth) / 2;
                y = height;
                break;
            case BOTTOM_RIGHT:
                x = width - stampWidth;
                y = height;
                break;
            default:
                // TILE, CUSTOM
                x = 0;
                y = 0;
                break;
        }
        return new Pair<>(x, y);
    }
}
