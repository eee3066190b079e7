/*
 * Shows a list of items of any type inside the dialog frame that ProgressDialogFragment builds.
 * The three setters must run before the content view is built, because the adapter reads the list
 * and the factory on every layout. Taps go to onSelect and a cancel goes to onClear, both through
 * the selection listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import print.io.R;

/**
 * Titled single-choice list. The caller builds each row through the ItemViewFactory and dismisses
 * the dialog itself when an item is selected; a cancel is reported as onClear.
 */
public class ChoiceDialogFragment<T> extends ProgressDialogFragment {

	public interface ItemViewFactory<T> {
		View createView(LayoutInflater inflater, ViewGroup parent, T item);
	}

	public interface SelectionListener<T> {
		void onSelect(T item);

		/**
		 * The dialog was closed without a choice.
		 */
		void onClear();
	}

	/**
	 * Starts empty, so a dialog whose list is never set shows no rows.
	 */
	private List<T> items = new ArrayList<T>();
	private ItemViewFactory<T> itemViewFactory;
	private SelectionListener<T> selectionListener;

	public void setItems(List<T> items) {
		// The list is kept by reference, not copied, and the adapter reads it on every layout.
		this.items = items;
	}

	public void setItemViewFactory(ItemViewFactory<T> itemViewFactory) {
		this.itemViewFactory = itemViewFactory;
	}

	public void setSelectionListener(SelectionListener<T> selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	protected View onCreateContentView(final LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.dialog_choice, container);
		ListView listView = (ListView) view.findViewById(R.id.listview_choices);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			// The factory must be set before the list lays out, or building each row throws a
			// NullPointerException.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are not recycled: the factory decides each row's views.
				return itemViewFactory.createView(inflater, parent, items.get(position));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a listener a tap does nothing, and the dialog stays open either way.
				if (selectionListener != null) {
					selectionListener.onSelect(items.get(position));
				}
			}
		});
		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (selectionListener != null) {
			selectionListener.onClear();
		}
	}
}
