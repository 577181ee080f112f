/*
 * Draws a text stamp and then an image stamp onto a copy of a base image, both set by one
 * RubberStampConfig. The base is the config's bitmap or, failing that, its decoded drawable
 * resource, read through the static context the constructor sets. A RubberStamp must therefore be
 * constructed before addStamp runs. Positions come from PositionCalculator unless the position is
 * CUSTOM; margins are added after that, and TILE repeats the stamp over the whole canvas.
 */
package com.mellevik.rubberstamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;

public class RubberStamp {

    /**
     * Static, so all instances share it, and the most recently constructed instance's context is
     * the one used.
     */
    public static Context mContext;

    public RubberStamp(Context context) {
        mContext = context;
    }

    public Bitmap addStamp(RubberStampConfig options) {
        Bitmap mainBitmap = options.mBaseBitmap;
        int baseDrawable = options.mBaseDrawable;
        if (mainBitmap == null) {
            // Used only when no bitmap is supplied; if this decode fails, addStamp returns null
            // without drawing.
            mainBitmap = BitmapFactory.decodeResource(mContext.getResources(), baseDrawable);

            if (mainBitmap == null) {
                return null;
            }
        }

        int mainBitmapWidth = mainBitmap.getWidth();
        int mainBitmapHeight = mainBitmap.getHeight();

        Bitmap newBitmap = Bitmap.createBitmap(mainBitmapWidth, mainBitmapHeight, mainBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(mainBitmap, 0, 0, null);

        if (!TextUtils.isEmpty(options.mRubberStampString)) {
            Rect bounds = new Rect();
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setUnderlineText(false);
            textPaint.setTextSize(options.mTextSize);

            // Set typeface if the font is already provided.
            if (options.mTypeFacePath != null && !TextUtils.isEmpty(options.mTypeFacePath))
                textPaint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), options.mTypeFacePath));

            if (options.mTextShader != null) {
                textPaint.setShader(options.mTextShader);

            }

            if (options.mTextShadowXOffset != 0 || options.mTextShadowYOffset != 0 ||
                    options.mTextShadowBlurRadius != 0) {
                textPaint.setShadowLayer(options.mTextShadowBlurRadius,
                        options.mTextShadowXOffset, options.mTextShadowYOffset, options.mTextShadowColor);
            }

            // getTextBounds gives the tight ink box, measured from the baseline origin, for
            // placement and rotation. measureText gives the advance width, used for the background
            // box and the tile width.
            textPaint.getTextBounds(options.mRubberStampString, 0, options.mRubberStampString.length(),
                    bounds);
            int textWidth = bounds.width();
            int textHeight = bounds.height();
            float textFontWidth = textPaint.measureText(options.mRubberStampString);
            int xPos = options.mPositionX;
            int yPos = options.mPositionY;


            // For CUSTOM the configured x and y are the text baseline origin; otherwise the
            // calculated coordinates replace them. The margins below are added in both cases.
            if (options.mRubberStampPosition != RubberStampPosition.CUSTOM) {
                Pair<Integer, Integer> coordinates = PositionCalculator.getCoordinates(options.mRubberStampPosition, mainBitmapWidth,
                        mainBitmapHeight, textWidth, textHeight);
                xPos = coordinates.first;
                yPos = coordinates.second;
            }

            xPos += options.mXMargin;
            yPos += options.mYMargin;

            if (options.mRotation != 0.0f) {
                // Bounds are relative to the baseline origin, so adding xPos and yPos puts the
                // pivot at the centre of the drawn text.
                float cx = bounds.exactCenterX() + xPos;
                float cy = yPos + bounds.exactCenterY();
                canvas.rotate(options.mRotation, cx, cy);
            }

            // Color is set before alpha because setColor also sets the paint's alpha; an mAplha
            // outside 0 to 255 keeps the alpha from mTextColor.
            textPaint.setColor(options.mTextColor);

            if (options.mAplha >= 0 && options.mAplha <= 255) {
                textPaint.setAlpha(options.mAplha);
            }

            if (options.mRubberStampPosition != RubberStampPosition.TILE) {
                if (options.mTextBackgroundColor != 0) {
                    Paint backgroundPaint = new Paint();
                    backgroundPaint.setColor(options.mTextBackgroundColor);
                    // The box is padded 10 pixels on each side and widened by the shadow offsets;
                    // xPos 50, advance width 100 and no shadow give left 40, right 160.
                    int margin = 10;

                    canvas.drawRect(xPos - margin, yPos - bounds.height() - textPaint.getFontMetrics().descent - margin,
                            xPos + textFontWidth + options.mTextShadowXOffset + margin,
                            yPos + options.mTextShadowYOffset + textPaint.getFontMetrics().descent + margin, backgroundPaint);
                }
                canvas.drawText(options.mRubberStampString, xPos, yPos, textPaint);
            } else {
                // The text is drawn once into a bitmap of advance width by ink height, baseline on
                // its bottom edge, then repeated by a shader over the clip bounds. A width or
                // height of 0 makes createBitmap throw IllegalArgumentException.
                Bitmap textBitmap = Bitmap.createBitmap((int) textFontWidth, textHeight, Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(textBitmap);
                tempCanvas.drawText(options.mRubberStampString, 0, textHeight, textPaint);
                textPaint.setShader(new BitmapShader(textBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(canvas.getClipBounds(), textPaint);
            }
        }

        Bitmap rubberStampImage = options.mRubberStampBitmap;
        if (rubberStampImage != null) {
            Paint imagePaint = new Paint();
            imagePaint.setAntiAlias(true);
            imagePaint.setUnderlineText(false);

            if (options.mAplha >= 0 && options.mAplha <= 255) {
                imagePaint.setAlpha(options.mAplha);
            }

            int xPos = options.mPositionX;
            int yPos = options.mPositionY;

            if (options.mRubberStampPosition != RubberStampPosition.CUSTOM) {
                Pair<Integer, Integer> coordinates = PositionCalculator.getCoordinates(options.mRubberStampPosition, mainBitmapWidth, mainBitmapHeight,
                        rubberStampImage.getWidth(), rubberStampImage.getHeight());
                xPos = coordinates.first;
                // drawBitmap takes the top-left corner, so subtracting the height treats the
                // calculated y as the image's bottom edge, as it is the baseline for text.
                yPos = coordinates.second - rubberStampImage.getHeight();
            }

            xPos += options.mXMargin;
            yPos += options.mYMargin;

            if (options.mRotation != 0.0f) {
                // Integer division: a 101 pixel wide image pivots 50 pixels from its left edge.
                float cx = xPos + rubberStampImage.getWidth()/2;
                float cy = yPos + rubberStampImage.getHeight()/2;
                canvas.rotate(options.mRotation, cx, cy);
            }

            if (options.mRubberStampPosition != RubberStampPosition.TILE) {
                canvas.drawBitmap(rubberStampImage, xPos, yPos, imagePaint);
            } else {
                // The image repeats from the canvas origin across the clip bounds, so here the
                // computed position only moves the rotation pivot.
                imagePaint.setShader(new BitmapShader(rubberStampImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(canvas.getClipBounds(), imagePaint);
            }
        }
        return newBitmap;
    }
}
