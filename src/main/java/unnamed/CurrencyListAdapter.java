/*
 * Adapts a list of currencies for a filterable list view, in the same way as the country list. The
 * full list stays as given, and a filter computes a matching list off the UI thread.
 * publishResults then makes that the shown list, which count, items and rows read. Each row shows
 * the name, then the code and the symbol.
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
import print.io.beans.Currency;

/**
 * Currencies with their codes and symbols, filtered by the typed text (a currency is kept when
 * its name or code contains the text, ignoring case).
 */
public class CurrencyListAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;
	private final List<Currency> currencies;
	private List<Currency> shownCurrencies;
	private Filter filter;

	public CurrencyListAdapter(Context context, List<Currency> currencies) {
		this.inflater = LayoutInflater.from(context);
		// A null list is treated as empty.
		this.currencies = currencies != null ? currencies : new ArrayList<Currency>();
		this.shownCurrencies = this.currencies;
	}

	@Override
	public int getCount() {
		return shownCurrencies.size();
	}

	@Override
	public Currency getItem(int position) {
		return shownCurrencies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and both texts are set again below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_currency, parent, false);
		Currency currency = getItem(position);
		((TextView) convertView.findViewById(R.id.textview_currency_name)).setText(currency.getName());
		// The format without its amount placeholder is the currency's symbol, e.g. "${1}" gives "$".
		((TextView) convertView.findViewById(R.id.textview_currency_code)).setText(
				currency.getCode() + "  " + currency.getFormat().replace("{1}", "").trim());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Built on first request and reused afterwards.
		if (filter == null) {
			filter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// A null or blank text becomes "", which every name contains, so all
					// currencies show. For example " usd " becomes "usd" and keeps the code "USD".
					String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
					List<Currency> result = new ArrayList<Currency>();
					for (Currency currency : currencies) {
						if (currency.getName().toLowerCase(Locale.getDefault()).contains(text)
								|| currency.getCode().toLowerCase(Locale.getDefault()).contains(text))
							result.add(currency);
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// From here getItem positions refer to the filtered list, so a selection must
					// be read through getItem and not from the original list.
					shownCurrencies = (List<Currency>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
