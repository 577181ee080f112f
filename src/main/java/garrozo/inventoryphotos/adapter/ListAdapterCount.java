/*
 * Turns a list of ListCount records into ListView rows showing id, name, code and quantity.
 * getView inflates list_item_count only when it gets no recycled row, caches the four text views
 * in a ViewHolder stored as the row's tag, and then fills them from the record at that position.
 * getItemId gives the record's own id, so item-click callbacks receive that id instead of the row
 * position.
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

/**
 * Adapter for the items of a count list; each row shows the item's id, name, code and quantity.
 * CountPhotosActivity reads the id and name back from the row's text views.
 */
public class ListAdapterCount extends BaseAdapter {
    public Activity activity;

    /**
     * The caller's list is kept by reference, not copied, so changes to it appear once the adapter
     * is told its data changed.
     */
    public ArrayList<ListCount> arrayList;
    public LayoutInflater layoutInflater;

    public ListAdapterCount(Activity activity_, ArrayList<ListCount> list) {
        this.arrayList = list;
        this.activity = activity_;
        layoutInflater = LayoutInflater.from(activity_.getApplicationContext());
    }

    public int getCount() {
        return this.arrayList.size();
    }

    public Object getItem(int i) {
        return this.arrayList.get(i);
    }

    public long getItemId(int i) {
        // For example, a record with id 17 at position 0 gives 17 here, which the list view passes
        // as the id argument of its click listeners.
        return this.arrayList.get(i).id;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Passing the parent with attach=false lets the row take its layout params from the
            // list while leaving the list to add the row itself.
            view = layoutInflater.inflate(R.layout.list_item_count, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.it_id = view.findViewById(R.id.list_id);
            viewHolder.it_name = view.findViewById(R.id.list_name);
            viewHolder.it_code = view.findViewById(R.id.list_code);
            viewHolder.it_quan = view.findViewById(R.id.list_quan);
            view.setTag(viewHolder);
        } else {
            // A recycled row always comes from this adapter, so its tag is the ViewHolder set when
            // it was inflated.
            viewHolder = (ViewHolder) view.getTag();
        }
        ListCount item = this.arrayList.get(i);
        viewHolder.it_id.setText(String.valueOf(item.id));
        viewHolder.it_name.setText(item.name);
        viewHolder.it_code.setText(item.code);
        viewHolder.it_quan.setText(item.quan);
        return view;
    }

    public static class ViewHolder {
        public TextView it_id;
        public TextView it_name;
        public TextView it_code;
        public TextView it_quan;

        public ViewHolder() {
        }
    }
}
