/*
 * Feeds a spinner a fixed list of fourteen titles: a cover title followed by month titles. The
 * same ViewHolder binds both the closed view and the drop-down rows. Each row is inflated from its
 * own layout once, then reused through the view tag. Every item id is 0, ids are not stable, and
 * there is a single view type.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.R;

public class TitleSpinnerAdapter implements SpinnerAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    private LayoutInflater inflater;

    private ArrayList<String> items;

    public TitleSpinnerAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The capacity matches the fourteen titles added below.
        items = new ArrayList<String>(14);
        items.add("Calendar Cover");
        items.add("January 2015");
        items.add("February 2015");
        items.add("March 2015");
        items.add("April 2015");
        items.add("May 2015");
        items.add("June 2015");
        items.add("July 2015");
        items.add("August 2015");
        items.add("September 2015");
        items.add("October 2015");
        items.add("November 2015");
        items.add("December 2015");
        items.add("January 2016");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View recycle, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null recycle view means a new row is inflated and its holder is stored as the tag; a
        // reused view gets its holder back from the tag.
        if (recycle == null) {
            recycle = inflater.inflate(R.layout.spinner_product_page_title_dropdown, parent, false);
            viewHolder = new ViewHolder(recycle);
            recycle.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) recycle.getTag();
        }
        viewHolder.bind(position);
        return recycle;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, which is consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View recycle, ViewGroup parent) {
        ViewHolder viewHolder;
        if (recycle == null) {
            // The closed spinner uses a different layout from the drop-down rows but the same
            // holder.
            recycle = inflater.inflate(R.layout.spinner_product_page_title, parent, false);
            viewHolder = new ViewHolder(recycle);
            recycle.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) recycle.getTag();
        }
        viewHolder.bind(position);
        return recycle;
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, which always returns 0.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    class ViewHolder {

        private TextView label;

        public ViewHolder(View view) {
            // Requires the root view of both layouts to be a TextView; any other root fails this
            // cast.
            this.label = (TextView) view;
        }

        public void bind(int position) {
            // Reads through the outer adapter's getItem, so a position outside 0 to 13 throws
            // IndexOutOfBoundsException.
            label.setText((String)getItem(position));
        }

    }

}
