/*
 * Captures a photo or a video through the system camera app into a folder built from preferences
 * and on-screen fields, and names the file from a name field, a counter and an optional scanned
 * barcode. onCreate wires the fields and buttons. Text changes refresh a preview name through
 * getOutputMediaFileString, and tapping the image calls takePhotoVideo. That call resolves the
 * target through getOutputMediaFileUri, which sets mediaStorageDir, fileUri and final_photo_name,
 * and it may first ask about overwriting. onActivityResult receives both barcode scans and capture
 * results (request codes 100 and 200), then resets the overwrite flags. The shared fields
 * file_num, ask_overwrite and overwrite decide which number each new file gets.
 */
package garrozo.inventoryphotos;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import garrozo.inventoryphotos.adapter.AdapterDBHelper;
import garrozo.inventoryphotos.helper.ADSConsentHelper;
import garrozo.inventoryphotos.helper.DialogHelper;
import garrozo.inventoryphotos.helper.FileName;
import garrozo.inventoryphotos.helper.Help;
import garrozo.inventoryphotos.helper.SingleMediaScanner;
import garrozo.inventoryphotos.helper.fPoss;
import garrozo.inventoryphotos.tools.WaterMark;
import garrozo.inventoryphotos.tools.WaterMarkBetaTool;
import garrozo.inventoryphotos.tools_barcode.BCGetter;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomCameraActivity extends AppCompatActivity {

    /**
     * Mode taken from the "camera" intent extra: "photo" (any case) selects photo capture, and any
     * other value selects video.
     */
    public String camera = "";
    public ImageView iv_img, iv_barcode, iv_barcode_info, iv_barcode_temp;
    public EditText et_name, et_number, et_qrcode, et_temp_folder;
    public Button btn_min, btn_plus;
    public TextView tv_folder, tv_take_new, tv_open_file, tv_open_folder,
            tv_imput, tv_info, tv_settings, tv_watermark,tv_finalfname,tv_finalfoldername;
    public LinearLayout layout_take, layout_watch;

    /**
     * Content of the last barcode written into the file name; the next scan uses it to find and
     * strip the old barcode, and the beta watermark check reads it.
     */
    public String last_qrcode = "";
    /**
     * Counter passed to fname.getFileName. The number field's watcher and the +/- buttons keep it
     * in step with the field, and getFileName can raise it while it searches for a free name.
     */
    public int file_num = 0;
    public Uri fileUri;
    /**
     * mediaStorageDir is recomputed by both getOutput methods. tempMediaFile is that folder's
     * path, set in getOutputMediaFileUri just before getFileName probes it for existing files.
     */
    public File mediaStorageDir, tempMediaFile;
    public int barcode_type = 0; //0 -> File Name | 1 -> Temporal Folder Name
    /**
     * ask_overwrite is set by the +/- buttons so that a number chosen by hand is used as is.
     * overwrite is set by the dialog's positive button to reuse the existing name.
     * onActivityResult clears both, and the dialog also clears ask_overwrite.
     */
    public boolean quest_overwrite = false,ask_overwrite = false, overwrite = false;
    public Help help ;
    public DialogHelper dhelp;
    public FileName fname;

    /**
     * photo_info comes from the info dialog and goes into the database JSON as "in".
     * final_photo_name is the file path relative to its folder, with a leading separator, and goes
     * in as "fi".
     */
    public String photo_info="", final_photo_name="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        help = new Help(CustomCameraActivity.this);
        dhelp = new DialogHelper(CustomCameraActivity.this);
        fname = new FileName(CustomCameraActivity.this);
        // A value of "photo" selects photo mode; every later mode check compares against it.
        camera = getIntent().getStringExtra("camera");


        iv_img=findViewById(R.id.camera_img);
        iv_barcode=findViewById(R.id.camera_barcode);
        iv_barcode_info=findViewById(R.id.camera_qrcodeinfo_iv);
        iv_barcode_temp=findViewById(R.id.camera_barcode_temp);

        et_name=findViewById(R.id.camera_name);
        et_number=findViewById(R.id.camera_number);
        et_qrcode=findViewById(R.id.camera_qrcodeinfo);
        btn_min = findViewById(R.id.camera_btn_minus);
        btn_plus = findViewById(R.id.camera_btn_plus);

        tv_folder =findViewById(R.id.camera_folder);
        et_temp_folder=findViewById(R.id.camera_folder_temp_et);

        tv_take_new=findViewById(R.id.camera_take_new);
        tv_open_file =findViewById(R.id.camera_open_image);
        tv_open_folder =findViewById(R.id.camera_open_folder);
        tv_imput=findViewById(R.id.camera_keyboard);
        tv_info=findViewById(R.id.camera_info);
        tv_settings=findViewById(R.id.camera_settings);
        tv_watermark=findViewById(R.id.camera_addwatermark);
        tv_finalfname=findViewById(R.id.camera_finalfilename);
        tv_finalfoldername=findViewById(R.id.camera_foldername);


        layout_take=findViewById(R.id.camera_layout_take);
        layout_watch=findViewById(R.id.camera_layout_watch);


        // Recomputes the preview file name for the current mode with save_folder false, so typing
        // never creates folders; when numbering to end is on, this can still advance file_num.
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {            }
            @Override
            public void afterTextChanged(Editable editable) {
                if(camera.equalsIgnoreCase("photo")){
                    tv_finalfname.setText(getOutputMediaFileString(1,false));
                }else {
                    tv_finalfname.setText(getOutputMediaFileString(2,false));
                }
            }
        });
        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {           }
            @Override
            public void afterTextChanged(Editable editable) {
                // getInt turns empty or non-numeric text into 0, so clearing the field resets the
                // counter to 0 before the preview is rebuilt.
                int num = getInt(et_number.getText().toString());
                if(num != file_num){file_num = num;}
                if(camera.equalsIgnoreCase("photo")){
                    tv_finalfname.setText(getOutputMediaFileString(1,false));
                }else {
                    tv_finalfname.setText(getOutputMediaFileString(2,false));
                }
            }
        });

        et_qrcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {           }

            @Override
            public void afterTextChanged(Editable editable) {
                // The saved "last_barcode" preference is what the database record reads later. The
                // folder label shows the mediaStorageDir from the last computation and does not
                // recompute it.
                help.savePref("last_barcode",et_qrcode.getText().toString());
                tv_finalfoldername.setText("FOLDER: "+mediaStorageDir.getPath());
            }
        });

        et_temp_folder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {           }

            @Override
            public void afterTextChanged(Editable editable) {
                // Persists the temporary folder text. getTempFolder reads the field directly at
                // the next path computation, so only the label refresh here uses the old
                // mediaStorageDir.
                help.savePref("temp_folder",et_temp_folder.getText().toString());
                tv_finalfoldername.setText("FOLDER: "+mediaStorageDir.getPath());
            }
        });


        btn_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field first so a typed value wins over the stored counter. Then it
                // decrements and clamps at 0: "3" becomes 2, and "" or "1" gives 0, which is shown
                // as an empty field.
                int num = getInt(et_number.getText().toString());
                if(num != file_num){file_num = num;}
                file_num = file_num-1;
                if(file_num < 0){ file_num = 0;}
                if(file_num == 0 || file_num < 0){
                    et_number.setText("");
                }else {
                    et_number.setText(String.valueOf(file_num));
                }
                // Tells getFileName to take this number literally instead of advancing to the next
                // free one; setting the field text above also fires its watcher, which refreshes
                // the preview.
                ask_overwrite = true;
            }
        });

        btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the minus button, but incrementing: an empty field gives 1 and "4"
                // gives 5.
                int num = getInt(et_number.getText().toString());
                if(num != file_num){file_num = num;}
                file_num = file_num+1;
                if(file_num < 0){file_num = 0;}
                if(file_num == 0 || file_num < 0){
                    et_number.setText("");
                }else {
                    et_number.setText(String.valueOf(file_num));
                }
                ask_overwrite = true;
            }
        });


        iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Capture starts only when the name field has text; otherwise the user is prompted
                // for a file name.
                if(!getName().equalsIgnoreCase("")){
                    takePhotoVideo(false);
                }else {
                    Toast.makeText(CustomCameraActivity.this,"Add a file name!", Toast.LENGTH_SHORT).show();
                }

            }
        });



        iv_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 sends the scan result into the file name; onActivityResult branches on
                // this field.
                barcode_type = 0;
                try {
                    // The reset preference defaults to true, so unless the user turns it off each
                    // new name scan starts numbering again from an empty field.
                    if(PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_barcode_reset_number",true)){
                        // Set to -1 before the field is cleared, so that the field's watcher
                        // sees a change and reads the empty text back as 0.
                        file_num=-1;
                        et_number.setText("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Launches the scanner; its result comes back through onActivityResult, where
                // IntentIntegrator.parseActivityResult recognises it.
                IntentIntegrator integrator = new IntentIntegrator(CustomCameraActivity.this);
                integrator.setOrientationLocked(false);
                integrator.initiateScan();

            }
        });

        iv_barcode_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 sends the scan result into the temporary folder field instead of the
                // name.
                barcode_type = 1;
                IntentIntegrator integrator = new IntentIntegrator(CustomCameraActivity.this);
                integrator.setOrientationLocked(false);
                integrator.initiateScan();
            }
        });


        iv_barcode_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders the current barcode text as an image through BCGetter and shows it in a
                // dialog. If encoding fails, bmqr stays null and that null is what Glide is given.
                String qrcodestring = et_qrcode.getText().toString();
                if(qrcodestring.length()>0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CustomCameraActivity.this, R.style.MyAlertDialogStyle));
                    LayoutInflater inflater = getLayoutInflater();
                    View dialog = inflater.inflate(R.layout.dialog_custom_imageview, null);
                    builder.setView(dialog);
                    ImageView iv = dialog.findViewById(R.id.custom_imageview);
                    Bitmap bmqr = null;
                    try {
                        bmqr = new BCGetter(CustomCameraActivity.this).getBarcode(qrcodestring);
                    } catch (WriterException e) {
                        e.printStackTrace();
                        Log.i("nobarcode", qrcodestring);
                    }
                    Glide.with(CustomCameraActivity.this).load(bmqr).into(iv);
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });

                    AlertDialog ad = builder.create();
                    ad.show();

                }else {
                    Toast.makeText(help.activity,"No Barcode or QRCode exist!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen folder lands in tv_folder, whose text getFolderName uses as a
                // subfolder unless it reads "DEFAULT".
                dhelp.selectFolder(tv_folder);
            }
        });


        tv_take_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back from the result view to the capture view and restores the capture
                // icon and tap handling.
                layout_watch.setVisibility(View.GONE);
                layout_take.setVisibility(View.VISIBLE);
                if(camera.equalsIgnoreCase("photo")){
                    iv_img.setImageResource(R.drawable.camera_take_photo_b);
                }else {
                    iv_img.setImageResource(R.drawable.camera_take_video_b);
                }
                iv_img.setClickable(true);
            }
        });


        tv_open_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens a viewer on the internal images collection; any failure to start it is
                    // reported with a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
                    intent.setType("image/*");
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(help.activity,"Error opening the photos app!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_open_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the last captured file only if it still exists, choosing the viewer by
                    // a ".jpg" or ".mp4" substring in the path; any other path is opened as an
                    // image.
                    File fileiv = new File(fileUri.getPath());
                    if(fileiv.exists()){
                        if(fileUri.getPath().contains(".jpg")){
                            help.openImage(fileUri);
                        }else if(fileUri.getPath().contains(".mp4")){
                            help.openVideo(fileUri);
                        }else {
                            help.openImage(fileUri);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        tv_imput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored keyboard preference, then help.setInputType applies the new
                // value to the name field and its toggle.
                if(PreferenceManager.getDefaultSharedPreferences(help.activity).getBoolean("settings_default_keyboard",false)){
                    help.savePref("settings_default_keyboard",false);
                    help.setInputType(tv_imput,et_name);
                }else {
                    help.savePref("settings_default_keyboard",true);
                    help.setInputType(tv_imput,et_name);
                }
            }
        });

        tv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only SAVE stores the text. photo_info is not cleared anywhere in this activity,
                // so it goes into every later database record until it is changed.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CustomCameraActivity.this, R.style.MyAlertDialogStyle));
                View dialog = getLayoutInflater().inflate(R.layout.dialog_add_info, null);
                builder.setView(dialog);
                final EditText et_info = dialog.findViewById(R.id.dialog_et);
                builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        photo_info = et_info.getText().toString();
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                builder.create().show();

            }
        });

        tv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help.loadClass(SettingsActivity.class);
            }
        });

        tv_watermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the beta tool off, the classic watermark is applied to the last file, but
                // only when one has been configured; with it on, the beta tool processes the file
                // instead.
                if(!PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_watermark_beta_on",false)){
                    if(new WaterMark(CustomCameraActivity.this).existWaterMark()){
                        (new WaterMark(CustomCameraActivity.this)).new addingWatermark(fileUri.getPath(),iv_img,help.getStringPref("watermark_path")).execute();
                    }
                }else {
                    (new WaterMarkBetaTool(CustomCameraActivity.this)).new addingWatermark(fileUri.getPath()).execute();
                }
            }
        });

        layout_watch.setVisibility(View.GONE);
        layout_take.setVisibility(View.VISIBLE);
        // Stored placeholder values ("folder_selected" and "folder_temporal") are reset to empty
        // so that they are not later used as real folder names.
        if(!help.getStringPref("last_folder").equalsIgnoreCase("")){
            if(help.getStringPref("last_folder").equalsIgnoreCase("folder_selected")){help.savePref("last_folder","");
            }}
        if(!help.getStringPref("temp_folder").equalsIgnoreCase("")){if(help.getStringPref("temp_folder").equalsIgnoreCase("folder_temporal")){help.savePref("temp_folder","");}}

        if(camera.equalsIgnoreCase("photo")){
            iv_img.setImageResource(R.drawable.camera_take_photo_b);
        }else {
            iv_img.setImageResource(R.drawable.camera_take_video_b);
        }

        // Applies the saved keyboard type to the name field at start-up.
        help.setInputType(tv_imput,et_name);

        // Watermarking is offered only for photos, so video mode hides it and relabels the open
        // button.
        if(!camera.equalsIgnoreCase("photo")){
            tv_watermark.setVisibility(View.GONE);
            tv_open_file.setText("OPEN VIDEO");
        }

        try{
            // Restores the last used folder into the folder label when that preference is on; any
            // error here is ignored and the label keeps its default.
            if(PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_folder_last",false)){
                if(!help.getStringPref("last_folder").equalsIgnoreCase("")){
                    tv_folder.setText(help.getStringPref("last_folder"));
                }
            }
        }catch (Exception e){

        }
        // Each session starts with an empty barcode field.
        et_qrcode.setText("");
        // Shows the consent dialog as the last step of start-up.
        ADSConsentHelper adscons = new ADSConsentHelper(CustomCameraActivity.this);
        adscons.showDialogCookies();
    }

    // fileExist == true starts the capture without asking about an already existing file
    public void takePhotoVideo(boolean fileExist){
        // Only checks the storage and camera permissions. When either is missing, it sends the
        // user to the app's system settings page instead of starting a capture.
        if(help.activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || help.activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            AlertDialog.Builder dialog = new AlertDialog.Builder(CustomCameraActivity.this);
            dialog.setMessage("Permissions need to work:\n\t- Write External Storage.\n\t-Camera intent.")
                    .setTitle("IMPORTANT PERMISSION REQUIRED")
                    .setPositiveButton("OPEN SENTTINGS", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        }else {
            if(camera.equalsIgnoreCase("photo")){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Resolving the Uri also creates the folder, sets mediaStorageDir and
                // final_photo_name, and may advance file_num to a free number.
                fileUri = getOutputMediaFileUri(1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                // With fileExist false and an existing target, the dialog is shown unless
                // numbering to end is on and quest_overwrite is true; with fileExist true, capture
                // starts at once under request code 100.
                if(help.newFileExist(fileUri)){
                    if(!fileExist){
                        if(!PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_numbertoend",false)){
                            showDialogOverwritePhotoVideo();
                        }else {
                            if(quest_overwrite){
                                startActivityForResult(intent, 100);
                            }else {
                                showDialogOverwritePhotoVideo();
                            }
                        }
                    }else {
                        startActivityForResult(intent, 100);
                    }
                }else {
                    // start the Image Capture Intent
                    startActivityForResult(intent, 100);
                }
            }else {
                // Video follows the same path under request code 200, but it always asks when the
                // target exists and fileExist is false.
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                fileUri = getOutputMediaFileUri(2);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                //overwrite check
                if(help.newFileExist(fileUri)){
                    if(!fileExist){
                        showDialogOverwritePhotoVideo();
                    }else {
                        startActivityForResult(intent, 200);
                    }

                }else {
                    // start the Video Capture Intent
                    startActivityForResult(intent, 200);
                }
            }
        }
    }

    public Uri getOutputMediaFileUri(int type){
        // With the folder-position preference on, fPoss picks the folder; otherwise it is the
        // storage root plus help.getFolderName(type) plus getFolderName(). For example, with a
        // "DEFAULT" label, date and month folders off and an empty temporary field, it is just
        // root/<type folder>.
        if(PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_folder_position",false)){
            mediaStorageDir = new fPoss(CustomCameraActivity.this).folderIMG(type);
        }else {
            String folder_date = getFolderName();
            mediaStorageDir = new File(help.getFolderStorage(), help.getFolderName(type) + folder_date);
        }

        Log.i("DIRECTORY TO CREATE",mediaStorageDir.getPath());
        // The folder is created here, before capture, so that the camera app can write into it.
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return Uri.fromFile(null);
            }else {
                Log.i("FODLER",mediaStorageDir.getPath());
            }
        }
        // Must be set before getFileName runs, because the existence probe there builds its paths
        // from this directory.
        tempMediaFile = new File(mediaStorageDir.getPath()+File.separator);
        File mediaFile = null;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator+getFileName(type));
            Log.i("FILE",String.valueOf(mediaFile.getPath()));
            // Strips the folder prefix from the absolute path: "/a/b" plus "/x" becomes "/x",
            // which is stored as the database "fi" value.
            final_photo_name = mediaFile.getAbsolutePath().replace(mediaStorageDir.getAbsolutePath(),"");
        } else if(type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator+getFileName(type));
            Log.i("FILE",String.valueOf(mediaFile.getPath()));
            final_photo_name = mediaFile.getAbsolutePath().replace(mediaStorageDir.getAbsolutePath(),"");
        }
        return Uri.fromFile(mediaFile);
    }

    public String getOutputMediaFileString(int type,boolean save_folder){
        // Uses the same folder choice as getOutputMediaFileUri, but creates the folder only when
        // save_folder is true and does not touch fileUri or final_photo_name.
        if(PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_folder_position",false)){
            mediaStorageDir = new fPoss(CustomCameraActivity.this).folderIMG(type);
        }else {
            String folder_date = getFolderName();
            mediaStorageDir = new File(help.getFolderStorage(), help.getFolderName(type) + folder_date);
        }

        if (! mediaStorageDir.exists()){
            if(save_folder == true){
                if (! mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
        }

        String nameFile = "";
        // A type other than 1 or 2 returns null. For types 1 and 2, the result is the bare file
        // name with the folder path and separator removed.
        if (type == 1) {
            nameFile = mediaStorageDir.getPath() + File.separator+getFileName(type);
        } else if(type == 2) {
            nameFile = mediaStorageDir.getPath() + File.separator+getFileName(type);
        } else{
            return null;
        }
        Log.i("FILEPATH",nameFile);
        try{
            // Keeps the folder label in step with each preview computation; label errors are only
            // logged.
            tv_finalfoldername.setText("FOLDER: "+mediaStorageDir.getPath());
        }catch (Exception e){
            e.printStackTrace();
        }

        return nameFile.replace(mediaStorageDir.getPath()+File.separator,"");
    }

    public String getFileName(int file_type) {
        String filename = "";
        // With both numbering-to-end preferences off, the name is built straight from the name
        // field, the type and file_num, and no existence check is made.
        if(!PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_numbertoend",false) &&
                !PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_numbertoend_all",false)){
            filename = fname.getFileName(et_name.getText().toString(),file_type,file_num);

        }else {
            // Auto-advance runs only when neither a hand-picked number (ask_overwrite) nor an
            // overwrite choice is pending.
            if(!ask_overwrite && !overwrite){
                // raise the number until no file with that name exists
                boolean fileExist = true;
                // Raises file_num until no file with the built name exists in tempMediaFile. For
                // example, if counter 2 is taken and 3 is free, file_num ends at 3 and that name
                // is returned.
                while (fileExist){
                    filename = fname.getFileName(et_name.getText().toString(),file_type,file_num);

                    File tempfile = new File(tempMediaFile+File.separator+filename);
                    Log.i("TempFilePath","EXISTE: "+tempfile.exists()+" | F_NUM: "+file_num+" | Path: "+tempfile.getPath());
                        if(tempfile.exists()){
                            file_num++;
                        }else {
                            fileExist = false;
                        }
                    // A null name from fname also ends the loop, and null is returned.
                    if(filename == null){fileExist = false;}
                }
                Log.i("FileName",filename);
            }else {
                // A pending manual number or overwrite uses file_num as is, even if that file
                // exists.
                filename = fname.getFileName(et_name.getText().toString(),file_type,file_num);
            }

        }
        return filename;
    }

    /**
     * Returns the temporary folder field plus a separator, for example "A12" becomes "A12/", or ""
     * when the field is empty, so it can be appended directly to a path.
     */
    public String getTempFolder(){
        String temp_folder = "";
        String tempfolder = et_temp_folder.getText().toString();
        if(!tempfolder.equalsIgnoreCase("")){
            temp_folder = tempfolder + File.separator;
        }
        return temp_folder;
    }

    /**
     * When the month-folder preference is on, formats the current date with the pattern stored in
     * preferences (default "MM") and adds a separator; otherwise it returns "".
     */
    public String getFolderMonth() {
        String folder_date_extra = "";
        if(PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_folder_date_month",false)){
            String sValue = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("settings_folder_date_month_type", "MM");
            Log.i("loadPref", "Pref settings_folder_date_month_type - sValue: "+sValue);
            SimpleDateFormat formatter = new SimpleDateFormat(sValue);
            folder_date_extra = formatter.format(new Date())+File.separator;
        }
        return folder_date_extra;
    }

    /**
     * Builds the relative folder in the order [tv_folder/][month/][full date/][temporary/],
     * leaving out tv_folder when it reads "DEFAULT" and the full date when the date preference is
     * off.
     */
    public String getFolderName(){
        if(PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_folder_date",false)){
            String folder_name = "";
            if(tv_folder.getText().toString().equalsIgnoreCase("DEFAULT")){
                String date_folder = new SimpleDateFormat(help.fullDateFormat()).format(new Date())+File.separator;
                folder_name = getFolderMonth()+date_folder+getTempFolder();
            }else {
                String date_folder = new SimpleDateFormat(help.fullDateFormat()).format(new Date())+File.separator;
                folder_name = tv_folder.getText().toString()+File.separator+getFolderMonth()+date_folder+getTempFolder();
            }
            return folder_name;
        }else {
            String folder_name = "";
            if(tv_folder.getText().toString().equalsIgnoreCase("DEFAULT")){
                folder_name = getFolderMonth()+getTempFolder();
            }else {
                folder_name = tv_folder.getText().toString()+File.separator+getFolderMonth()+getTempFolder();
            }
            return folder_name;
        }

    }

    public String getName(){
        return et_name.getText().toString();
    }

    /**
     * Removes underscores before parsing, so "_5" becomes 5. Empty text, non-numeric text and
     * values too large for an int all give 0.
     */
    public int getInt(String value){
        int integer = 0;
        String num="";
        if(value.equalsIgnoreCase("")){
            integer = 0;
        }else {
            if(value.contains("_")){
                num = value.replaceAll("_", "");
            }else {
                num = value;
            }
            try {
                integer = Integer.valueOf(num);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return integer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // parseActivityResult gives a result only for the scanner's request, so capture results
        // fall through to the else branch. The log call throws on a null result, and the catch
        // leaves it null.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        try {
            Log.i("barcode-1",String.valueOf(scanResult.getContents()));
        } catch (Exception e) {
            scanResult = null;
        }
        if (scanResult != null) {
            // A null content means the scan was cancelled, and only a toast is shown.
            if (scanResult.getContents() == null) {
                Toast.makeText(CustomCameraActivity.this,"Cancelled", Toast.LENGTH_LONG).show();
            } else if(barcode_type == 0){
                String value_text = "";
                // With barcode-to-end on, a previous barcode suffix is first removed and the new
                // one appended. For example, "box"+D+"123" becomes "box", then "box"+D+"456",
                // where D is fname.barcodeDash(). With it off, the barcode is handled as a prefix
                // in the same way.
                if(PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_barcode_toend",false)){
                    // The old barcode is stripped only when one was scanned before, the name still
                    // contains it, and the replace preference (default true) allows it.
                    if(last_qrcode.length()>0 && getName().contains(last_qrcode) && PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_rw_qrcode",true)){
                        String name = getName().replace(fname.barcodeDash()+last_qrcode,"");
                        et_name.setText(name);
                    }
                    value_text = getName()+fname.barcodeDash()+scanResult.getContents();
                }else {
                    if(last_qrcode.length()>0 && getName().contains(last_qrcode) && PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_rw_qrcode",true)){
                        String name = getName().replace(last_qrcode+fname.barcodeDash(),"");
                        et_name.setText(name);
                    }
                    value_text = scanResult.getContents()+fname.barcodeDash()+getName();
                }
                // Setting the name fires its watcher and refreshes the preview. The barcode is
                // then kept in last_qrcode, in the field and in the preference that the database
                // record reads.
                et_name.setText(value_text);
                last_qrcode=scanResult.getContents();
                et_qrcode.setText(last_qrcode);
                help.savePref("last_barcode",last_qrcode);
                Log.i("barcode",value_text);
            }else if(barcode_type == 1){
                // Setting the field fires its watcher, which saves the "temp_folder" preference;
                // the next path computation picks up the new folder.
                et_temp_folder.setText(scanResult.getContents());
                Log.i("barcode_temp",scanResult.getContents());
            }

        } else {
            // Everything below handles results that did not come from the scanner, which are the
            // camera's 100 (photo) and 200 (video) requests.
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    try {
                        Toast.makeText(CustomCameraActivity.this, "Image saved to:\n" +
                                fileUri.getPath().toString(), Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The result view is shown unless the hide preference is on, and then the
                    // taken image is shown in the capture button.
                    if(!PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_hide_watermark",false)){
                        layout_take.setVisibility(View.GONE);
                        layout_watch.setVisibility(View.VISIBLE);
                    }

                    // The file may have been overwritten under the same Uri, so no cached image is used.
                    help.setImageIV(iv_img,fileUri);
                    iv_img.setClickable(false);

                    // Watermarks automatically only when finish-watermarking is on, using the
                    // classic or beta tool on the same rule as the watermark button.
                    if (PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_watermark_onfinish", false)){
                        if(!PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_watermark_beta_on",false)){
                            if(new WaterMark(CustomCameraActivity.this).existWaterMark()){
                                (new WaterMark(CustomCameraActivity.this)).new addingWatermark(fileUri.getPath(),iv_img,help.getStringPref("watermark_path")).execute();
                            }
                        }else {
                            boolean fire_custom = false;
                            int custom_pos = new WaterMarkBetaTool(CustomCameraActivity.this).LoadInt("WTM_SELECTED");
                            String lbarcode = last_qrcode;

                            // The beta tool is skipped only when its stored "WTM_SELECTED" value
                            // is 3 and no barcode has been scanned in this session.
                            if(custom_pos != 3 || lbarcode.length()>0){
                                fire_custom = true;
                            }else {fire_custom = false;}

                            if(fire_custom){
                                (new WaterMarkBetaTool(CustomCameraActivity.this)).new addingWatermark(fileUri.getPath()).execute();
                            }

                        }
                    }

                    // When the database preference is on, inserts one row into "tabla_db": the
                    // file path in "img", a JSON object with keys ba, fi, fo and in in "info", and
                    // a "dd-MM-yyyy HH:mm" timestamp in "fecha". Errors are only logged.
                    if(PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_database_on",false)){
                        String image = fileUri.getPath();
                        String info = photo_info;
                        String barcode = help.getStringPref("last_barcode");
                        String fname = final_photo_name;
                        // The folder is stored relative to the storage root by removing the root's
                        // absolute path from the capture folder's path.
                        String folder = mediaStorageDir.getAbsolutePath().replace(help.getFolderStorage().getAbsolutePath(),"");
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                        String date = df.format(c.getTime());

                        JSONObject jsonn = new JSONObject();
                        try {
                            jsonn.put("ba", barcode);
                            jsonn.put("fi", fname);
                            jsonn.put("fo", folder);
                            jsonn.put("in", info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String _info_json = jsonn.toString();
                        Log.i("saveJson",_info_json);
                        try {
                            AdapterDBHelper miConexionOpenHelper = new AdapterDBHelper(CustomCameraActivity.this);
                            SQLiteDatabase db = miConexionOpenHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("img", image);
                            values.put("info", _info_json);
                            values.put("fecha",date);

                            db.insert("tabla_db", null, values);

                            miConexionOpenHelper.close();

                        }catch (Exception e){
                            e.printStackTrace();
                        }



                    }



                } else if (resultCode == RESULT_CANCELED) {
                    // User cancelled the image capture
                } else {
                    // Any result other than OK or CANCELED is reported as a recording problem.
                    Toast.makeText(CustomCameraActivity.this, getResources().getString(R.string.toast_problem01_record), Toast.LENGTH_LONG).show();
                }
            }


            // Video results get the same toast, view switch and preview as photos, but no
            // watermark and no database record.
            if (requestCode == 200) {
                if (resultCode == RESULT_OK) {
                    // Video captured and saved to fileUri specified in the Intent
                    try {
                        Toast.makeText(CustomCameraActivity.this, "Video saved to:\n" +
                                fileUri.getPath(), Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(!PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_hide_watermark",false)){
                        layout_take.setVisibility(View.GONE);
                        layout_watch.setVisibility(View.VISIBLE);
                    }

                    try {
                        help.setImageIV(iv_img,fileUri);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    iv_img.setClickable(false);

                } else if (resultCode == RESULT_CANCELED) {
                    // User cancelled the video capture
                } else {
                    Toast.makeText(CustomCameraActivity.this, getResources().getString(R.string.toast_problem01_record), Toast.LENGTH_LONG).show();
                }
            }


            // From here on, the steps run for every non-scanner result, cancelled captures
            // included. Clearing the name fires its watcher, which rebuilds the preview.
            if(PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_clear_name",false)){
                et_name.setText("");
            }

            iv_img.setClickable(true);
            // The icon-restore delay comes from a preference, read as seconds with a default of
            // "1". Text that does not parse keeps 5, and values outside 1–10 also become 5; for
            // example "3" gives 3000 ms and "0" gives 5000 ms.
            int intExtentieTime = 5;
            try {
                intExtentieTime = Integer.parseInt(help.getStringPref("settings_time_tonewphoto", "1"));
            }catch (Exception e){

            }

            try {
                if(intExtentieTime < 1 || intExtentieTime > 10){ intExtentieTime=5;  }
                final long period = intExtentieTime * 1000;
                // Its only tick interval equals the whole period, and onFinish puts the capture
                // icon back in place of the preview.
                new CountDownTimer(period, period) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if(camera.equalsIgnoreCase("photo")){
                            iv_img.setImageResource(R.drawable.camera_take_photo_b);
                        }else {
                            iv_img.setImageResource(R.drawable.camera_take_video_b);
                        }
                    }

                }.start();
            }catch (Exception e){
                e.printStackTrace();
            }

            // Remembers the folder label so that onCreate can restore it next time when this
            // preference is on.
            if(PreferenceManager.getDefaultSharedPreferences(help.context).getBoolean("settings_folder_last",false)){
                help.savePref("last_folder",tv_folder.getText().toString());
            }


            try {
                // Scans the capture folder and the captured file, and broadcasts new-picture and
                // scan-file intents so that gallery apps pick up the file. A failure here shows a
                // "no file" toast, and a missing folder shows a second one.
                if(mediaStorageDir.exists()){
                    try {
                        MediaScannerConnection.scanFile(CustomCameraActivity.this, new String[] {mediaStorageDir.toString() }, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);  } });
                        new SingleMediaScanner(CustomCameraActivity.this, new File(fileUri.getPath()));
                        Intent newPicture = new Intent("android.hardware.action.NEW_PICTURE", fileUri);
                        sendBroadcast(newPicture);
                        sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", fileUri));

                        try {
                            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            File file = new File(fileUri.getPath());
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }catch (Exception e){
                        try {help.setToast(getResources().getString(R.string.toast_nofile));}catch (Exception m){m.printStackTrace();}
                    }

                }else {
                    help.setToast(getResources().getString(R.string.toast_nofile2));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Runs after every result, scans included, so the preview name reflects any new number or
        // name, as a photo or a video name after the current mode.
        try {
            tv_finalfname.setText(getOutputMediaFileString(camera.equalsIgnoreCase("photo") ? 1 : 2,false));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Clearing both flags after every result, scans included, makes the next capture go back
        // to automatic numbering.
        overwrite = false;
        ask_overwrite = false;

    }

    public void showDialogOverwritePhotoVideo(){
        // Clears the hand-picked-number flag so that the neutral choice can auto-advance to a free
        // number.
        ask_overwrite = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CustomCameraActivity.this,R.style.MyAlertDialogStyle));
        builder.setTitle(getResources().getString(R.string.dialog_overwrite_title));
        builder.setMessage(getResources().getString(R.string.dialog_overwrite_msg));

        builder.setPositiveButton(getResources().getString(R.string.dialog_overwrite_pos),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // overwrite makes getFileName keep the current number, so the retry with
                        // fileExist true targets the same name and replaces the existing file.
                        overwrite = true;
                        takePhotoVideo(true);
                        dialog.cancel();
                    }
                });

        builder.setNeutralButton(getResources().getString(R.string.dialog_overwrite_neu),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Turns numbering to end on for good. The retry then finds ask_overwrite
                        // and overwrite both false, so getFileName advances file_num past the
                        // existing files before the capture starts.
                        help.savePref("settings_numbertoend",true);
                        takePhotoVideo(true);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.dialog_overwrite_neg),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling starts no capture and leaves file_num and both flags
                        // unchanged.
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
