/*
 * Adapts a list of countries for a filterable list view. The full list is kept as given and the
 * shown list starts as that same list. The filter builds a new matching list on its worker thread
 * and swaps it in, after which count, items and rows all follow the shown list. Each row sets the
 * name and loads the flag through ImageLoader.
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
import print.io.beans.Country;
import print.io.imageloader.MyImageView;

/**
 * Countries with their flags, filtered by the typed text (a country is kept when its name or code
 * contains the text, ignoring case).
 */
public class CountryListAdapter extends BaseAdapter implements Filterable {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<Country> countries;
	private List<Country> shownCountries;
	private final int flagSize;
	private Filter filter;

	public CountryListAdapter(Context context, List<Country> countries) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list is treated as empty.
		this.countries = countries != null ? countries : new ArrayList<Country>();
		this.shownCountries = this.countries;
		// Flags are requested at a quarter of the screen width, e.g. 270 pixels on a
		// 1080-pixel-wide screen.
		this.flagSize = AppUtils.getScreenWidth(context) / 4;
	}

	@Override
	public int getCount() {
		return shownCountries.size();
	}

	@Override
	public Country getItem(int position) {
		return shownCountries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and its text and flag are set again below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_country, parent, false);
		Country country = getItem(position);
		((TextView) convertView.findViewById(R.id.textview_country_name)).setText(country.getName());
		ImageLoader.displayDefault(context, country.getFlagUrl(), (MyImageView) convertView.findViewById(R.id.imageview_flag),
				R.drawable.placeholder_flag, flagSize, null);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Built on first request and reused afterwards.
		if (filter == null) {
			filter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// The text is trimmed and lower-cased. A null or blank text becomes "", which
					// every name contains, so clearing the field shows all countries again. For
					// example " De " becomes "de" and keeps a country coded "DE".
					String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
					List<Country> result = new ArrayList<Country>();
					for (Country country : countries) {
						if (country.getName().toLowerCase(Locale.getDefault()).contains(text)
								|| country.getCode().toLowerCase(Locale.getDefault()).contains(text))
							result.add(country);
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Positions change with the swap, so getItem indices now refer to the filtered
					// list.
					shownCountries = (List<Country>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
