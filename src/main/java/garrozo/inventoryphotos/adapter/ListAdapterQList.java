/*
 * Lists entry lists by name; each row shows the list's id and name and a delete icon. A confirmed
 * delete hands the list name, the ListView and the title TextView to CountPhotosActivity's
 * del_Qlist task, so the activity must be a CountPhotosActivity. The adapter itself does not
 * remove the item from its list.
 */
package garrozo.inventoryphotos.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import garrozo.inventoryphotos.CountPhotosActivity;
import garrozo.inventoryphotos.R;

public class ListAdapterQList extends BaseAdapter {
    public Activity activity;
    public ArrayList<ListCount> items;
    /**
     * The ListView and the title are kept only so they can be passed on to del_Qlist.
     */
    public ListView lv;

    public ListAdapterQList(Activity act_, ArrayList<ListCount> qlist, ListView lv_, TextView tv) {
        activity = act_;
        items = qlist;
        lv = lv_;
        title = tv;
    }

    public TextView title;

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return this.items.get(i).id;
    }

    /**
     * There is no view holder, so the three views are looked up on every bind. The delete listener
     * is replaced each time, so a recycled row deletes the list it now shows.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ListCount item = this.items.get(i);
        if (view == null) {
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_qlist, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.id_list)).setText(String.valueOf(item.id));
        ((TextView) view.findViewById(R.id.list)).setText(item.qlist);
        ((ImageView) view.findViewById(R.id.list_del)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("DELETE " + item.qlist);
                builder.setMessage("Do you want delete this list?");
                builder.setPositiveButton("DEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Log.i("DELETE", "" + item.qlist);
                            ((CountPhotosActivity) activity).new del_Qlist(item.qlist, lv, title).execute();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        dialogInterface.dismiss();
                    }
                });

                builder.setNegativeButton("CAN", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        return view;
    }
}
