/*
 * Shows the days of the photo list's date dialog, one ListDates record per row. A row is inflated
 * from list_item_dates only when none is recycled; its single text view is kept in a ViewHolder
 * tag and filled with the record's dates text. The list is held by reference, so the caller
 * changes what is shown by changing that list.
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
 * Adapter for the day list of the photo list's date dialog; each row shows one day, and the
 * item id is the ListDates id.
 */
public class ListAdapterDates extends BaseAdapter {
    public Activity activity;

    public ArrayList<ListDates> arrayList;
    public LayoutInflater layoutInflater;

    public ListAdapterDates(Activity activity_, ArrayList<ListDates> list) {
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
        // The record's id, not its position, reaches click listeners; for example position 2 with
        // id 9 reports 9.
        return this.arrayList.get(i).id;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // attach=false: the ListView adds the row itself, and the parent only supplies layout
            // params.
            view = layoutInflater.inflate(R.layout.list_item_dates, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.it_date = view.findViewById(R.id.list_date);
            view.setTag(viewHolder);
        } else {
            // Reuses the text view found when this row was inflated, which avoids a findViewById
            // on every bind.
            viewHolder = (ViewHolder) view.getTag();
        }
        ListDates item = this.arrayList.get(i);
        viewHolder.it_date.setText(item.dates);
        return view;
    }

    public static class ViewHolder {
        public TextView it_date;

        public ViewHolder() {
        }
    }
}
