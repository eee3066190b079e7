/*
 * Backs the product search list: each row is a product name in one colour, and the rows are the
 * result of the last filter run. The filter searches the full list given to the constructor, does
 * the matching off the UI thread and swaps in the new result when it is published.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import print.io.R;
import print.io.beans.Product;

/**
 * Product names in the given text colour, filtered by the typed text (a product is kept when its
 * name contains the text, ignoring case). Used by the side menu search.
 */
public class ProductListAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;
	private final List<Product> products;
	private List<Product> shownProducts;
	private final int textColor;
	private Filter filter;

	/**
	 * @param textColor ARGB colour of the names, e.g. -1 (white)
	 */
	public ProductListAdapter(Context context, List<Product> products, int textColor) {
		this.inflater = LayoutInflater.from(context);
		// A null list becomes empty, so a search finds nothing rather than failing.
		this.products = products != null ? products : new ArrayList<Product>();
		this.shownProducts = this.products;
		this.textColor = textColor;
	}

	@Override
	public int getCount() {
		return shownProducts.size();
	}

	@Override
	public Product getItem(int position) {
		return shownProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return shownProducts.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_product_search, parent, false);
		TextView name = (TextView) convertView.findViewById(R.id.textview_product_search_name);
		name.setTextColor(textColor);
		name.setText(getItem(position).getName());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created on the first request and reused for every later call.
		if (filter == null) {
			filter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Surrounding spaces are ignored, and null or empty text keeps every product;
					// e.g. " CAN " becomes "can", which matches both "Canvas" and "Tin Can".
					String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
					List<Product> result = new ArrayList<Product>();
					// Matches against the full list rather than the shown one, so deleting
					// characters widens the result again.
					for (Product product : products) {
						if (text.length() == 0 || product.getName().toLowerCase(Locale.getDefault()).contains(text))
							result.add(product);
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Replaces the shown list with the new result before the list is notified.
					shownProducts = (List<Product>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
