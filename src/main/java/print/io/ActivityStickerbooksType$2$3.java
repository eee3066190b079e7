package print.io;

import print.io.beans.response.ProductVariantsResponse;

import unnamed.DialogRequest;

/**
 * Keeps the variants (the sticker book types) of the requested product.
 */
class ActivityStickerbooksType$2$3
        extends DialogRequest<ProductVariantsResponse>
{
    final ActivityStickerbooksType$2 parent;

    ActivityStickerbooksType$2$3(final ActivityStickerbooksType$2 parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final ProductVariantsResponse response) {
        // An empty list makes the batch's onFinish report an error.
        this.parent.activity.variants = response.getProductVariants();
    }
}
