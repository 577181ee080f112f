/*
 * Lets the user build a watermark ("rubber stamp") over a bundled sample photo from text, an image
 * file, a QR code or a barcode, preview it, and keep the chosen settings. The views are wired in
 * init, and setListeners attaches handlers that update the public fields, which
 * generateRubberStamp reads on each run. generateRubberStamp builds a RubberStampConfig, renders
 * it on a background scheduler, shows the result on the main thread and writes every setting to
 * the default SharedPreferences. setSavedPreferences reads those settings back into the controls
 * at startup and after each type change, then regenerates the preview, so preferences are the
 * shared state between runs and activity instances.
 */
package garrozo.inventoryphotos.tools;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;
import com.mellevik.rubberstamp.RubberStamp;
import com.mellevik.rubberstamp.RubberStampConfig;
import com.mellevik.rubberstamp.RubberStampPosition;

import java.io.File;
import java.util.HashMap;

import garrozo.inventoryphotos.R;
import garrozo.inventoryphotos.qrcode.core.exception.QRGenerationException;
import garrozo.inventoryphotos.tools_barcode.BCGetter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.internal.operators.OperatorSingle;
import rx.schedulers.Schedulers;

@Keep
public class WaterMarkBetaSelector extends AppCompatActivity {

    /**
     * Used only as the log tag for errors raised while the stamp is rendered.
     */
    public static final String TAG = "Sample";

    public ImageView mImageView;

    public RadioGroup mRadioGroup;
    public Button mSaveButton;

    /**
     * Sample photo decoded in init; every generation draws the stamp onto this same bitmap.
     */
    public Bitmap mBaseBitmap;

    public LinearLayout mTextLayoutWrapper;


    public TextView mTextColor;
    public Button mButtonColor;

    public TextView mTextBackgroundColor;
    public Button mButtonBackGroundColor;



    public SeekBar mAlphaSeekBar;
    public SeekBar mRotationSeekBar;
    public SeekBar mImgSizeSeekBar;
    public SeekBar mTextSizeSeekBar;


    public Spinner mRubberStampPosition;
    public EditText mRubberStampText;
    public Spinner mTextFonts;
    public Switch mShaderSwitch;
    public Button mGenerateButton;
    public Button mResetButton;
    public ColorPicker mColorPicker;
    public RubberStamp mRubberStamp;

    public RadioButton mRadioButton_text, mRadioButton_img, mRadioButton_qrcode, mRadioButton_barcode;

    /**
     * Current text and background colors: red and transparent at first, then replaced by saved
     * values in setSavedPreferences and by color picker callbacks.
     */
    public int mTextColorValue = Color.RED;
    public int mTextBackgroundColorValue = Color.TRANSPARENT;
    public int wtm_selected = 0; //0-text, 1-img, 2-qrcode, 3-barcode

    /**
     * Maps a spinner index to a stamp position, and as a side effect saves that index under
     * WTM_POSITION, so every generation stores it. The spinner entries must stay in this order; an
     * index outside 0 to 10 keeps CENTER.
     */
    private RubberStampPosition convertToRubberStampPosition(int spinnerPosition) {
        RubberStampPosition rubberStampPosition = RubberStampPosition.CENTER;
        SaveInt("WTM_POSITION", spinnerPosition);
        switch (spinnerPosition) {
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
        }
        return rubberStampPosition;
    }

    /**
     * Builds a barcode bitmap through BCGetter from fixed text and scales it by density; on
     * WriterException it prints the trace and returns null, which the caller hands to the stamp
     * builder as is.
     */
    private Bitmap getBarcodeWatermark(int density) {
        try {
            BCGetter bcgetter = new BCGetter(this);
            Bitmap bitmap_barcode = bcgetter.getBarcode("www.stamp-vendor.example");
            return getBitmapDimension(bitmap_barcode,density);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales by a whole-number factor, with values below 1 raised to 1, so seek bar progress 0
     * keeps the original size; e.g. 40x20 at density 3 becomes 120x60. Filtering is off, so each
     * source pixel becomes a solid block and code edges stay sharp.
     */
    private Bitmap getBitmapDimension(Bitmap bm, int density) {
        int fromWidth, fromHeight;
        fromWidth = bm.getWidth();
        fromHeight = bm.getHeight();
        if (density < 1) density = 1;
        fromWidth = fromWidth * density;
        fromHeight = fromHeight * density;
        return Bitmap.createScaledBitmap(bm, fromWidth, fromHeight, false);
    }

    private Bitmap getBitmapWatermark(int density) {
        // When no path is stored, the file no longer exists or is not a readable image, the
        // bundled logo is used instead.
        String sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("watermark_path", "");
        Log.i("loadPref", "Pref watermark_path - sValue: " + sPref);
        Bitmap bitmap_img = null;

        File f = new File(sPref);
        if (f.exists()) {
            Log.i("watermark-exist", f.getAbsolutePath());
            bitmap_img = BitmapFactory.decodeFile(f.getPath());
        }
        if (bitmap_img == null) {
            bitmap_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo);
        }
        return getBitmapDimension(bitmap_img,density);
    }

    private Bitmap getQRCodeWatermark(int density) {
        // Encodes the URL from the settings key, falling back to the fixed default text.
        String sPref_qr = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("settings_watermark_qrcode_url", "www.stamp-vendor.example");
        Log.i("loadPref", "Pref settings_watermark_qrcode_url - sValue: " + sPref_qr);
        Bitmap bitmap = null;

        // Empty hints leave every ZXing encoding option at its default.
        HashMap hints = new HashMap();
        QRCodeWriter writer = new QRCodeWriter();
        // Requested side in pixels before density scaling; at density 4 a 125x125 matrix becomes
        // 500x500.
        int qrSize = 125;
        try {
            BitMatrix bitMatrix = writer.encode(sPref_qr, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // Row-major ARGB buffer: pixel (x, y) sits at y*width + x, opaque black for a set
            // module and opaque white otherwise.
            int[] pixels = new int[width * height];
            int blackColor = 0xff000000;
            int whiteColor = 0xffffffff;
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? blackColor : whiteColor;
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the rows are packed with no padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            // The method declares no throws clause, so this exception is unchecked; it surfaces in
            // generateRubberStamp before the Observable exists, on the calling thread, not in the
            // error callback.
            throw new QRGenerationException("Failed to create QR image from text due to underlying exception", e);
        }
        return getBitmapDimension(bitmap,density);
    }

    public String LoadString(String sName) {
        String sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(sName, "");
        Log.i(sName, "" + sPref);
        return sPref;
    }

    /**
     * -1000 is the value returned for a missing key, and setSavedPreferences tests for it to skip
     * unsaved settings.
     */
    public int LoadInt(String sName) {
        int sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(sName, -1000);
        Log.i(sName, "" + sPref);
        return sPref;
    }

    /**
     * Same as the overload above, but the caller supplies the value used when the key is missing.
     */
    public int LoadInt(String sName, int def) {
        int sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(sName, def);
        Log.i(sName, "" + sPref);
        return sPref;
    }



    /**
     * commit writes the change to storage on the calling thread before returning.
     */
    public void SaveInt(String sName, int value) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        ed.putInt(sName, value);
        ed.commit();
        Log.i(sName, String.valueOf(value));
    }

    public void SaveString(String sName, String value) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        ed.putString(sName, value);
        ed.commit();
        Log.i(sName, String.valueOf(value));
    }








    /**
     * Saves the index under WTM_TEXT_FONTS as a side effect; the font restored at startup is read
     * from WTM_TEXT_FONT, which generateRubberStamp stores separately. Any index other than 1 or 2
     * gives the first font.
     */
    public String convertFontPositionToPath(int fontPosition) {
        SaveInt("WTM_TEXT_FONTS", fontPosition);
        switch (fontPosition) {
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
     * Reads every control, builds one config, renders it off the main thread, then persists the
     * settings. Only the type-specific part differs: image, QR and barcode set a stamp bitmap, and
     * text sets string, colors, font and size.
     */
    public void generateRubberStamp() {
        RubberStampConfig config;
        int alpha = mAlphaSeekBar.getProgress();
        int rotation = mRotationSeekBar.getProgress();
        // Seek bar progress, used as the integer multiplier in getBitmapDimension.
        int density =  mImgSizeSeekBar.getProgress();

        RubberStampPosition rubberStampPosition = convertToRubberStampPosition(mRubberStampPosition.getSelectedItemPosition());

        // Stored under WTM_TEXT_IMAGE: 1 for any bitmap stamp, -1 for text.
        int text_img = 1; // 1: img / -1: text


        RubberStampConfig.RubberStampConfigBuilder builder = new RubberStampConfig.RubberStampConfigBuilder()
                .base(mBaseBitmap)
                .mAlpha(alpha)
                .mRotation(rotation)
                .mRubberStampPosition(rubberStampPosition);
        // The watermark bitmap is decoded or encoded here, on the calling thread; only addStamp
        // runs on the computation scheduler.
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.bitmapRubberStamp) {
            builder.rubberStampBitmap(getBitmapWatermark(density));
            config = builder.build();
        } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.QRCodeRubberStamp) {
            builder.rubberStampBitmap(getQRCodeWatermark(density));
            config = builder.build();
        } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.barcodeRubberStamp) {
            builder.rubberStampBitmap(getBarcodeWatermark(density));
            config = builder.build();
        } else {
            text_img = -1;
            String fontPath = convertFontPositionToPath(mTextFonts.getSelectedItemPosition());
            Shader shader = getShader();
            // The two builders match except that textShader is set only when getShader returned a
            // gradient.
            if (shader == null) {
                config = builder
                        .rubberStampString(mRubberStampText.getText().toString())
                        .textColor(mTextColorValue)
                        .textBackgroundColor(mTextBackgroundColorValue)
                        .typeFacePath(fontPath)
                        .textSize(mTextSizeSeekBar.getProgress()*3)
                        .build();
            } else {
                config = builder
                        .rubberStampString(mRubberStampText.getText().toString())
                        .textColor(mTextColorValue)
                        .textBackgroundColor(mTextBackgroundColorValue)
                        .typeFacePath(fontPath)
                        .textSize(mTextSizeSeekBar.getProgress()*3)
                        .textShader(shader)
                        .build();
            }
        }


        // Nothing is rendered until subscribe, because getBitmap defers the work.
        Observable<Bitmap> bitmapObservable = getBitmap(mRubberStamp, config);
        bitmapObservable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .lift(OperatorSingle.<Bitmap>instance())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        mImageView.setImageBitmap(bitmap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, throwable.getMessage());
                    }
                });

        // These writes run right after subscribing, not after rendering, so the settings are kept
        // even if the stamp fails.
        SaveInt("WTM_SELECTED", wtm_selected);
        SaveInt("WTM_ALPHA", alpha);
        SaveInt("WTM_ROTATION", rotation);
        SaveInt("WTM_IMG_SIZE", density);
        SaveInt("WTM_TEXT_IMAGE", text_img);
        SaveString("WTM_TEXT", mRubberStampText.getText().toString());
        SaveInt("WTM_TEXT_COLOR", mTextColorValue);
        SaveInt("WTM_TEXT_COLOR_BG", mTextBackgroundColorValue);
        SaveInt("WTM_TEXT_FONT", mTextFonts.getSelectedItemPosition());
        SaveInt("WTM_TEXT_SIZE", mTextSizeSeekBar.getProgress());

    }

    /**
     * defer delays addStamp until subscription, so it runs on the scheduler chosen by subscribeOn
     * instead of on the caller's thread.
     */
    public Observable<Bitmap> getBitmap(final RubberStamp rubberStamp, final RubberStampConfig config) {
        return Observable.defer(new Func0<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() {
                Bitmap bitmap = rubberStamp.addStamp(config);
                return Observable.just(bitmap);
            }
        });
    }

    /**
     * Returns null while the switch is off, and the caller then leaves the shader unset. With null
     * positions the five colors are spaced evenly over 0 to 100 px, MIRROR reflects the pattern
     * beyond that range, and the 90 degree local rotation turns the bands.
     */
    public Shader getShader() {
        Shader mShader = null;
        if (mShaderSwitch.isChecked()) {
            int[] colors = new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};
            mShader = new LinearGradient(0, 0, 0, 100, colors, null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            mShader.setLocalMatrix(matrix);
        }
        return mShader;
    }

    /**
     * Must run before setListeners and setSavedPreferences, which use the fields set here. The
     * picker starts at RGB 255, 0, 0, the same red as the default text color.
     */
    public void init() {
        mRadioGroup = findViewById(R.id.radioGroup);

        mRadioButton_text = findViewById(R.id.textRubberStamp);
        mRadioButton_img = findViewById(R.id.bitmapRubberStamp);
        mRadioButton_qrcode = findViewById(R.id.QRCodeRubberStamp);
        mRadioButton_barcode = findViewById(R.id.barcodeRubberStamp);


        mImageView = findViewById(R.id.imageView);
        mBaseBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.image_watermark);
        mGenerateButton = findViewById(R.id.generateRubberStamp);
        mResetButton = findViewById(R.id.resetRubberStamp);
        mSaveButton = findViewById(R.id.saveRubberStamp);

        mAlphaSeekBar = findViewById(R.id.alphaSeekBar);
        mRotationSeekBar = findViewById(R.id.rotationSeekBar);
        mTextSizeSeekBar = findViewById(R.id.textSizeSeekBar);
        mImgSizeSeekBar = findViewById(R.id.imgSizeSeekBar);

        mRubberStampPosition = findViewById(R.id.rubberStampPositions);
        mTextFonts = findViewById(R.id.textFonts);
        mTextLayoutWrapper = findViewById(R.id.textLayoutWrapper);
        mTextColor = findViewById(R.id.textColor);
        mTextBackgroundColor = findViewById(R.id.textBackgroundColor);
        mButtonColor = findViewById(R.id.rTextColor);
        mButtonBackGroundColor = findViewById(R.id.rTextBackgroundColor);
        mRubberStampText = findViewById(R.id.rubberStampEditText);
        mShaderSwitch = findViewById(R.id.shaderSwitch);
        mColorPicker = new ColorPicker(this, 255, 0, 0);
        mRubberStamp = new RubberStamp(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views first, then handlers, then the background swatch, then the
        // saved state, which also renders the first preview.
        setContentView(R.layout.activity_rubberstamp);
        init();
        setListeners();
        setDefaults();
        setSavedPreferences();
    }

    /**
     * Index 2 is the right-hand compound drawable, and the layout must supply a GradientDrawable
     * there or the cast throws. The picker is closed once the swatch is repainted.
     */
    public void setColor(TextView textView, int color) {
        GradientDrawable gradientDrawable = (GradientDrawable) textView.getCompoundDrawables()[2];
        gradientDrawable.setColor(color);
        mColorPicker.dismiss();
    }

    /**
     * Only the background swatch is painted here; setSavedPreferences paints both swatches
     * afterwards.
     */
    public void setDefaults() {
        //Setting up the initial color for the TextView
        GradientDrawable backgroundColor = (GradientDrawable) mTextBackgroundColor.getCompoundDrawables()[2];
        backgroundColor.setColor(mTextBackgroundColorValue);
    }

    public void setListeners() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The text controls are shown only for a text stamp and hidden for the three
                // bitmap types.
                if (checkedId == mRadioButton_text.getId()) {
                     //0-text, 1-img, 2-qrcode, 3-barcode
                    mTextLayoutWrapper.setVisibility(LinearLayout.VISIBLE);
                    wtm_selected = 0;
                } else if (checkedId == mRadioButton_img.getId()) {
                    mTextLayoutWrapper.setVisibility(LinearLayout.GONE);
                    wtm_selected = 1;
                } else if (checkedId == mRadioButton_qrcode.getId()) {
                    mTextLayoutWrapper.setVisibility(LinearLayout.GONE);
                    wtm_selected = 2;
                } else if (checkedId == mRadioButton_barcode.getId()) {
                    mTextLayoutWrapper.setVisibility(LinearLayout.GONE);
                    wtm_selected = 3;
                }
                // Saving and then reloading applies the new type and regenerates the preview at
                // once.
                SaveInt("WTM_SELECTED", wtm_selected);
                setSavedPreferences();
            }
        });
        mGenerateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateRubberStamp();
            }
        });
        // Relaunches this activity with the same intent; the new instance restores the last saved
        // settings from preferences.
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(getIntent());
            }
        });
        // Runs the same generate-and-persist path as the generate button.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateRubberStamp();
            }
        });

        // The picker callback is replaced on every touch, so the chosen color goes to the swatch
        // touched last; returning true consumes the event.
        mTextColor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mColorPicker.show();
                mColorPicker.callback = new ColorPickerCallback() {
                    @Override
                    public void onColorChosen(int color) {
                        setColor(mTextColor, color);
                        mTextColorValue = color;
                    }
                };
                return true;
            }
        });
        // Only the stored text color becomes transparent; the swatch is not repainted here.
        mButtonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextColorValue = Color.TRANSPARENT;
            }
        });

        mTextBackgroundColor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mColorPicker.show();
                mColorPicker.callback = new ColorPickerCallback() {
                    @Override
                    public void onColorChosen(int color) {
                        setColor(mTextBackgroundColor, color);
                        mTextBackgroundColorValue = color;
                    }
                };
                return true;
            }
        });
        // Only the stored background color becomes transparent; the swatch keeps its current
        // color.
        mButtonBackGroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextBackgroundColorValue = Color.TRANSPARENT;
            }
        });
    }
    /**
     * Pushes the saved settings into the controls, then regenerates, which saves them again.
     */
    public void setSavedPreferences() {
        // With no saved type (-1000), none of the branches match, and the radio group keeps its
        // layout state.
        wtm_selected = LoadInt("WTM_SELECTED");
        if (wtm_selected == 0) {
            Log.i("load","text");
            // Checking a different button fires the change listener, which saves and calls this
            // method again; in the nested call the button is already checked, so no new event
            // fires and the nesting stops there, but the preview is generated in both calls.
            mRadioGroup.check(R.id.textRubberStamp);
            //0-text, 1-img, 2-qrcode, 3-barcode
        } else if (wtm_selected == 1) {
            Log.i("load","img");
            mRadioGroup.check(R.id.bitmapRubberStamp);
        } else if (wtm_selected == 2) {
            Log.i("load","qrcode");
            mRadioGroup.check(R.id.QRCodeRubberStamp);
        } else if (wtm_selected == 3) {
            Log.i("load","barcode");
            mRadioGroup.check(R.id.barcodeRubberStamp);
        }

        // Each slider keeps its layout value when its key was never saved.
        int alpha = LoadInt("WTM_ALPHA");
        if (alpha != -1000)
            mAlphaSeekBar.setProgress(alpha);
        int rotation = LoadInt("WTM_ROTATION");
        if (rotation != -1000)
            mRotationSeekBar.setProgress(rotation);
        int img_density = LoadInt("WTM_IMG_SIZE");
        if (img_density != -1000)
            mImgSizeSeekBar.setProgress(img_density);
        // The position index stored by convertToRubberStampPosition on each generation.
        int wtm_position = LoadInt("WTM_POSITION");
        if (rotation != -1000)
            mRubberStampPosition.setSelection(wtm_position);

        mRubberStampText.setText(LoadString("WTM_TEXT"));

        // The current field values serve as fallbacks, so a first launch keeps red text on a
        // transparent background.
        mTextColorValue = LoadInt("WTM_TEXT_COLOR", mTextColorValue);
        mTextBackgroundColorValue = LoadInt("WTM_TEXT_COLOR_BG", mTextBackgroundColorValue);
        // The saved colors are shown on the swatches, as a chosen color is.
        ((GradientDrawable) mTextColor.getCompoundDrawables()[2]).setColor(mTextColorValue);
        ((GradientDrawable) mTextBackgroundColor.getCompoundDrawables()[2]).setColor(mTextBackgroundColorValue);
        mTextFonts.setSelection(LoadInt("WTM_TEXT_FONT"));
        // With no saved text size, progress 50 is used.
        mTextSizeSeekBar.setProgress(LoadInt("WTM_TEXT_SIZE",50));

        // Renders the preview from the restored settings and, through generateRubberStamp, saves
        // them again.
        generateRubberStamp();
    }
}
