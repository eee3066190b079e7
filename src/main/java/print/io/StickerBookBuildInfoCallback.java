/*
 * Stores the build options from the build info response on the sticker book activity, reached
 * through the variants callback and its loader. StickerBookLoaderBatch.onFinish requires these
 * options to be non-empty.
 */
package print.io;

import print.io.beans.response.ProductBuildInfoResponse;

import unnamed.DialogRequest;

class StickerBookBuildInfoCallback
        extends DialogRequest<ProductBuildInfoResponse>
{
    final StickerBookVariantsCallback parent;

    StickerBookBuildInfoCallback(final StickerBookVariantsCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final ProductBuildInfoResponse productBuildInfoResponse) {
        this.parent.parent.activity.buildOptions = productBuildInfoResponse.getOptions();
    }
}
