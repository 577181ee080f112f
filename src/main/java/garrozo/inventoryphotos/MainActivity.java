/*
 * Home screen on which each icon opens another activity through Help, shows a web page inside a
 * DialogHelper dialog, or hands a link to the system with ACTION_VIEW. Three saved preference keys
 * tie visits together: ad_listore_noshow suppresses the promotion dialog in front of the count
 * screen, and showed_today records the day the info page was last opened so the info dot stays
 * hidden that day. The third key, watermark_path, chooses the image drawn in onResume. On creation
 * the screen also asks for the camera permission if it is missing and shows the consent dialog.
 */
package garrozo.inventoryphotos;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import garrozo.inventoryphotos.helper.ADSConsentHelper;
import garrozo.inventoryphotos.helper.APPPermissions;
import garrozo.inventoryphotos.helper.DialogHelper;
import garrozo.inventoryphotos.helper.Help;

public class MainActivity extends APPPermissions {

    public ImageView btn_camera,btn_info,btn_help;
    public ImageView btn_video;
    public ImageView btn_instagram, btn_twitter, btn_invphotoplus;

    public ImageView btn_list,btn_count_listore,btn_count;


    public ImageView btn_options;

    /**
     * This view receives the watermark image that onResume loads.
     */
    public ImageView iv_watermark;
    public ImageView iv_info_circle;
    /**
     * Shared helper for navigation and preference access; a few handlers build their own Help
     * instead.
     */
    public Help help;
    public ADSConsentHelper ads;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        help = new Help(this);
        ads = new ADSConsentHelper(this);

        btn_camera = findViewById(R.id.main_camera);
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo and video use one entry point and differ only in the mode string passed.
                help.openActivityCamera("photo");
            }
        });
        btn_video = findViewById(R.id.main_video);
        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help.openActivityCamera("video");
            }
        });
        btn_list = findViewById(R.id.main_camera_inventory);
        btn_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help.loadClass(ListPhotosActivity.class);
            }
        });
        btn_count_listore = findViewById(R.id.main_camera_listore);
        btn_count_listore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks whether the other app's package is installed; getPackageInfo throws
                // NameNotFoundException when it is not.
                String packageName = "com.garrozo.tiendalilrecontarmitienda";
                PackageManager pm = getPackageManager();
                boolean app_installed;
                try {
                    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    app_installed = true;
                }
                catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }
                // Whether the app is installed or not, openAPP ends up called with the same
                // package and label. When it is missing, the user first sees a dialog, and the
                // GOOGLE PLAY button makes that call.
                if (app_installed) {
                    Help help = new Help(MainActivity.this);
                    help.openAPP(packageName, "LISTORE: Inventory Count");

                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    //custom title
                    String msg = "MY NEW INVENTORY COUNT APP";
                    builder.setTitle(msg);

                    //custom message
                    msg = "Hello, I'm developing a new android app:\n - LISTORE: Inventory Count\nIs better and faster that this, try it.";

                    builder.setMessage(msg);
                    builder.setPositiveButton("GOOGLE PLAY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Help help = new Help(MainActivity.this);
                            help.openAPP(packageName, "LISTORE: Inventory Count");
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        btn_count = findViewById(R.id.main_camera_inventory_count);
        btn_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag defaults to false, so the promotion dialog appears until the user taps
                // DON'T SHOW. After that, this button opens the count screen directly.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Boolean show = pref.getBoolean("ad_listore_noshow", false);
                if (!show){
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    //custom title
                    String msg = "MY NEW INVENTORY COUNT APP";
                    builder.setTitle(msg);

                    //custom message
                    msg = "Hello, I'm developing a new android app:\n - LISTORE: Inventory Count\nIs better and faster that this, try it.";

                    builder.setMessage(msg);
                    builder.setPositiveButton("GOOGLE PLAY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This button goes to the store page and does not open the count
                            // screen.
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.garrozo.tiendalilrecontarmitienda");
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("DON'T SHOW", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            edit.putBoolean("ad_listore_noshow", true);
                            // commit() writes synchronously, so the flag is stored before the
                            // count screen starts.
                            edit.commit();
                            Log.i("SAVE_PREF","ad_listore_noshow: "+true);

                            help.loadClass(CountPhotosActivity.class);
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    help.loadClass(CountPhotosActivity.class);
                }
            }
        });
        btn_options = findViewById(R.id.main_settings);
        btn_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help.loadClass(SettingsActivity.class);
            }
        });

        iv_watermark = findViewById(R.id.main_iv_watermark);

        btn_info = findViewById(R.id.main_info);
        // This indicator is hidden once the info page has been opened on the current day.
        iv_info_circle = findViewById(R.id.main_info_circle);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * ABRIR DIRECTAMENTE WEB
                 */
                new DialogHelper(MainActivity.this).customDialogShowURL("http://www.appdev.example/apps/invphoto/index.html");
                iv_info_circle.setVisibility(View.GONE);
                // Stores today in yyyyMMdd form, the same pattern onCreate compares against, which
                // keeps the info dot hidden for the rest of this day.
                help.savePref("showed_today", new SimpleDateFormat("yyyyMMdd").format(new Date()));
            }
        });
        // A long press shows the bundled dev_msg.txt asset as text. Returning true consumes the
        // press, so the click handler does not also fire.
        btn_info.setOnLongClickListener(view -> {
            new DialogHelper(MainActivity.this)
                    .customDialogTV(new Help(this).
                            loadAssetTextAsString("dev_msg.txt"));
            return true;
        });

        btn_help = findViewById(R.id.main_help);
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /***
                 * ABRIR DIRECTAMENTE WEB
                 */
                new DialogHelper(MainActivity.this).customDialogShowURL("http://www.appdev.example/apps/invphoto/how_to.html");
            }
        });

        btn_instagram = findViewById(R.id.main_instagram);
        btn_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.instagram.com/exampledev");
                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
        btn_twitter = findViewById(R.id.main_twitter);
        btn_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://twitter.com/exampledev");
                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
        btn_invphotoplus = findViewById(R.id.main_invphotoplus);
        btn_invphotoplus.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.garrozo.inventoryphotosplus");
            MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });



        // The camera permission is requested only when it is not already granted. 100 is the
        // request code that comes back with the result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        }

        ads.showDialogCookies();

        // Uses the same pattern as the save in the info handler, so the dot is hidden only when
        // the stored day equals today. Any other or absent value leaves it visible.
        String now = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String show = help.getStringPref("showed_today");
        if (now.equalsIgnoreCase(show))
            iv_info_circle.setVisibility(View.GONE);
        help.showMsgAtBeginApp();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so a watermark_path stored while another activity was in
        // front is shown on return. An existing file at that path is loaded with Glide; otherwise
        // the bundled logo drawable is used.
        File imgFile = new  File(help.getStringPref("watermark_path"));
        if(imgFile.exists()){
            try {
                Glide.with(this)
                        .load(imgFile)
                        .into(iv_watermark);
            } catch (Exception e) {
                // Glide failures are printed rather than rethrown, so the screen still resumes
                // without a watermark.
                e.printStackTrace();
            }

        } else {
            try {
                Glide.with(this)
                        .load(R.drawable.logo_garrozo_ex)
                        .into(iv_watermark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
