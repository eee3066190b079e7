package unnamed;

import android.content.Context;

import java.util.List;

import print.io.beans.Product;

/**
 * The catalogue screen's search results: the same filtered name list as the side menu search,
 * which the catalogue tells apart from its product list adapters by type.
 */
public class ProductSearchAdapter extends ProductListAdapter {

	public ProductSearchAdapter(Context context, List<Product> products, int textColor) {
		// Adds nothing of its own. Only its type differs, and the catalogue checks that type to
		// tell search results apart.
		super(context, products, textColor);
	}
}
