/*
 * Keeps an ordered list of path codes in the "folder_position" preference as one "<>"-joined
 * string, turns it into an image directory, and drives a ListView to edit that list. Reading and
 * writing the string are inverse operations, and every edit reads the list, changes it and writes
 * it back. Each code maps to one folder segment taken from the current date, a preference or a
 * fixed label, and the segments are joined in saved order under the storage folder. The list UI
 * switches between saved codes, where a click removes one, and unsaved codes, where a click adds
 * one, rebuilding itself after every change and showing the resulting path.
 */
package garrozo.inventoryphotos.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import garrozo.inventoryphotos.adapter.ListAdapterFolder;

public class fPoss {
    public Activity activity;
    public Help help;
    /**
     * Replaced each time the list view is rebuilt, so it holds whichever list is currently shown.
     */
    public ListAdapterFolder adapter;

    public fPoss(Activity activity) {
        this.activity = activity;
        help = new Help(activity);
    }

    /**
     * Persists only when something changes: adding a code already saved or removing one that is
     * absent does nothing, so no code is stored twice.
     */
    public void addOrRemoveItems(boolean add, int ite){
        Log.i("ADD/REM",String.valueOf(ite));
        ArrayList<String> saved=getSavedFolderPos();
        if (add && !saved.contains(String.valueOf(ite))){
            saved.add(String.valueOf(ite));
            itemSaveFolders(saved);

        }else if(!add && saved.contains(String.valueOf(ite))){
            // indexOf cannot return -1 here because contains was checked just above.
            saved.remove(saved.indexOf(String.valueOf(ite)));
            itemSaveFolders(saved);
        }



    }

    /**
     * Builds a list entry with display id aL, code cas and a fixed label; any code outside 0-7
     * gives a placeholder with id -1, code -1 and an empty label.
     */
    public final ListFPos fPos(long aL,int cas) {
        switch (cas) {
            case 0:
                return new ListFPos(aL, 0, "DCIM");
            case 1:
                return new ListFPos(aL, 1, "PICTURES");
            case 2:
                return new ListFPos(aL, 2, "FOLDER APP BASE");
            case 3:
                return new ListFPos(aL, 3, "FOLDER MONTH DATE");
            case 4:
                return new ListFPos(aL, 4, "FOLDER DAY DATE");
            case 5:
                return new ListFPos(aL, 5, "FOLDER FULL DATE");
            case 6:
                return new ListFPos(aL, 6, "FOLDER SELECTED");
            case 7:
                return new ListFPos(aL, 7, "FOLDER TEMPORAL");
        }
        return new ListFPos(-1L, -1, "");
    }

    /**
     * Starts from the storage folder plus the name for tipo, then appends one segment per saved
     * code in saved order, each followed by a separator; e.g. saved "3<>4" with the default month
     * and day patterns in March on the 7th gives f/03/07/.
     */
    public File folderIMG(int tipo) {
        //start: Create Folder
        Help help =new Help(activity);
        File path = help.getFolderStorage();
        String folderName= help.getFolderName(tipo);
        File f =new File(path,folderName);
        String newFol="";

        ArrayList<String> saved=getSavedFolderPos();
        for (int a=0;a<saved.size();a++){
            String pon=getFolder(Integer.parseInt(saved.get(a)));
            // Both tests reduce to "not empty", so codes whose segment is empty, such as a
            // selected folder of DEFAULT, add no path part.
            if (!pon.equalsIgnoreCase("") || pon.length()>0){
                newFol+=getFolder(Integer.parseInt(saved.get(a)))+File.separator;
            }
        }
        return new File(f,newFol);
        //end: Create Folder

    }

    /**
     * Codes 0-3 give the current month in the month pattern preference (default MM), 4 the day in
     * the day pattern (default dd), 5 the full date in Help's format, 6 the last_folder preference
     * and 7 the temp_folder preference; any other code gives the empty string. All three date
     * strings are computed on every call whatever the code.
     */
    public final String getFolder(int code) {
        //GET FORMAT DATE
        String formatDate = new Help(this.activity).fullDateFormat();
        String s = new SimpleDateFormat(formatDate).format(new Date());

        //Month
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        String sValue = sharedPrefs.getString("settings_folder_date_month_type", "MM");
        Log.i("loadPref", "Pref settings_folder_date_month_type - sValue: " + sValue);
        // A pattern preference that is not a valid SimpleDateFormat pattern makes this constructor
        // throw IllegalArgumentException.
        String sf = new SimpleDateFormat(sValue).format(new Date());


        //Day
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        String dProf = sharedPrefs.getString("settings_folder_date_type_day", "dd");
        Log.i("loadPref", "Pref settings_folder_date_type_day - sValue: " + dProf);
        String dayf = new SimpleDateFormat(dProf).format(new Date());


        String useFolder ="";
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
                useFolder= sf;
                break;
            case 4:
                useFolder= dayf;
                break;
            case 5:
                useFolder= s;
                break;
            case 6:
                String tmpF=help.getStringPref("last_folder");
                // DEFAULT, in any letter case, means no selected folder and yields an empty
                // segment.
                if (tmpF.equalsIgnoreCase("DEFAULT")){
                    tmpF="";
                }
                useFolder =tmpF;
                break;
            case 7:
                String tempFolder=help.getStringPref("temp_folder");
                if (tempFolder.equalsIgnoreCase("")){
                    tempFolder ="";
                }
                useFolder= tempFolder;
                break;
        }
            return useFolder;
    }

    /**
     * Splits the stored string on "<>", e.g. "3<>5" gives [3, 5] in stored order. An empty
     * preference splits into one empty element, so the check below returns an empty list instead
     * of [""].
     */
    public ArrayList<String> getSavedFolderPos() {
        ArrayList<String> saved = new ArrayList<>();
        String preStri = help.getStringPref("folder_position");
        String[] pr = preStri.split("<>");
        Log.i("getSavedFolderPos", String.valueOf(pr.length) + "-" + pr[0]);
        if(!pr[0].equalsIgnoreCase("")) {
            // Copied into a new ArrayList because the list from Arrays.asList is fixed-size and
            // callers add and remove codes.
            saved = new ArrayList<String>(Arrays.asList(pr));
            for (int a=0;a<saved.size();a++){
                Log.i("SAVED", saved.get(a));
            }
        }
        return saved;
    }

    /**
     * Joins the codes with "<>" in list order, e.g. [3, 5] becomes "3<>5"; an empty list stores
     * the empty string, which reads back as an empty list.
     */
    public final void itemSaveFolders(ArrayList<String> save){
        String le="";
        //FormatSave
        for (int a=0;a<save.size();a++){
            if (le.length()==0){
                le=save.get(a);
            }else {
                le+="<>"+save.get(a);
            }
        }
        if (le.length()>0){
            help.savePref("folder_position",le);
        }else if(le.length()==0){
            help.savePref("folder_position","");
        }
    }

    /**
     * Shows the saved codes in lv and the resulting path in tv_f, and makes btn open the add view.
     * The method calls itself after every change, so each click re-reads the preference and
     * rebuilds the adapter and listeners from scratch.
     */
    public final void loadAdapterFolders(final ListView lv, final Button btn, final TextView tv_f){
        btn.setText("ADD FOLDER POSITION");
        // In the add view the button is pointed back to the saved view, and only codes 3-7 that
        // are not yet saved are offered, so each can be added once; codes 0-2 are never offered.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //LOAD ADAPTER
                btn.setText("LOAD ACTUAL FOLDERS");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAdapterFolders(lv, btn, tv_f);
                    }
                });
                //END LOAD ADAPTER
                ArrayList<String> saved = getSavedFolderPos();

                final ArrayList<ListFPos> nFPos = new ArrayList();
                // aL counts the entries added so far, so ids stay consecutive from 0 whatever
                // codes are skipped; e.g. with 4 saved, codes 3, 5, 6 and 7 get ids 0, 1, 2 and 3.
                long aL=0L;

                //ADD AND LIMIT OPTIONS
                if (!saved.contains("3")) {
                    nFPos.add(fPos(0L, 3));
                    aL +=1L;
                }
                if (!saved.contains("4")) {
                    nFPos.add(fPos(aL, 4));
                    aL+=1L;
                }
                if (!saved.contains("5")){
                    nFPos.add(fPos(aL, 5));
                    aL+=1L;
                }
                if (!saved.contains("6")){
                    nFPos.add(fPos(aL, 6));
                    aL+=1L;
                }
                if (!saved.contains("7")){
                    nFPos.add(fPos(aL, 7));
                }//END ADD AND LIMIT OPTIONS

                adapter = new ListAdapterFolder(activity, nFPos);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i indexes nFPos directly because the adapter was built from
                        // that same list; the code is saved and the view returns to the saved
                        // list.
                        ListFPos liPos = nFPos.get(i);
                        String str =String.valueOf(liPos.pos);
                        addOrRemoveItems(true,Integer.parseInt(str));
                        loadAdapterFolders(lv, btn, tv_f);
                    }
                });

            }
        });

        // Runs on every call, before any click, listing the saved codes in saved order.
        final ArrayList<ListFPos> folders = new ArrayList();
        long l = 0;
        ArrayList<String> items = getSavedFolderPos();
        Log.i("SAVED_FPOS",""+items.size());
        if (items.size() != 0) {
            for (int a = 0; a < items.size(); a++) {
                // A non-numeric stored code throws NumberFormatException; it is printed and that
                // entry is skipped, and since l follows the list index the ids then have a gap.
                try {
                    if (!items.get(a).equalsIgnoreCase("")) {
                        l = a;
                        // A numeric code outside 0-7 still appears, as the empty placeholder entry
                        // from fPos.
                        folders.add(fPos(l, Integer.parseInt(items.get(a))));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        adapter = new ListAdapterFolder(activity, folders);
        lv.setAdapter(this.adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicking a saved entry removes its code and redraws, so the path in tv_f is
                // rebuilt from the shorter list.
                ListFPos liPos = folders.get(i);
                String str = String.valueOf(liPos.pos);
                addOrRemoveItems(false,Integer.parseInt(str));
                loadAdapterFolders(lv, btn, tv_f);
            }
        });

        // The path shown uses folder name type 1 followed by the current saved segments.
        tv_f.setText(folderIMG(1).getAbsolutePath());

    }

    /**
     * List row model: id is the sequential id given by the caller, pos is the code that is saved,
     * and fname is the label.
     */
    public class ListFPos {
        public String fname;
        public long id;
        public int pos;


        public ListFPos(long id, int pos, String fname) {
            this.id = id;
            this.pos = pos;
            this.fname = fname;
        }
    }
}
