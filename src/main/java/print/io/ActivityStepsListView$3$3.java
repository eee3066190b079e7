package print.io;

import print.io.beans.response.ProductVariantsResponse;

import unnamed.DialogRequest;

/**
 * Keeps the variants and the option lists (types, materials, sizes) for the steps list.
 */
class ActivityStepsListView$3$3
        extends DialogRequest<ProductVariantsResponse>
{
    final ActivityStepsListView$3 parent;

    ActivityStepsListView$3$3(final ActivityStepsListView$3 parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final ProductVariantsResponse response) {
        // Empty lists make the batch's onFinish report an error.
        this.parent.activity.variants = response.getProductVariants();
        this.parent.activity.productOptions = response.getProductOptions();
    }
}
