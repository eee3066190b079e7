/*
 * Base list adapter that keeps a typed item list and reuses row views through the holder pattern.
 * Subclasses supply createView to inflate a row and createHolder to wrap it. getView builds both
 * only for a new row and stores the holder in the view's tag. On every call it binds that holder
 * to the position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class TypedListAdapter<T> extends BaseAdapter {

    public interface ViewHolder {

        public void bind(int position);

    }

    protected Context context;
    protected List<T> items;
    private LayoutInflater inflater;

    public TypedListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = new ArrayList<>(0);
    }

    /**
     * @param items   Initial list of items
     */
    public TypedListAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passes doNotNotify as true, so no change notification is sent while the adapter is still
        // being built.
        this.setItems(items, true);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

    protected abstract ViewHolder createHolder(View view);

    public void setItems(List<T> newItems, boolean doNotNotify) {
        if (newItems == null)
            newItems = new ArrayList<>(0);
        // The list is kept by reference, so changes the caller makes to it later show through
        // without a notification.
        this.items = newItems;
        if (!doNotNotify)
            this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    public T getTypedItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View anyView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (anyView == null) {
            anyView = createView(inflater, viewGroup);
            holder = createHolder(anyView);
            anyView.setTag(holder);
        } else {
            // A recycled row must be a view made here, since its tag is read back as the holder.
            holder = (ViewHolder) anyView.getTag();
        }
        holder.bind(i);
        return anyView;
    }
}
