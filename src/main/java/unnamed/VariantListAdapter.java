/*
 * Adapts a caller's list of product variants to list rows, each showing the value of the option
 * named at construction and the variant's formatted price. Rows follow the list's order as given,
 * and a recycled row is refilled instead of inflated again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;

/**
 * Lists product variants, one row each: the value of the named option (e.g. the print size) and
 * the variant's price.
 */
public class VariantListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<ProductVariant> variants;
	private final String optionName;

	public VariantListAdapter(Context context, List<ProductVariant> variants, String optionName) {
		this.inflater = LayoutInflater.from(context);
		this.variants = variants;
		this.optionName = optionName;
	}

	@Override
	public int getCount() {
		return variants.size();
	}

	@Override
	public ProductVariant getItem(int position) {
		return variants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the caller's list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both texts are set on every call, so a recycled row never keeps the text of the variant
		// it showed before.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_variant, parent, false);
		ProductVariant variant = getItem(position);
		// A variant without the named option shows an empty name.
		Option option = Option.findByName(variant.getOptions(), optionName);
		((TextView) convertView.findViewById(R.id.textview_variant_option)).setText(option != null ? option.getValue() : "");
		((TextView) convertView.findViewById(R.id.textview_variant_price)).setText(variant.getPriceInfo().getFormattedPrice());
		return convertView;
	}
}
