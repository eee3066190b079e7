package print.io;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.DialogRequest;

/**
 * Picks the product matching the requested id from the full product list; null if absent.
 */
class ActivityStickerBook$1$2
        extends DialogRequest<ProductsResponse>
{
    final ActivityStickerBook$1 parent;

    ActivityStickerBook$1$2(final ActivityStickerBook$1 parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final ProductsResponse productsResponse) {
        this.parent.activity.product = Product.findById(productsResponse.getProducts(), this.parent.productId);
    }
}
