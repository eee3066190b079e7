package print.io;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.DialogRequest;

/**
 * Picks the requested product out of the product list for the sticker book types.
 */
class ActivityStickerbooksType$2$2
        extends DialogRequest<ProductsResponse>
{
    final ActivityStickerbooksType$2 parent;

    ActivityStickerbooksType$2$2(final ActivityStickerbooksType$2 parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final ProductsResponse response) {
        // Null when no product has this id; the batch's onFinish then reports an error.
        this.parent.activity.product = Product.findById(response.getProducts(), this.parent.productId);
    }
}
