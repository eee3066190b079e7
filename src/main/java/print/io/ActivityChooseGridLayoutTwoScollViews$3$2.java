package print.io;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.DialogRequest;

/**
 * Picks the requested product out of the product list.
 */
class ActivityChooseGridLayoutTwoScollViews$3$2 extends DialogRequest<ProductsResponse> {

	final ActivityChooseGridLayoutTwoScollViews$3 owner;

	ActivityChooseGridLayoutTwoScollViews$3$2(ActivityChooseGridLayoutTwoScollViews$3 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResponse(ProductsResponse response) {
		// Null when no product has this id; the batch's onFinish then reports an error.
		owner.activity.product = Product.findById(response.getProducts(), owner.productId);
	}
}
