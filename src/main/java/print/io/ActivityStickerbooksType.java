/*
 * Lets the user pick a sticker book type before the next step. On resume, Loader fetches the
 * product list and the product's variants in one RequestBatch; the callbacks store product and
 * variants, and LoaderBatch.onFinish checks them before calling proceed. proceed either skips the
 * choice, when the sticker book product has a single variant, or shows one tile per variant.
 * Tapping a tile starts the next step with the variant's SKU, after an optional photo-limit
 * dialog. dataLoaded keeps the data from being fetched again until a new intent arrives.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import print.io.beans.Product;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.imageloader.MyImageView;

import unnamed.InformationDialog;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.AddressService;
import unnamed.DialogRequest;

public class ActivityStickerbooksType extends ActivitySideMenu
{
    static final Logger logger = new Logger(ActivityStickerbooksType.class);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickerbooks_type);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View v)
    {
        onBackPressed();
    }

    /**
     * Batch of the current load. Each Loader run cancels the previous batch, and onPause cancels
     * it too.
     */
    RequestBatch batchTask;

    @Override
    public void onResume()
    {
        super.onResume();
        scheduleDataLoad();
    }

    /**
     * Set after a successful load so that onResume does not fetch again; onNewIntent clears it.
     */
    boolean dataLoaded;
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The reload reads the product ID from getIntent, so the new intent must replace it.
        setIntent(intent);
        dataLoaded = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // A load cancelled here restarts on the next onResume, since dataLoaded is still false.
        if (batchTask != null) { batchTask.cancel(); }
    }

    private void scheduleDataLoad()
    {
        if (dataLoaded) return;
        AppUtils.startThread(new Loader(this));
    }

    Product product;
    List<ProductVariant> variants;

    /**
     * Runs after a successful load. For the STICKERBOOKS product with exactly one variant there is
     * nothing to choose: the next step starts with that variant's SKU and this screen finishes, so
     * going back skips it. With two variants, for example, or with another product id, the screen
     * is tracked and the tiles are built.
     */
    final void proceed() {
        if (product.getId() == Constants.ProductIds.STICKERBOOKS && variants.size() == 1) {
            Intent intent = new Intent();
            intent.putExtra("PRODUCT_ID", product.getId());
            intent.putExtra("PRODUCT_VARIANT_SKU", variants.get(0).getSku());
            PIOActivity.startNextStep(this, intent);
            finish();
        } else {
            Analytics.getInstance(this).trackScreen("Steps - Stickerbooks Type:" + product.getName());
            populateVariantViews();
        }
    }

    /**
     * Variant of the last tapped tile; launchProductActivity reads its SKU.
     */
    private ProductVariant selectedVariant;
    /**
     * Builds one tile per variant that has at least one option, titled with the value of its first
     * option; variants with no options get no tile. Removing the old views first keeps a reload
     * from doubling the tiles.
     */
    private void populateVariantViews() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_stickerbooks_types);
        layout.removeAllViews();
        for (ProductVariant productVariant : variants) {
            if (!productVariant.getOptions().isEmpty()) {
                Option firstOption = productVariant.getOptions().get(0);
                // add variant to screen
                View v = inflater.inflate(R.layout.item_stickerbooks_type, layout, false);
                TextView textViewTitle = ((TextView) v.findViewById(R.id.textview_title));
                MyImageView imageViewImage = ((MyImageView) v.findViewById(R.id.imageview_image));
                textViewTitle.setText(firstOption.getValue());
                // One specific option value id, compared ignoring case, gets the double sticker
                // book picture; every other value gets the single one.
                if (firstOption.getValueId().equalsIgnoreCase("f021cfa331c14dd58903e90b86a3aef1")) {
                    imageViewImage.setImageResource(R.drawable.stickerbook_double);
                } else {
                    imageViewImage.setImageResource(R.drawable.stickerbook_single);
                }
                // The tag carries the variant to variantClickListener.
                v.setTag(productVariant);
                v.setOnClickListener(variantClickListener);
                layout.addView(v);
            }
        }
    }

    private View.OnClickListener variantClickListener = new View.OnClickListener()
    {
        private View selectedView;

        @Override
        public void onClick(View v)
        {
            // The highlight sits on the tile's image view, not on the whole tile. Resource 0
            // clears the earlier view's background while keeping its padding.
            if (selectedView != null)
            {
                // clear background of previous view
                AppUtils.setBackgroundResourceKeepPadding(selectedView, 0);
            }

            // set background of selected (current) view
            selectedView = v.findViewById(R.id.imageview_image);
            AppUtils.setBackgroundResourceKeepPadding(selectedView, R.drawable.bg_blue_phone_type);

            // set selected variant and show photo limit
            selectedVariant = (ProductVariant) v.getTag();

            // Unless photo sources are disabled in the config, a dialog first shows the variant's
            // maximum image count in its title and message. Confirming continues; cancelling
            // leaves the user on this screen with the tile still highlighted.
            boolean showPhotoLimitDialog = true;
            if (PIO.getConfig().isPhotosourcesDisabled())
            {
                showPhotoLimitDialog = false;
            }
            if (showPhotoLimitDialog)
            {
                String photoLimitTitle = getString(R.string.number_photo_info_stickerbooks_title, selectedVariant.getMaxImages());
                String photoLimitMessage = getString(R.string.number_photo_info_stickerbooks, selectedVariant.getMaxImages());
                DialogUtils.showTitledMessage(ActivityStickerbooksType.this, photoLimitMessage, photoLimitTitle, confirmCallback);
            }
            else
            {
                launchProductActivity();
            }
        }

        // Runs when the photo-limit dialog closes; only a result that is not cancelled moves on.
        private InformationDialog.Listener confirmCallback = new InformationDialog.Listener()
        {
            @Override
            public void onResult(boolean cancelled)
            {
                if (!cancelled)
                {
                    launchProductActivity();
                }
            }
        };
    };

    private void launchProductActivity()
    {
        Intent intent = new Intent();
        // Extras from the intent that opened this screen are copied first, so the two keys put
        // afterwards overwrite any earlier values. Unlike proceed, this path leaves the screen
        // open beneath the next step.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("PRODUCT_ID", product.getId());
        intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
        PIOActivity.startNextStep(this, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK for REQUEST_CODE means the later steps completed, so the result is passed back
        // and this screen closes as well.
        if (requestCode == PIOActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Cancels any earlier batch and reads PRODUCT_ID; the default of -1 logs an error and closes
     * the activity. It then queues the product list and variant requests in one new batch and
     * starts it after both are added.
     */
    static class Loader
            implements Runnable
    {
        int productId;
        final ActivityStickerbooksType activity;

        Loader(final ActivityStickerbooksType activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.incrementProgress();
            if (this.activity.batchTask != null) {
                this.activity.batchTask.cancel();
            }
            this.activity.awaitLoaderThread();
            this.productId = this.activity.getIntent().getIntExtra("PRODUCT_ID", -1);
            if (this.productId == -1) {
                ActivityStickerbooksType.logger.error("Product ID must be defined for this activity.");
                this.activity.finish();
                return;
            }
            this.activity.batchTask = new LoaderBatch(this, this.activity);
            AddressService.getAllProducts(this.activity.batchTask, this.activity, new ProductListCallback(this));
            AddressService.getProductVariants(this.productId, this.activity.batchTask, this.activity, new VariantsCallback(this));
            this.activity.batchTask.start();
            this.activity.decrementProgress();
        }
    }

    static class LoaderBatch
            extends RequestBatch
    {
        final Loader parent;

        LoaderBatch(final Loader parent, final ActivitySideMenu menu) {
            super(menu);
            this.parent = parent;
        }

        @Override
        public void onFinish() {
            // Requires a found product and a non-empty variant list; dataLoaded is then set and
            // proceed runs. Anything missing shows the API error dialog and leaves dataLoaded
            // false, so the next onResume retries.
            if (this.parent.activity.product != null && !AppUtils.isCollectionEmpty(this.parent.activity.variants)) {
                ActivityStickerbooksType.logger.debug("Data fetched successfully.");
                this.parent.activity.dataLoaded = true;
                this.parent.activity.proceed();
                return;
            }
            DialogUtils.showApiError(this.parent.activity);
            ActivityStickerbooksType.logger.error("Something was not fetched by batch API call.");
        }

        @Override
        public void onReset() {
            // A reset of the batch closes the activity.
            this.parent.activity.finish();
        }
    }

    /**
     * Picks the requested product out of the product list for the sticker book types.
     */
    static class ProductListCallback
            extends DialogRequest<ProductsResponse>
    {
        final Loader parent;

        ProductListCallback(final Loader parent) {
            this.parent = parent;
        }

        @Override
        public void onResponse(final ProductsResponse response) {
            // Null when no product has this id; the batch's onFinish then reports an error.
            this.parent.activity.product = Product.findById(response.getProducts(), this.parent.productId);
        }
    }

    /**
     * Keeps the variants (the sticker book types) of the requested product.
     */
    static class VariantsCallback
            extends DialogRequest<ProductVariantsResponse>
    {
        final Loader parent;

        VariantsCallback(final Loader parent) {
            this.parent = parent;
        }

        @Override
        public void onResponse(final ProductVariantsResponse response) {
            // An empty list makes the batch's onFinish report an error.
            this.parent.activity.variants = response.getProductVariants();
        }
    }
}
