/*
 * Stamps a photo file in place with a watermark picked by saved preferences: a text, an image, a
 * QR code or a barcode. The nested AsyncTask shows a progress dialog and calls createWatermarkBeta
 * off the main thread. That method reads every setting from the default shared preferences and
 * hands them to generateRubberStamp. generateRubberStamp decodes the photo, fixes its EXIF
 * rotation and builds one RubberStampConfig. It then subscribes to getBitmap, so the stamp is
 * drawn on a computation thread and SaveImage overwrites the original file from the main thread.
 */
package garrozo.inventoryphotos.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mellevik.rubberstamp.RubberStamp;
import com.mellevik.rubberstamp.RubberStampConfig;
import com.mellevik.rubberstamp.RubberStampPosition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import garrozo.inventoryphotos.R;
import garrozo.inventoryphotos.qrcode.core.exception.QRGenerationException;
import garrozo.inventoryphotos.tools_barcode.BCGetter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Each instance is bound to one Activity, whose window hosts the progress dialog and whose
 * resources supply the fallback logo and the barcode generator.
 */
@Keep
public class WaterMarkBetaTool {


    /**
     * Tag used only when logging a failed stamping.
     */
    public String TAG="WaterMarkBetaTool-";

    /**
     * Used for the dialog, drawable resources and BCGetter, which need the Activity itself.
     */
    public Activity activity;
    /**
     * The application context, which all preference reads and writes go through.
     */
    public Context context;

    public WaterMarkBetaTool(Activity current) {
        this.activity=current;
        this.context=current.getApplicationContext();
    }

    /**
     * Runs one watermarking pass for a single photo path, with a non-cancelable dialog shown while
     * doInBackground runs.
     */
    public class addingWatermark extends AsyncTask<Void,Void,Void>
    {
        public ProgressDialog mProgressDialog;

        public String path;
        public addingWatermark(String path)
        {
            this.path=path;

        }
        /**
         * Runs on the AsyncTask worker thread, which is why generateRubberStamp's note says it is
         * called from a background thread.
         */
        @Override
        public Void doInBackground(Void[] objects) {
            createWatermarkBeta(path);
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.show();

            // The custom layout is set after show(), because the ProgressDialog builds its own
            // content when first shown and would replace a layout set earlier.
            mProgressDialog.setContentView(R.layout.dialog_custom_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
        }

        /**
         * Runs on the main thread once doInBackground has returned, which happens as soon as the
         * Rx subscription in generateRubberStamp is made.
         */
        @Override
        public void onPostExecute(Void aVoid) {
mProgressDialog.dismiss();
        }
    }


    /**
     * Collects the watermark settings at call time, so changes saved before the task starts take
     * effect on the next photo.
     */
    public void createWatermarkBeta(String sphotopath) {


        final RubberStamp mRubberStamp = new RubberStamp(context);

        // Keys that were never saved come back as -1000. For WTM_SELECTED this falls to the text
        // branch, and for WTM_POSITION it gives CENTER.
        final int mSelectedStamp=LoadInt("WTM_SELECTED");
        final int mAlpha=LoadInt("WTM_ALPHA");
        final int mRotation=LoadInt("WTM_ROTATION");
        final int mImgSize=LoadInt("WTM_IMG_SIZE");
        final int mRubberStampPosition=LoadInt("WTM_POSITION");

        final String mRubberStampString=LoadString("WTM_TEXT");
        final int mTextColor=LoadInt("WTM_TEXT_COLOR");
        final int mTextBackgroundColor=LoadInt("WTM_TEXT_COLOR_BG");

        final int mFontPosition=LoadInt("WTM_TEXT_FONT");
        // Only the text size has a real default. Unset, it is 50, which becomes 150 once
        // generateRubberStamp triples it.
        final int mFontSize=LoadInt("WTM_TEXT_SIZE",50);

        generateRubberStamp(sphotopath, mSelectedStamp,mAlpha,mRotation,mImgSize, mRubberStampPosition,  mFontPosition,  mRubberStampString,  mTextColor,  mTextBackgroundColor,  mFontSize, mRubberStamp);
    }

    /**
     * Loads the image used for stamp type 1 from the path saved under watermark_path.
     */
    private Bitmap getBitmapWatermark() {
        String sValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("watermark_path", "");
        Log.i("loadPref", "Pref watermark_path" + " - sValue: " + sValue);

        File imgwatermark= new File(sValue);

        Bitmap watermark=null;

        // When the configured file is absent, including an empty preference value, or is not a
        // readable image, the bundled logo resource is used instead.
        if(imgwatermark.exists()) {

            Log.i("watermark-exist",imgwatermark.getAbsolutePath());

            // decodeFile returns null for an unreadable image, which falls back to the logo below.
            watermark = BitmapFactory.decodeFile(imgwatermark.getPath());
        }
        if(watermark == null) {

            watermark = BitmapFactory.decodeResource(activity.getResources(),R.drawable.logo_garrozo_ex);
        }


        return watermark;
    }


    /**
     * Note: This function is called from a background thread
     */
    public void generateRubberStamp(final String gpath, final int mSelectedStamp, final int mAlpha, final int mRotation,final int mImgSize, final int mRubberStampPosition, final int mFontPosition, final String mRubberStampString, final int mTextColor, final int mTextBackgroundColor, final int mFontSize, final RubberStamp mRubberStamp) {


        // A path with no file on disk does nothing: no stamp is built and nothing is saved.
        File file=new File(gpath);
        if(file.exists()) {
            Bitmap bmOriginal = null;
            // Only above API 23 is the bitmap turned to match its EXIF orientation. Older versions
            // stamp the pixels as they were decoded.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                bmOriginal = BitmapFactory.decodeFile(file.getAbsolutePath());

                bmOriginal = rotate(bmOriginal,gpath);
            } else {
                bmOriginal = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            // This conversion also writes the position back to WTM_POSITION, so an unset value of
            // -1000 gets stored.
            RubberStampPosition rubberStampPosition = convertToRubberStampPosition(mRubberStampPosition);

            final RubberStampConfig rubberStampConfig;

            // Settings common to every stamp type go into one builder. Each case below adds its
            // own content and calls build() exactly once.
            final RubberStampConfig.RubberStampConfigBuilder configBuilder = new RubberStampConfig.RubberStampConfigBuilder().
                    base(bmOriginal).
                    mAlpha(mAlpha).
                    mRotation(mRotation).
                    mRubberStampPosition(rubberStampPosition);



            // 1 uses the watermark image, 2 a QR code, 3 a barcode, and 0 or any other value the
            // saved text.
            switch (mSelectedStamp) {
                case 1:
                    rubberStampConfig = configBuilder.
                            rubberStampBitmap(getBitmapDimension(getBitmapWatermark(), mImgSize)).build();
                    break;
                case 2:
                    // The QR code encodes the saved URL preference, not the photo or its path.
                    String sValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("settings_watermark_qrcode_url", "www.photo-stamp.example");
                    Log.i("loadPref", "Pref settings_watermark_qrcode_url" + " - sValue: " + sValue);

                    Bitmap bitmap_qr_code = null;

                    // A 125 by 125 pixel QR bitmap, which getBitmapDimension may then enlarge by
                    // an integer factor.
                    final int width = 125;
                    final int height = 125;

                    final Map<EncodeHintType, Object> hints = new HashMap<>();
                    final QRCodeWriter writer = new QRCodeWriter();
                    try {
                        final BitMatrix bitMatrix = writer.encode(sValue, BarcodeFormat.QR_CODE, width, height, hints);
                        final int bitMatrixWidth = bitMatrix.getWidth();
                        final int bitMatrixHeight = bitMatrix.getHeight();
                        final int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
                        for (int y = 0; y < bitMatrixHeight; y++) {
                            // Pixels are stored row-major, so the module at (x, y) goes to index y
                            // * width + x; in a 125-wide matrix, (3, 2) lands at 253.
                            final int offset = y * bitMatrixWidth;
                            for (int x = 0; x < bitMatrixWidth; x++) {
                                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                            }
                        }
                        bitmap_qr_code = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
                        bitmap_qr_code.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
                    } catch (WriterException e) {
                        // QRGenerationException must be unchecked, since the method declares no
                        // throws. An encoding failure therefore ends the whole call before any
                        // stamping.
                        throw new QRGenerationException("Failed to create QR image from text due to underlying exception", e);
                    }

                    rubberStampConfig = configBuilder.
                            rubberStampBitmap(getBitmapDimension(bitmap_qr_code, mImgSize)).build();
                    break;
                case 3:
                    String text_code_bar="";
                    Bitmap bitmap_barcode=null;
                    Context applicationContext=activity.getApplicationContext();
                    // The barcode text is the last scanned barcode. If none was saved it falls
                    // back to the QR URL preference, and if that text is empty it falls back to a
                    // fixed string.
                    String sValue1= PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("settings_watermark_qrcode_url", "http://www.photo-stamp.example");
                    Log.i("loadPref", "Pref settings_watermark_qrcode_url" + " - sValue: " + sValue1);

                    String sValue2= PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("last_barcode", sValue1);
                    Log.i("loadPref", "Pref last_barcode" + " - sValue: " +sValue2);
                    Log.i("text_lenght",sValue2.length()+" | "+sValue2);
                    if(sValue2.length()>0)
                        text_code_bar=sValue2;
                    else
                        text_code_bar="www.photo-stamp.example";


                    try {


                        // A WriterException from the barcode generator is only printed, so
                        // bitmap_barcode stays null here.
                        bitmap_barcode = new BCGetter(activity).getBarcode(text_code_bar);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    rubberStampConfig = configBuilder.
                            rubberStampBitmap(getBitmapDimension(bitmap_barcode, mImgSize)).build();
                    break;
                case 0:
                    String fontPath = convertFontPositionToPath(mFontPosition);

                    Shader shader = getShader();
                    // Text stamps pass the size times three. With the default of 50 the library is
                    // asked for 150.
                    rubberStampConfig = configBuilder.
                            rubberStampString(mRubberStampString).
                            textColor(mTextColor).
                            textBackgroundColor(mTextBackgroundColor).
                            textShader(shader).
                            typeFacePath(fontPath).
                            textSize(mFontSize * 3).build();

                    break;
                // This repeats case 0, so unknown or unset stamp types also produce a text stamp.
                default:
                    fontPath = convertFontPositionToPath(mFontPosition);

                    shader = getShader();
                    rubberStampConfig = configBuilder.
                            rubberStampString(mRubberStampString).
                            textColor(mTextColor).
                            textBackgroundColor(mTextBackgroundColor).
                            textShader(shader).
                            typeFacePath(fontPath).
                            textSize(mFontSize * 3).build();
                    break;
            }

            // getBitmap defers the stamping, so addStamp runs on a computation thread only when
            // this subscribes. single() expects exactly one bitmap, which Observable.just
            // supplies.
            getBitmap(mRubberStamp, rubberStampConfig).
                    subscribeOn(Schedulers.computation()).
                    observeOn(AndroidSchedulers.mainThread()).
                    single().
                            subscribe(new Action1<Bitmap>() {
                                          @Override
                                          public void call(Bitmap bitmap) {
                                              // Runs on the main thread and replaces the file at
                                              // gpath with the stamped bitmap.
                                              SaveImage(bitmap,gpath);
                                          }
                                      }, new Action1<Throwable>() {
                                          @Override
                                          public void call(Throwable throwable) {
                                              // Failures are only logged, and the photo on disk is
                                              // left unchanged. getMessage() can be null, which
                                              // Log.e refuses, so it is logged as text.
                                              Log.e(TAG, String.valueOf(throwable.getMessage()));
                                          }
                                      }
                    );
        }
    }



    /**
     * Maps indexes 0 to 8 row by row over a 3 by 3 grid, with 9 as CUSTOM and 10 as TILE. Any
     * other value, including the -1000 default, gives CENTER.
     */
    private RubberStampPosition convertToRubberStampPosition(int position) {
        RubberStampPosition rubberStampPosition;
        SaveInt("WTM_POSITION",position);
        switch (position) {
            case 0:
                rubberStampPosition = RubberStampPosition.TOP_LEFT;
                break;
            case 1:
                rubberStampPosition = RubberStampPosition.TOP_CENTER;
                break;
            case 2:
                rubberStampPosition = RubberStampPosition.TOP_RIGHT;
                break;
            case 3:
                rubberStampPosition = RubberStampPosition.CENTER_LEFT;
                break;
            case 4:
                rubberStampPosition = RubberStampPosition.CENTER;
                break;
            case 5:
                rubberStampPosition = RubberStampPosition.CENTER_RIGHT;
                break;
            case 6:
                rubberStampPosition = RubberStampPosition.BOTTOM_LEFT;
                break;
            case 7:
                rubberStampPosition = RubberStampPosition.BOTTOM_CENTER;
                break;
            case 8:
                rubberStampPosition = RubberStampPosition.BOTTOM_RIGHT;
                break;

            case 9:
                rubberStampPosition = RubberStampPosition.CUSTOM;
                break;
            case 10:
                rubberStampPosition = RubberStampPosition.TILE;
                break;
            default:
                rubberStampPosition = RubberStampPosition.CENTER;
                break;
        }
        return rubberStampPosition;
    }

    /**
     * Stores the index under WTM_TEXT_FONTS, which is not the WTM_TEXT_FONT key
     * createWatermarkBeta reads. Indexes outside 0 to 2 use the first font.
     */
    public String convertFontPositionToPath(int index) {
        SaveInt("WTM_TEXT_FONTS",index);
        switch (index) {
            case 0:
                return "fonts/bebasneue.otf";
            case 1:
                return "fonts/caviardreams.ttf";
            case 2:
                return "fonts/champagne.ttf";
            default:
                return "fonts/bebasneue.otf";
        }

    }

    /**
     * Supplies null, so text stamps are configured with no shader.
     */
    public Shader getShader() {
        return null;
    }


    /**
     * Returns -1000 for a missing key, a value callers treat as unset through their default
     * branches.
     */
    public int LoadInt(String key)
    {
        int Nvalue=PreferenceManager.getDefaultSharedPreferences(context).getInt(key,-1000);
        Log.i(key, "" + Nvalue);
        return Nvalue;
    }

    public int LoadInt(String key,int defaultValue)
    {
        int Nvalue=PreferenceManager.getDefaultSharedPreferences(context).getInt(key,defaultValue);
        Log.i(key, "" + Nvalue);
        return Nvalue;
    }
    /**
     * A missing key gives an empty string, which becomes the text of a text stamp as it is.
     */
    public String LoadString(String key)
    {
        String Svalue=PreferenceManager.getDefaultSharedPreferences(context).getString(key,"");
        Log.i(key,""+Svalue);
        return Svalue;
    }

    /**
     * commit() writes synchronously, so a LoadInt made right after sees the new value.
     */
    public void SaveInt(String key,int value)
    {
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key,value);
        editor.commit();
        Log.i(key,""+value);
    }

    public void SaveString(String key,String value)
    {
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key,value);
        editor.commit();
        Log.i(key,""+value);
    }

    /**
     * Scales both sides by a whole-number factor. With size 3, the 125 pixel QR code becomes 375
     * by 375. Sizes below 1, including the -1000 default, are raised to 1, which keeps the
     * original size.
     */
    private Bitmap getBitmapDimension(Bitmap bitmap, int mImageSize) {
        if (mImageSize < 1) {
            mImageSize = 1;
        }
        // Filtering is off, so enlarged QR and barcode modules stay sharp-edged instead of
        // blurred.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * mImageSize, bitmap.getHeight() * mImageSize, false);
    }

    // stamping runs lazily, on subscription
    public Observable<Bitmap> getBitmap(final RubberStamp rubberStamp, final RubberStampConfig rubberStampConfig) {
        // Defer moves addStamp into subscription time, on whatever scheduler subscribeOn picks.
        return Observable.defer(new Func0<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() {
                Bitmap savedBitmap = rubberStamp.addStamp(rubberStampConfig);
                return Observable.just(savedBitmap);
            }
        });
    }


    /**
     * Static so it can be called without an instance. It takes the target path from the caller.
     */
    public static void SaveImage(Bitmap finalBitmap, String gpath) {

        File file = new File(gpath);
        // The stamped image is written to a temporary file first, and the old file is deleted and
        // replaced only once that write has worked. A failure leaves the photo at gpath as it was
        // and is thrown on to the caller.
        File temp = new File(gpath + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(temp);
            // JPEG at quality 100. Any EXIF data of the original, such as orientation, is not
            // written to the new file.
            boolean written = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // compress() reports failure by returning false rather than throwing, so the result is
            // checked before the original is touched.
            if (!written) throw new IOException("Could not write " + temp);
            if (file.exists()) {
                file.delete ();
            }
            // renameTo does not throw on failure, so its result is turned into an IOException.
            if (!temp.renameTo(file)) throw new IOException("Could not replace " + gpath);
        } catch (Exception e) {
            e.printStackTrace();
            // The temporary file is removed on every failure, whether or not it was written.
            temp.delete();
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads EXIF orientation from the file at the given path, not from the bitmap, and returns a
     * copy turned clockwise by that angle.
     */
    public Bitmap rotate(Bitmap bmp,String pathPhotoMd5Name)
    {
        try {
            int rotate = 0;
            ExifInterface exif = new ExifInterface(pathPhotoMd5Name);
            // Only plain 90, 180 and 270 degree values change the angle. Mirrored or undefined
            // orientations leave it at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            Matrix matrix = new Matrix();
            if (rotate > 0) {
                matrix.postRotate(rotate);
            }
            // With a zero angle the matrix stays identity and the bitmap is copied unrotated. For
            // 90 degrees, a 4000 by 3000 photo becomes 3000 by 4000.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }



}
