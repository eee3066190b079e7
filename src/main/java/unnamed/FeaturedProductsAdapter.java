/*
 * Feeds the catalogue list with product rows: a picture, a name and either a coming-soon label or
 * a starting price. The full list is kept; setCategoryId rebuilds the shown subset and refreshes
 * the list. Count, item, id and view all read from that subset, so positions refer to the filtered
 * products.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.R;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.ProductCategory;
import print.io.imageloader.MyImageView;

/**
 * The catalogue's product list: one wide row a product with its picture, name and starting
 * price, limited to the chosen category.
 */
public class FeaturedProductsAdapter extends BaseAdapter {

	/** Category id of the "All" entry of the category filter. */
	private static final int ALL_CATEGORIES = 9;

	private final Context context;
	private final LayoutInflater inflater;
	private final List<Product> products;
	private List<Product> shownProducts;
	private final int itemLayout;
	private final int imageSize;
	private int categoryId = ALL_CATEGORIES;

	/**
	 * @param currency the currency the products' prices were fetched in (they arrive formatted)
	 */
	public FeaturedProductsAdapter(Context context, List<Product> products, Currency currency) {
		// Public rows use the featured-product layout and load images at the full screen width.
		this(context, products, R.layout.list_item_featured_product, AppUtils.getScreenWidth(context));
	}

	/**
	 * Lets a subclass pick its own row layout and image size.
	 */
	protected FeaturedProductsAdapter(Context context, List<Product> products, int itemLayout, int imageSize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes empty, so the adapter shows no rows instead of failing.
		this.products = products != null ? products : new ArrayList<Product>();
		// Until a category is chosen, the shown list is the full list itself, not a copy.
		this.shownProducts = this.products;
		this.itemLayout = itemLayout;
		this.imageSize = imageSize;
	}

	/**
	 * Shows only the products in the given category; 9 ("All") shows every product.
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
		if (categoryId == ALL_CATEGORIES) {
			shownProducts = products;
		} else {
			// A fresh list is built from the full list each time, so switching from one category
			// to another never narrows an earlier result.
			shownProducts = new ArrayList<Product>();
			for (Product product : products) {
				for (ProductCategory category : product.getCategories()) {
					if (category.getId() == categoryId) {
						shownProducts.add(product);
						// Stopping at the first match adds each product at most once.
						break;
					}
				}
			}
		}
		notifyDataSetChanged();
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
			convertView = inflater.inflate(itemLayout, parent, false);
		Product product = getItem(position);

		((TextView) convertView.findViewById(R.id.textview_product_name)).setText(product.getName());
		TextView price = (TextView) convertView.findViewById(R.id.textview_product_price);
		// Coming-soon products show that label even when they have price info.
		if (product.isComingSoon()) {
			price.setText(R.string.coming_soon);
		} else if (product.getPriceInfo() != null) {
			price.setText(context.getString(R.string.starting_at_, product.getPriceInfo().getFormattedPrice()));
		} else {
			// Clears the old price of a recycled row when the product has none.
			price.setText("");
		}

		MyImageView image = (MyImageView) convertView.findViewById(R.id.imageview_product);
		image.setLoadingView(convertView.findViewById(R.id.progress));
		// Only the first product image is shown; a product with no images passes null along with
		// the placeholder drawable.
		String url = product.getProductImage().isEmpty() ? null : product.getProductImage().get(0).getUrl();
		ImageLoader.displayDefault(context, url, image, R.drawable.viewpager_place_holder, imageSize, null);
		return convertView;
	}
}
