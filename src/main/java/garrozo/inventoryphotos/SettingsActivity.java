/*
 * Builds the settings screen from a preference resource and gives each clickable preference an
 * action. The actions manage folder names kept as one comma-separated string in the "folders"
 * preference, pick a watermark image or an Excel file, export and import a count table, show
 * about, contact and licenses screens, and limit two numeric watermark fields. Every folder edit
 * writes that string and then calls setList, which rebuilds the list view through getFolders, so
 * the list matches the preference after each change. Picks started with startActivityForResult
 * come back through onActivityResult, which tells them apart by the two request codes.
 */
package garrozo.inventoryphotos;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import garrozo.inventoryphotos.helper.DialogHelper;
import garrozo.inventoryphotos.helper.Help;
import garrozo.inventoryphotos.helper.CancelClickListener;
import garrozo.inventoryphotos.helper.aTask;
import garrozo.inventoryphotos.helper.fPoss;
import garrozo.inventoryphotos.libs.ExcelToSQLite;
import garrozo.inventoryphotos.libs.SQLiteToExcel;
import garrozo.inventoryphotos.tools.WaterMark;
import garrozo.inventoryphotos.tools.WaterMarkBetaSelector;

public class SettingsActivity extends PreferenceActivity {
    /**
     * onActivityResult picks its branch only by matching the request code and the result status,
     * so the two codes must stay distinct.
     */
    public int REQUESTCODE_PICK_IMAGE = 1;
    public int REQUESTCODE_PICK_EXCEL = 3;
    /**
     * Assigned in onCreate and used by getFolders, setList and onActivityResult, so none of those
     * can run before onCreate has set it.
     */
    public Help help;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key looked up below must exist in this resource: findPreference returns null for an
        // unknown key, and the listeners are set without a check.
        addPreferencesFromResource(R.xml.settings);
        // Help is tied to this activity, which serves as the context for its toasts and dialogs.
        help = new Help(this);

        // The folder dialog opens in list mode, with the name field and Save hidden; Create
        // switches to input mode, and a successful Save switches back.
        findPreference("settings_folder_create").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LayoutInflater inflater = getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.dialog_folders, null);
                final ListView lv2 = dialoglayout.findViewById(R.id.dialog_lv);
                final Button create = dialoglayout.findViewById(R.id.dialog_create);
                final Button save = dialoglayout.findViewById(R.id.dialog_save);
                final EditText et_folder = dialoglayout.findViewById(R.id.dialog_et_folder);
                final Button reset = dialoglayout.findViewById(R.id.dialog_reset);
                setList(lv2);
                save.setVisibility(View.GONE);
                et_folder.setVisibility(View.GONE);

                create.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save.setVisibility(View.VISIBLE);
                        et_folder.setVisibility(View.VISIBLE);
                        create.setVisibility(View.GONE);
                    }
                });

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String folder = et_folder.getText().toString();
                        String saveFolders;
                        // The check ignores case, so "Boxes" counts as a repeat of a stored
                        // "boxes".
                        ArrayList<String> lfolder = getFolders();
                        boolean isRepeat = false;

                        for (int i = 0; i < lfolder.size(); i++) {
                            if (lfolder.get(i).equalsIgnoreCase(folder)) {
                                isRepeat = true;
                                break;
                            }
                        }

                        // Empty names, repeats and names with a comma, the preference's separator,
                        // are dropped silently, and the input stays open for another try.
                        if (!folder.isEmpty() && !isRepeat && !folder.contains(",")) {
                            saveFolders = help.getStringPref("folders");
                            // An empty stored string gets the name alone and a non-empty one gets
                            // it appended after a comma, so "" plus "A" gives "A", and "A" plus
                            // "B" gives "A,B".
                            if (!saveFolders.contains(",") && saveFolders.equalsIgnoreCase("")) {
                                help.savePref("folders", folder);
                            } else if (!saveFolders.equalsIgnoreCase("")) {
                                help.savePref("folders", saveFolders + "," + folder);
                            }
                            // Refresh the list from the new preference, then restore list mode so
                            // Create can start another entry.
                            setList(lv2);
                            save.setVisibility(View.GONE);
                            et_folder.setVisibility(View.GONE);
                            create.setVisibility(View.VISIBLE);
                        }
                    }
                });

                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder myDialog = new AlertDialog.Builder(SettingsActivity.this);
                        myDialog.setTitle("Delete all Folders");
                        myDialog.setMessage("Do you want delete all folders?");
                        myDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Storing an empty string leaves getFolders with nothing to
                                // return, so the refreshed list is empty.
                                help.savePref("folders", "");
                                setList(lv2);
                            }
                        });
                        myDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        myDialog.create().show();
                    }
                });

                lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        try {
                            Log.i("pos", "P: " + pos + "- ID: " + id);

                            // pos indexes a fresh getFolders list, which lines up with the adapter
                            // only because every change calls setList; an index that no longer
                            // exists throws and ends in the toast below.
                            final String folder = getFolders().get(pos);
                            AlertDialog.Builder myDialog = new AlertDialog.Builder(SettingsActivity.this);
                            myDialog.setTitle("Delete Folder");
                            myDialog.setMessage("Do you want delete " + folder + " folder?");
                            myDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Drop every name equal to the chosen one, ignoring case, then
                                    // join the rest with commas; deleting "B" from "A,B,C" stores
                                    // "A,C".
                                    ArrayList<String> lfolder = getFolders();
                                    String saveList = "";
                                    for (int i = 0; i < lfolder.size(); i++) {
                                        if (lfolder.get(i).equalsIgnoreCase(folder)) {
                                            lfolder.remove(i);
                                        }
                                    }

                                    for (int i = 0; i < lfolder.size(); i++) {
                                        // Only the first name starts the string bare and every
                                        // later one is prefixed with a comma, so the result has no
                                        // leading or trailing separator.
                                        if (saveList.equalsIgnoreCase("")) {
                                            saveList = lfolder.get(i);
                                        } else {
                                            saveList += "," + lfolder.get(i);
                                        }
                                    }

                                    help.savePref("folders", saveList);
                                    setList(lv2);
                                }
                            });
                            myDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            myDialog.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(help.activity, "Folder problem, close and open screen!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The outer dialog hosts the folder layout; Close only dismisses it, because each
                // create, delete or reset has already been saved.
                AlertDialog.Builder myDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.MyAlertDialogStyle);
                myDialog.setTitle("CREATE & EDIT FOLDERS");
                myDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                myDialog.setView(dialoglayout);

                myDialog.show();
                return true;
            }
        });

        findPreference("settings_info_about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // DialogHelper is built on this activity and shows the about page in its own
                // dialog.
                DialogHelper dialog = new DialogHelper(SettingsActivity.this);
                dialog.customDialogShowURL("http://www.appmaker.example/apps/invphoto/index.html");
                return true;
            }
        });

        findPreference("settings_info_contact").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String email = "contact@appmaker.example";
                try {
                    // Any exception thrown while handing the message to help.send becomes a short
                    // toast instead of reaching the preference framework.
                    help.send(new String[]{email, ""}, "INVENTORY PHOTOS", "");
                } catch (Exception e) {
                    Toast.makeText(help.activity, "Is not possible send the mail", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        findPreference("settings_watermark").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The chosen image comes back in onActivityResult under REQUESTCODE_PICK_IMAGE,
                // where its path is stored as the watermark.
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, REQUESTCODE_PICK_IMAGE);
                return true;
            }
        });

        findPreference("settings_watermark_possition").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Choosing the position is handled entirely by WaterMark's own dialog, built on
                // this activity.
                WaterMark newwater = new WaterMark(SettingsActivity.this);
                newwater.dialogWaterMarkPossition();
                return true;
            }
        });

        findPreference("settings_watermark_beta_add").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(SettingsActivity.this, WaterMarkBetaSelector.class));
                return true;
            }
        });

        findPreference("settings_info_licenses").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This local Help hides the field of the same name; it supplies the activity used
                // to inflate the layout and build the dialog.
                Help help = new Help(SettingsActivity.this);
                Context context = getApplicationContext();
                String licenses = null;
                BufferedReader reader = null;
                // Read the licenses asset line by line; stays null if it cannot be read
                try {
                    StringBuilder builder = new StringBuilder();
                    InputStream stream = context.getAssets().open("app_licenses.txt");
                    reader = new BufferedReader(new InputStreamReader(stream));
                    // The flag puts a newline only between lines, so the lines "a" and "b" become
                    // "a\nb" with no trailing newline.
                    boolean first = true;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (first) {
                            first = false;
                        } else {
                            builder.append('\n');
                        }
                        builder.append(line);
                    }
                    Log.i("app_licenses.txt", builder.toString());
                    licenses = builder.toString();
                } catch (IOException e) {
                    Log.e("ReadAssets", "Error opening asset app_licenses.txt");
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e("ReadAssets", "Error closing asset app_licenses.txt");
                        }
                    }
                }
                View dialoglayout = help.activity.getLayoutInflater().inflate(R.layout.dialog_custom_webview, null);
                WebView webView = dialoglayout.findViewById(R.id.custom_webview);
                // HTML collapses newlines into spaces, so the layout comes from the asset's own
                // markup; the image style shrinks wide images to the view's width.
                String text =
                        "<html><head>"
                                + "<style>img{max-width: 100%; width:auto; height: auto;}</style>"
                                + "</head>"
                                + "<body>"
                                + licenses
                                + "</body></html>";

                webView.getSettings().setJavaScriptEnabled(true);
                // SINGLE_COLUMN lays the content out in one column that fits the dialog's width.
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                AlertDialog.Builder myBuild = new AlertDialog.Builder(help.activity);
                // The close button just dismisses the dialog.
                myBuild.setNegativeButton("CERRAR", (dialog, which) -> dialog.dismiss());
                myBuild.setView(dialoglayout);
                myBuild.show();

                return true;
            }
        });

        findPreference("settings_export_count").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The pattern gives eight date digits, an underscore and six time digits, so
                // exports made in different seconds get different file names.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String date = dateFormat.format(new Date());

                // Exports go to an INVPHOTOS folder in the public Downloads directory, which is
                // created on the first export.
                File fileDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "INVPHOTOS");
                if (!fileDirectory.exists()) {
                    fileDirectory.mkdirs();
                }

                // Only the table "tabla_db" of the "MiBD_C" database is written, as an .xls file
                // named from the timestamp.
                SQLiteToExcel sqliteToExcel = new SQLiteToExcel(SettingsActivity.this, "MiBD_C", fileDirectory.getAbsolutePath());
                String outputFileName = "INVCOUNT_" + date + ".xls";
                // The anonymous listener overrides nothing, so no code here reacts when the export
                // ends.
                SQLiteToExcel.ExportListener listener = new SQLiteToExcel.ExportListener() {
                };
                ArrayList<String> listTables = new ArrayList<String>();
                listTables.add("tabla_db");

                // The toast only announces the start; it is shown before the worker thread begins.
                Toast.makeText(SettingsActivity.this, "Generating Excel count...", Toast.LENGTH_SHORT).show();
                // The export itself runs on a background thread
                new Thread(() -> sqliteToExcel.exportSpecificTables(listTables, outputFileName, listener)).start();
                return true;
            }
        });

        findPreference("settings_import_count").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted; the chosen file returns through the
                // REQUESTCODE_PICK_EXCEL branch of onActivityResult.
                intent.setType("*/*");
                startActivityForResult(intent, REQUESTCODE_PICK_EXCEL);
                return true;
            }
        });

        findPreference("settings_create_db").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // aleatoryQList is an inner class of aTask, so it is created through a new aTask
                // bound to this activity and then executed.
                aTask task = new aTask(SettingsActivity.this);
                task.new aleatoryQList().execute();
                return true;
            }
        });

        findPreference("settings_folder_view").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This dialog is built on fPoss, which loads the folder list into lv, addPos and
                // tv; both preferences below are written before that load.
                fPoss newfPos = new fPoss(SettingsActivity.this);
                AlertDialog.Builder dialogPos = new AlertDialog.Builder(new ContextThemeWrapper(newfPos.activity, R.style.MyAlertDialogStyle));
                LayoutInflater inflater = newfPos.activity.getLayoutInflater();
                final View dialoglayout = inflater.inflate(R.layout.dialog_folders_position, null);
                dialogPos.setView(dialoglayout);
                Button addPos = dialoglayout.findViewById(R.id.dialog_btn_addpos);
                final TextView tv = dialoglayout.findViewById(R.id.dialog_tv_folder);
                final ListView lv = dialoglayout.findViewById(R.id.dialog_lv);
                newfPos.help.savePref("last_folder", "folder_selected");
                newfPos.help.savePref("temp_folder", "folder_temporal");

                newfPos.loadAdapterFolders(lv, addPos, tv);
                CancelClickListener cancel = new CancelClickListener(newfPos);
                dialogPos.setNegativeButton("CANCEL", cancel);
                // The dialog cannot be dismissed by back or outside touch, so it closes only
                // through CANCEL, handled by a CancelClickListener on the same fPoss.
                dialogPos.setCancelable(false);
                dialogPos.create().show();

                return true;
            }
        });

        // The cast requires this key to be an EditTextPreference in the resource.
        EditTextPreference editTextPreference = (EditTextPreference) findPreference("settings_watermark_transparency");
        editTextPreference.getEditText().setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        try {
                            // The text as it would be after the edit must be 1 to 100, so "0"
                            // as the first character is refused.
                            int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
                            // For example, typing "5" after "10" would give 105, so the "5" is
                            // rejected, while "100" is kept.
                            if (input <= 100 && input > 0)
                                return null;
                        } catch (NumberFormatException nfe) {
                        }
                        return "";
                    }
                }
        });

        // The size field takes the same whole numbers from 1 to 100 as the transparency field.
        EditTextPreference editTextPreference_size = (EditTextPreference) findPreference("settings_watermark_size");
        editTextPreference_size.getEditText().setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        try {
                            // The text after the edit is rebuilt from the part before the change,
                            // the inserted text and the part after it; anything that does not
                            // parse as a number, or falls outside 1 to 100, is rejected.
                            int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
                            if (input <= 100 && input > 0)
                                return null;
                        } catch (NumberFormatException nfe) {
                        }
                        return "";
                    }
                }
        });
    }

    /**
     * Shows the folders that are saved, and none when none are left.
     */
    public final void setList(ListView lv2) {
        // Each call builds a new adapter over a new list from getFolders, so list positions match
        // the preference at the moment of the call.
        final ArrayAdapter ad = new ArrayAdapter(this,
                R.layout.custom_list_item_1, getFolders());
        lv2.setAdapter(ad);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // The two request codes each have an OK branch and a cancel branch; any other pair of code
        // and status does nothing.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if ((requestCode == REQUESTCODE_PICK_IMAGE) && (resultCode == Activity.RESULT_OK)) {
            // help.getPath turns the content Uri into a path; that path is shown in a toast and
            // saved as "watermark_path".
            Uri selectedImage = imageReturnedIntent.getData();
            String URI_String = help.getPath(getApplicationContext(), selectedImage);
            help.setToast("Watermark location: " + URI_String);
            help.savePref("watermark_path", URI_String);
        } else if ((requestCode == REQUESTCODE_PICK_IMAGE) && (resultCode == Activity.RESULT_CANCELED)) {
            Toast.makeText(help.activity, "No watermark Saved!", Toast.LENGTH_SHORT).show();
        } else if ((requestCode == REQUESTCODE_PICK_EXCEL) && (resultCode == Activity.RESULT_OK)) {
            Uri selectedFile = imageReturnedIntent.getData();
            // The resolved path is logged, wrapped in a File and imported into the same "MiBD_C"
            // database that the export reads.
            String path = help.getPath(getApplicationContext(), selectedFile);

            Log.i("ExcelPATH", path);
            ExcelToSQLite excelToSQLite = new ExcelToSQLite(SettingsActivity.this, "MiBD_C");
            // The anonymous listener overrides nothing, so no code here reacts when the import
            // ends.
            ExcelToSQLite.ImportListener listener = new ExcelToSQLite.ImportListener() {
            };
            File file = new File(path);

            Toast.makeText(SettingsActivity.this, "Importing excel file...", Toast.LENGTH_SHORT).show();
            // The import itself runs on a background thread
            new Thread(() -> excelToSQLite.importFromFile(file, listener)).start();

        } else if ((requestCode == REQUESTCODE_PICK_EXCEL) && (resultCode == Activity.RESULT_CANCELED)) {
            // Canceling either picker only shows a toast and leaves the saved settings unchanged.
            Toast.makeText(help.activity, "No excel file loaded!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits the stored string on commas and drops empty pieces, so "A,,B" gives [A, B] and an
     * empty string gives an empty list. Each call returns a new list, which the delete handler
     * changes in place.
     */
    public final ArrayList<String> getFolders() {
        String folders = help.getStringPref("folders");
        ArrayList<String> list = new ArrayList<String>();

        String[] arr = folders.split(",");
        for (int i = 0; i < arr.length; i++) {
            if (!arr[i].equalsIgnoreCase("")) {
                list.add(arr[i]);
            }
        }

        return list;
    }
}
