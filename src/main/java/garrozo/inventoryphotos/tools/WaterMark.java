/*
 * Stamps a watermark image onto a photo file and manages the watermark settings kept in the
 * default shared preferences. The addingWatermark task shows a loading dialog, then calls
 * createPictureWatermark off the UI thread. That method decodes the watermark with bitmapSDCard,
 * composes it onto the photo with overlay, overwrites the photo as JPEG and posts the reloaded
 * bitmap to the image view. overlay takes the watermark's size, alpha and position from
 * preferences. dialogWaterMarkPossition lets the user pick one of seven positions, saved as "1" to
 * "7" under watermark_pos, which overlay reads later. The activity field must be set, through the
 * one-argument constructor, before the preference, toast and dialog methods run; alertDialog is
 * shared between the picker and its click listeners.
 */
package garrozo.inventoryphotos.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import garrozo.inventoryphotos.R;
import garrozo.inventoryphotos.helper.Help;

@Keep
public class WaterMark {
	/**
	 * Decodes the whole file into a bitmap. Any exception, such as a missing file, is logged and
	 * leaves the result null; data that cannot be decoded also yields null.
	 */
	private Bitmap bitmapSDCard(String path) {
		Bitmap bMap = null;
		try {
			FileInputStream streamIn = new FileInputStream(path);
			BufferedInputStream buf = new BufferedInputStream(streamIn);
			bMap = BitmapFactory.decodeStream(buf);
			streamIn.close();
			buf.close();
		} catch (Exception e) {
			Log.e("Error reading file", e.toString());
		}
		return bMap;
	}

	/**
	 * activity and context are set together by the one-argument constructor; the no-argument
	 * constructor leaves both null.
	 */
	public Activity activity;
	public Context context;
	private void getWatermarkBeta() {
	}

	/**
	 * Reads only the image header, so no pixels are loaded, and returns {width, height}. A missing
	 * file shows a toast on activity and falls back to {100, 100}.
	 */
	private int[] bitmapSizes(String path) {

		File file = new File(path);
		if (file.exists())

		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int h0 = options.outHeight;
			int w0 = options.outWidth;
			int size[] = { w0, h0 };
			return size;
		} else
			Toast.makeText(activity, "File don't exist!", Toast.LENGTH_LONG).show();
		int size[] = { 100, 100 };
		return size;
	}

	/**
	 * overlay uses this {width, height} pair to keep the watermark's aspect ratio when scaling it;
	 * unlike bitmapSizes there is no existence check or fallback.
	 */
	private int[] getImageSize(String imageFilePathName) {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// this will only load the bitmap size info, not really loading the
		// contents of the bitmap itself.
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePathName, bmpFactoryOptions);
		int h0 = bmpFactoryOptions.outHeight;
		int w0 = bmpFactoryOptions.outWidth;
		Log.i("Sizes: ", "W: " + w0 + " - H: " + h0);
		int size[] = { w0, h0 };
		return size;
	}

	/**
	 * Recycles the input bitmap (unless it comes back unscaled as the result), so callers must not
	 * use bm after this call. The scale is set per axis, so the aspect ratio is only kept if the
	 * caller passes matching sizes.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		// Example: a 400x200 bitmap resized to 100x50 gives a scale of 0.25 on both axes, so the
		// shape is kept.
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		if (resizedBitmap != bm) bm.recycle();
		return resizedBitmap;
	}

	/**
	 * Each position icon saves its code under watermark_pos with a synchronous commit and then
	 * closes the dialog. The dialog is read from alertDialog when the click happens, so it only
	 * has to exist by then.
	 */
	private void setOnClickButtonWaterMarkPoss(ImageView btn_add, final String pos) {
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Context applicationContext = activity.getApplicationContext();
				String sName = "watermark_pos";
				String sValue = pos;
				SharedPreferences.Editor editor;
				editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
				editor.putString(sName, sValue);
				editor.commit();
				Log.i("savePref", "Pref " + sName + " - sValue: " + sValue);
				Log.i("SavePossition", "WTMARK: " + pos);
				alertDialog.dismiss();

			}
		});
	}
	public WaterMark() {
	}

	/**
	 * Keeps the activity for dialogs, toasts and UI-thread posting, and keeps its application
	 * context for preference reads.
	 */
	public WaterMark(Activity activity) {
		this.activity = activity;
		context = activity.getApplicationContext();
	}

	/**
	 * Assigned by dialogWaterMarkPossition and dismissed by the position listeners.
	 */
	public AlertDialog alertDialog;
	/**
	 * onPreExecute runs on the UI thread and shows a non-cancelable loading dialog before the
	 * background work starts; onPostExecute dismisses it when createPictureWatermark returns.
	 */
	public class addingWatermark extends AsyncTask<Void, Integer, Void> {

		public ProgressDialog mProgressDialog;
		public String path, watermark_path;
		public ImageView iv;

		public addingWatermark(String path, ImageView iv, String watermark_path) {
			this.path = path;
			this.iv = iv;
			this.watermark_path = watermark_path;

		}

		/**
		 * Runs off the UI thread; createPictureWatermark hands the image view's update to the UI thread.
		 */
		@Override
		public Void doInBackground(Void... params) {
			createPictureWatermark(path, iv, watermark_path);

			return null;
		}

		@Override
		public void onPostExecute(Void file_url) {
			mProgressDialog.dismiss();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.dialog_custom_loading);
			// The transparent window background leaves only the custom loading layout visible.
			mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			mProgressDialog.setIndeterminate(false);

			mProgressDialog.setCancelable(false);

		}
	}

	/**
	 * Decodes the photo, copies it into a new bitmap of the same size and config, and draws the
	 * scaled watermark on top. The watermark argument is recycled by getResizedBitmap, so callers
	 * must not reuse it.
	 */
	public Bitmap overlay(String imagePath, Bitmap watermark, String watermark_path) {
		Bitmap base = BitmapFactory.decodeFile(imagePath);
		Bitmap bmOverlay = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		Matrix matrix = new Matrix();
		canvas.drawBitmap(base, 0, 0, null);
		int[] sizes = getImageSize(watermark_path);
		Log.i("Dim-WT", String.valueOf(sizes[0]) + " - " + String.valueOf(sizes[1]));
		String sValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("settings_watermark_size", "50");
		Log.i("loadPref", "Pref settings_watermark_size - " + "sValue: " + sValue);
		// parseInt throws NumberFormatException if the stored size is not a whole number.
		int percent = Integer.parseInt(sValue);
		// watermark width is a percentage of the base width, height keeps the watermark's aspect ratio
		int proporW = base.getWidth() * percent / 100;
		// Example: a 4000-pixel-wide photo at 50 percent gives proporW 2000; an 800x400 watermark
		// then gets proporH 400*2000/800 = 1000. Integer division truncates, and a watermark width
		// of 0 would throw ArithmeticException.
		int proporH = sizes[1] * proporW / sizes[0];
		watermark = getResizedBitmap(watermark, proporW, proporH);
		Paint paint = new Paint();

		sValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("settings_watermark_transparency", "50");
		Log.i("loadPref", "Pref settings_watermark_transparency - " + "sValue: " + sValue);
		// The stored value is used directly as a 0 to 255 alpha, where 0 is invisible, so the
		// default of 50 draws a faint watermark.
		paint.setAlpha(Integer.parseInt(sValue));

		sValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("watermark_pos", "");
		Log.i("loadPref", "Pref watermark_pos - " + "sValue: " + sValue);

		// Codes 1 to 7 mean top-left, top-centre, top-right, centre, bottom-left, bottom-centre
		// and bottom-right. Edge placements keep a 50-pixel margin.
		if (sValue.equalsIgnoreCase("1")) {
			canvas.drawBitmap(watermark, 50, 50, paint);
		} else {
			sValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("watermark_pos", "");
			Log.i("loadPref", "Pref watermark_pos - " + "sValue: " + sValue);
			if (sValue.equalsIgnoreCase("2")) {
				canvas.drawBitmap(watermark, base.getWidth() / 2 - watermark.getWidth() / 2, 50, paint);
			} else {
				sValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("watermark_pos", "");
				Log.i("loadPref", "Pref watermark_pos - " + "sValue: " + sValue);
				if (sValue.equalsIgnoreCase("3")) {
					// Example: a 4000-pixel-wide photo with a 2000-pixel watermark gives x = 4000
					// - (2000 + 50) = 1950, so the right edge sits 50 pixels in.
					canvas.drawBitmap(watermark, base.getWidth() - (watermark.getWidth() + 50), 50, paint);
				} else {
					sValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("watermark_pos", "");
					Log.i("loadPref", "Pref watermark_pos - " + "sValue: " + sValue);
					if (sValue.equalsIgnoreCase("4")) {
						canvas.drawBitmap(watermark, base.getWidth() / 2 - watermark.getWidth() / 2, base.getHeight() / 2 - watermark.getHeight() / 2, paint);
					} else {
						sValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("watermark_pos", "");
						Log.i("loadPref", "Pref watermark_pos - " + "sValue: " + sValue);
						if (sValue.equalsIgnoreCase("5")) {
							canvas.drawBitmap(watermark, 50, base.getHeight() - (watermark.getHeight() + 50), paint);
						} else {
							sValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("watermark_pos", "");
							Log.i("loadPref", "Pref watermark_pos - " + "sValue: " + sValue);
							if (sValue.equalsIgnoreCase("6")) {
								canvas.drawBitmap(watermark, base.getWidth() / 2 - watermark.getWidth() / 2, base.getHeight() - (watermark.getHeight() + 50), paint);
							} else {
								sValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("watermark_pos", "");
								Log.i("loadPref", "Pref watermark_pos - " + "sValue: " + sValue);
								if (sValue.equalsIgnoreCase("7")) {
									canvas.drawBitmap(watermark, base.getWidth() - (watermark.getWidth() + 50), base.getHeight() - (watermark.getHeight() + 50), paint);
								} else {
									// Any value that is not a code from 1 to 7 lands here and is
									// centred the same way as code 4.
									canvas.drawBitmap(watermark, base.getWidth() / 2 - watermark.getWidth() / 2, base.getHeight() / 2 - watermark.getHeight() / 2, paint);
								}
							}
						}
					}
				}

			}

		}

		// The decoded base and the resized watermark are not returned; only the composed copy is.
		return bmOverlay;
	}
/**
 * Overwrites the source file at path with a quality-100 JPEG of the watermarked image, then
 * reloads it into iv on the UI thread.
 */
public void createPictureWatermark(String path, ImageView iv, String watermark_path)
{
	// The watermark path is read twice: fully decoded for drawing, and header-only inside overlay
	// for its dimensions.
	Bitmap bmp = overlay(path, bitmapSDCard(watermark_path), watermark_path);
	File f = new File(path);
	FileOutputStream fos = null;
	try {
		fos = new FileOutputStream(f);
	} catch (FileNotFoundException e1) {
		e1.printStackTrace();
		// Nothing can be written, so the photo and its preview stay as they are.
		return;
	}
	// The whole JPEG is encoded in memory before it is written, and the same file the photo was
	// read from is overwritten.
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	byte[] byteArray = stream.toByteArray();
	try {
		fos.write(byteArray);
	} catch (IOException e) {
		e.printStackTrace();
	} finally {
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	try {
		// For a plain file path without '?' or '#', Uri.getPath gives back the same path, so f2 is
		// the file just written.
		Uri myUri = Uri.parse(path);
		try {
			File f2 = new File(myUri.getPath());
			if (f2.exists()) {
				Log.i("Image", "Exist: " + myUri.getPath());
				// Decoding stays on the calling background thread; only setImageBitmap is posted
				// to the UI thread.
				final Bitmap stamped = BitmapFactory.decodeFile(myUri.getPath());
				// Views are touched on the UI thread only; the task calls this from its background thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(stamped);
					}
				});

			} else
				Log.i("Image", "Dont exist: " + myUri.getPath());
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	} catch (Exception e) {
	}
}

	/**
	 * Builds the position picker. The icon for the currently saved position shows the image from
	 * watermark_path; the other icons keep what the layout gives them.
	 */
	public void dialogWaterMarkPossition() {
		final Help help = new Help(activity);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
		View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_watermark_position, null);
		ImageView btn_pos1 = mView.findViewById(R.id.dialog_pos1_lefttop);
		ImageView btn_pos2 = mView.findViewById(R.id.dialog_pos2_centertop);
		ImageView btn_pos3 = mView.findViewById(R.id.dialog_pos3_righttop);
		ImageView btn_pos4 = mView.findViewById(R.id.dialog_pos4_center);
		ImageView btn_pos5 = mView.findViewById(R.id.dialog_pos5_leftbotton);
		ImageView btn_pos6 = mView.findViewById(R.id.dialog_pos6_centerBotton);
		ImageView btn_pos7 = mView.findViewById(R.id.dialog_pos7_rightbotton);
		String pos = help.getStringPref("watermark_pos");
		if (pos.equalsIgnoreCase("1")) {
			help.setImageIV(btn_pos1, Uri.parse(help.getStringPref("watermark_path")));
		}
		if (pos.equalsIgnoreCase("2")) {
			help.setImageIV(btn_pos2, Uri.parse(help.getStringPref("watermark_path")));
		}
		if (pos.equalsIgnoreCase("3")) {
			help.setImageIV(btn_pos3, Uri.parse(help.getStringPref("watermark_path")));
		}
		if (pos.equalsIgnoreCase("4")) {
			help.setImageIV(btn_pos4, Uri.parse(help.getStringPref("watermark_path")));
		}
		if (pos.equalsIgnoreCase("5")) {
			help.setImageIV(btn_pos5, Uri.parse(help.getStringPref("watermark_path")));
		}
		if (pos.equalsIgnoreCase("6")) {
			help.setImageIV(btn_pos6, Uri.parse(help.getStringPref("watermark_path")));
		}
		if (pos.equalsIgnoreCase("7")) {
			help.setImageIV(btn_pos7, Uri.parse(help.getStringPref("watermark_path")));
		}
		// The listeners look up alertDialog when clicked, so attaching them before the dialog is
		// created below works.
		setOnClickButtonWaterMarkPoss(btn_pos1, "1");
		setOnClickButtonWaterMarkPoss(btn_pos2, "2");
		setOnClickButtonWaterMarkPoss(btn_pos3, "3");
		setOnClickButtonWaterMarkPoss(btn_pos4, "4");
		setOnClickButtonWaterMarkPoss(btn_pos5, "5");
		setOnClickButtonWaterMarkPoss(btn_pos6, "6");
		setOnClickButtonWaterMarkPoss(btn_pos7, "7");
		mBuilder.setView(mView);

		// Stored in the field so the click listeners can dismiss this dialog.
		alertDialog = mBuilder.create();

		alertDialog.show();
	}

	public boolean addWatermark() {
		// Uses context, so this needs the one-argument constructor; the default is false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("opc_img_watermark", false);
	}

	/**
	 * Returns true when a file exists at the saved watermark_path; otherwise it shows a toast on
	 * activity and returns false.
	 */
	public boolean existWaterMark() {
		Context applicationContext = activity.getApplicationContext();
		String sValue = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("watermark_path", "");
		Log.i("loadPref", "Pref watermark_path - " + "sValue: " + sValue);
		File f2 = new File(sValue);
		if (f2.exists())
			return true;
		else
			Toast.makeText(activity, "There is not a watermark image!", Toast.LENGTH_LONG).show();

		return false;
	}

	public int watermarkTransparency() {
		// Reads opc_img_watermark_trans with a default of "40"; a non-numeric value makes parseInt
		// throw NumberFormatException.
		String sValue = PreferenceManager.getDefaultSharedPreferences(context).getString("opc_img_watermark_trans", "40");

		return Integer.parseInt(sValue);
	}

	public String getBitmapPath(Context context, Bitmap bmp) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// insertImage stores bmp in the shared image collection with the title "Title" and returns
		// its content URI string, or null if the insert fails.
		String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "Title", null);
		return path;
	}
/**
 * Draws both bitmaps at the origin with an identity matrix onto a copy sized to the base, so any
 * part of the overlay beyond the base's bounds is clipped.
 */
public Bitmap overlay(Bitmap imageBase, Bitmap imageOverlay){
	Bitmap bmOverlay = Bitmap.createBitmap(imageBase.getWidth(), imageBase.getHeight(), imageBase.getConfig());
	Canvas canvas = new Canvas(bmOverlay);
	canvas.drawBitmap(imageBase, new Matrix(), null);
	canvas.drawBitmap(imageOverlay, new Matrix(),  null);
	return bmOverlay;
}
	/**
	 * Draws straight into imageBase at (0, 0) rather than into a copy, so imageBase must be
	 * mutable; a Canvas on an immutable bitmap throws IllegalStateException.
	 */
	public void putOverlay(Bitmap imageBase, Bitmap imageOverlay){
		int dx = 0;
		int dy = 0;
		Canvas c = new Canvas(imageBase);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		c.drawBitmap(imageOverlay, dx, dy, paint);
	}


}
