/*
 * Saves the product whose id the loader read, or null when the list has no such product, which
 * StickerBookLoaderBatch.onFinish then treats as a failure.
 */
package print.io;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.DialogRequest;

class StickerBookProductListCallback
        extends DialogRequest<ProductsResponse>
{
    final StickerBookLoader parent;

    StickerBookProductListCallback(final StickerBookLoader parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final ProductsResponse productsResponse) {
        this.parent.activity.product = Product.findById(productsResponse.getProducts(), this.parent.productId);
    }
}
