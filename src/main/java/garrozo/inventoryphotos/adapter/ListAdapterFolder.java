/*
 * Feeds a ListView with fPoss.ListFPos entries, showing each entry's id, position and folder name
 * in a list_item_folder row. getView reuses recycled rows through a ViewHolder kept in the view's
 * tag, so the three TextViews are looked up only once per inflated row.
 */
package garrozo.inventoryphotos.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import garrozo.inventoryphotos.R;
import garrozo.inventoryphotos.helper.fPoss;

public class ListAdapterFolder extends BaseAdapter {
    public Activity activity;

    public ArrayList<fPoss.ListFPos> arrayList;
    public LayoutInflater layoutInflater;

    public ListAdapterFolder(Activity activity_, ArrayList<fPoss.ListFPos> list) {
        // The list is kept by reference, so changes the caller makes to it show up after
        // notifyDataSetChanged.
        this.arrayList = list;
        this.activity = activity_;
        layoutInflater = LayoutInflater.from(activity_.getApplicationContext());
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public int getCount() {
        return this.arrayList.size();
    }

    public int getItemViewType(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public Object getItem(int i) {
        return i;
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean isEnabled(int i) {
        return true;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are cached in the tag; a recycled row reads them
        // back instead of calling findViewById again.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_item_folder, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.it_id = view.findViewById(R.id.list_id);
            viewHolder.it_pos = view.findViewById(R.id.list_pos);
            viewHolder.it_folder = view.findViewById(R.id.list_folder);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every bind overwrites all three texts, so a recycled row shows nothing of the entry it
        // held before.
        fPoss.ListFPos item = this.arrayList.get(i);
        viewHolder.it_id.setText(String.valueOf(item.id));
        viewHolder.it_pos.setText(String.valueOf(item.pos));
        viewHolder.it_folder.setText(item.fname);
        return view;
    }

    public static class ViewHolder {
        public TextView it_id;
        public TextView it_pos;
        public TextView it_folder;

        public ViewHolder() {
        }
    }
}
