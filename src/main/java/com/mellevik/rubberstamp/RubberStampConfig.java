/*
 * Holds the settings for one stamp call as public, mutable fields with defaults, filled in through
 * the nested builder's chainable setters. Each setter writes straight into the config the builder
 * created, and build() returns that object. The shadow fields, the margins, mPositionX/mPositionY
 * and mBaseDrawable have no setter, so they keep their defaults unless code assigns the public
 * fields directly.
 */
package com.mellevik.rubberstamp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;

/**
 * Settings for one RubberStamp.addStamp call, made with RubberStampConfigBuilder. The text size is
 * a plain pixel size.
 */
public class RubberStampConfig {

    public Bitmap mBaseBitmap;
    public int mBaseDrawable;
    public String mRubberStampString;
    public float mTextSize = 12;
    public String mTypeFacePath;
    public Shader mTextShader;
    public int mTextShadowXOffset;
    public int mTextShadowYOffset;
    public int mTextShadowBlurRadius;
    /**
     * Black is used when no shadow color is assigned; the builder has no shadow setters.
     */
    public int mTextShadowColor = Color.BLACK;
    public int mPositionX;
    public int mPositionY;
    public int mXMargin;
    public int mYMargin;
    public RubberStampPosition mRubberStampPosition = RubberStampPosition.CENTER;
    public float mRotation;
    public int mTextColor = Color.BLACK;
    /**
     * Set through the builder's mAlpha(int); the field keeps this spelling, so code that reads it
     * must use mAplha. The default 255 applies when mAlpha is never called.
     */
    public int mAplha = 255;
    /**
     * 0 is the color int the builder's doc treats as no background, and it stays 0 unless
     * textBackgroundColor is called.
     */
    public int mTextBackgroundColor;
    public Bitmap mRubberStampBitmap;

    /**
     * Chainable setters; what is not set keeps its default: alpha 255, rotation 0, position
     * CENTER, black text, no background (0), no shadow, margins 0.
     */
    public static class RubberStampConfigBuilder {
        /**
         * Created once per builder: build() returns this same instance, not a copy, so calling
         * build() twice on one builder gives one shared object, and later setter calls change
         * configs that were already built.
         */
        public RubberStampConfig config = new RubberStampConfig();

        public RubberStampConfigBuilder base(Bitmap bitmap) {
            config.mBaseBitmap = bitmap;
            return this;
        }

        public RubberStampConfigBuilder mAlpha(int alpha) {
            config.mAplha = alpha;
            return this;
        }

        public RubberStampConfigBuilder mRotation(float rotation) {
            config.mRotation = rotation;
            return this;
        }

        public RubberStampConfigBuilder mRubberStampPosition(RubberStampPosition position) {
            config.mRubberStampPosition = position;
            return this;
        }

        public RubberStampConfigBuilder rubberStampBitmap(Bitmap bitmap) {
            config.mRubberStampBitmap = bitmap;
            return this;
        }

        public RubberStampConfigBuilder rubberStampString(String text) {
            config.mRubberStampString = text;
            return this;
        }

        public RubberStampConfigBuilder textColor(int color) {
            config.mTextColor = color;
            return this;
        }

        public RubberStampConfigBuilder textBackgroundColor(int color) {
            config.mTextBackgroundColor = color;
            return this;
        }

        public RubberStampConfigBuilder textShader(Shader shader) {
            config.mTextShader = shader;
            return this;
        }

        public RubberStampConfigBuilder typeFacePath(String path) {
            config.mTypeFacePath = path;
            return this;
        }

        /**
         * Size in pixels, handed to Paint.setTextSize as it is.
         */
        public RubberStampConfigBuilder textSize(float size) {
            config.mTextSize = size;
            return this;
        }

        public RubberStampConfig build() {
            return config;
        }
    }
}
