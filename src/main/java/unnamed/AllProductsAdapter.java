package unnamed;

import android.content.Context;

import java.util.List;

import print.io.R;
import print.io.beans.Currency;
import print.io.beans.Product;

/**
 * The catalogue's grid of all products: a cell a product with its picture, name and starting
 * price, limited to the chosen category.
 */
public class AllProductsAdapter extends FeaturedProductsAdapter {

	/**
	 * @param currency the currency the products' prices were fetched in (they arrive formatted)
	 */
	public AllProductsAdapter(Context context, List<Product> products, Currency currency) {
		// Two cells a row, so a picture needs half the screen width.
		super(context, products, R.layout.grid_item_product, AppUtils.getScreenWidth(context) / 2);
	}
}
