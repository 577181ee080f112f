package com.mellevik.rubberstamp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;

/**
 * Settings for one RubberStamp.addStamp call, made with RubberStampConfigBuilder. The text size is
 * a plain pixel size. mAplha keeps the spelling that RubberStamp reads.
 */
public class RubberStampConfig {

    public Bitmap mBaseBitmap;
    public int mBaseDrawable;
    public String mRubberStampString;
    public float mTextSize;
    public String mTypeFacePath;
    public Shader mTextShader;
    public int mTextShadowXOffset;
    public int mTextShadowYOffset;
    public int mTextShadowBlurRadius;
    public int mTextShadowColor;
    public int mPositionX;
    public int mPositionY;
    public int mXMargin;
    public int mYMargin;
    public RubberStampPosition mRubberStampPosition;
    public float mRotation;
    public int mTextColor;
    public int mAplha;
    public int mTextBackgroundColor;
    public Bitmap mRubberStampBitmap;

    public RubberStampConfig(RubberStampConfigBuilder builder) {
        this.mBaseBitmap = builder.mBaseBitmap;
        this.mBaseDrawable = builder.mBaseDrawable;
        this.mRubberStampString = builder.mRubberStampString;
        this.mTextSize = builder.mTextSize;
        this.mTypeFacePath = builder.mTypeFacePath;
        this.mTextShader = builder.mTextShader;
        this.mTextShadowXOffset = builder.mTextShadowXOffset;
        this.mTextShadowYOffset = builder.mTextShadowYOffset;
        this.mTextShadowBlurRadius = builder.mTextShadowBlurRadius;
        this.mTextShadowColor = builder.mTextShadowColor;
        this.mPositionX = builder.mPositionX;
        this.mPositionY = builder.mPositionY;
        this.mXMargin = builder.mXMargin;
        this.mYMargin = builder.mYMargin;
        this.mRubberStampPosition = builder.mRubberStampPosition;
        this.mRotation = builder.mRotation;
        this.mTextColor = builder.mTextColor;
        this.mAplha = builder.mAplha;
        this.mTextBackgroundColor = builder.mTextBackgroundColor;
        this.mRubberStampBitmap = builder.mRubberStampBitmap;
    }

    /**
     * Chainable setters; what is not set keeps its default: alpha 255, rotation 0, position
     * CENTER, black text, no background (0), no shadow, margins 0.
     */
    public static class RubberStampConfigBuilder {
        public Bitmap mBaseBitmap;
        public int mBaseDrawable;
        public String mRubberStampString;
        public float mTextSize = 12;
        public String mTypeFacePath;
        public Shader mTextShader;
        public int mTextShadowXOffset = 0;
        public int mTextShadowYOffset = 0;
        public int mTextShadowBlurRadius = 0;
        public int mTextShadowColor = Color.BLACK;
        public int mPositionX;
        public int mPositionY;
        public int mXMargin = 0;
        public int mYMargin = 0;
        public RubberStampPosition mRubberStampPosition = RubberStampPosition.CENTER;
        public float mRotation = 0;
        public int mTextColor = Color.BLACK;
        public int mAplha = 255;
        public int mTextBackgroundColor = 0;
        public Bitmap mRubberStampBitmap;

        public RubberStampConfigBuilder base(Bitmap bitmap) {
            this.mBaseBitmap = bitmap;
            return this;
        }

        public RubberStampConfigBuilder mAlpha(int alpha) {
            this.mAplha = alpha;
            return this;
        }

        public RubberStampConfigBuilder mRotation(float rotation) {
            this.mRotation = rotation;
            return this;
        }

        public RubberStampConfigBuilder mRubberStampPosition(RubberStampPosition position) {
            this.mRubberStampPosition = position;
            return this;
        }

        public RubberStampConfigBuilder rubberStampBitmap(Bitmap bitmap) {
            this.mRubberStampBitmap = bitmap;
            return this;
        }

        public RubberStampConfigBuilder rubberStampString(String text) {
            this.mRubberStampString = text;
            return this;
        }

        public RubberStampConfigBuilder textColor(int color) {
            this.mTextColor = color;
            return this;
        }

        public RubberStampConfigBuilder textBackgroundColor(int color) {
            this.mTextBackgroundColor = color;
            return this;
        }

        public RubberStampConfigBuilder textShader(Shader shader) {
            this.mTextShader = shader;
            return this;
        }

        public RubberStampConfigBuilder typeFacePath(String path) {
            this.mTypeFacePath = path;
            return this;
        }

        /**
         * Size in pixels, handed to Paint.setTextSize as it is.
         */
        public RubberStampConfigBuilder textSize(float size) {
            this.mTextSize = size;
            return this;
        }

        public RubberStampConfig build() {
            return new RubberStampConfig(this);
        }
    }
}
