package print.io;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.DialogRequest;

/**
 * Picks the requested product out of the product list for the grid.
 */
class ActivityPhoneCaseGrid$3$2 extends DialogRequest<ProductsResponse> {
	final ActivityPhoneCaseGrid$3 parent;

	ActivityPhoneCaseGrid$3$2(ActivityPhoneCaseGrid$3 this$1) {
		parent = this$1;
	}

	@Override
	public void onResponse(ProductsResponse response) {
		// Null when no product has this id; the batch's onFinish then reports an error.
		parent.grid.product = Product.findById(response.getProducts(), parent.productId);
	}
}
