/*
 * Loads one product and its variants when the screen resumes, then shows one tappable tile per
 * variant with its first option's image, size label and price. onResume calls loadData, which does
 * nothing once a load has succeeded, and onPause cancels the batch still running. A background
 * thread puts two requests into one RequestBatch: their callbacks fill product and variants, and
 * onFinish checks that both are set before populateSizes builds the tiles. A tapped tile hands the
 * product id and the variant's SKU to startNextStep, which subclasses override to pick the next
 * screen. A RESULT_OK coming back under PIOActivity.REQUEST_CODE closes this screen with OK as
 * well.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import print.io.beans.CountryCode;
import print.io.beans.Product;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.imageloader.MyImageView;

import unnamed.AddressService;
import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.DialogRequest;
import unnamed.DialogUtils;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.StringUtils;

/**
 * Thick prints and magnetgrams: one tile per print size (variant). The chosen size goes on to
 * photo selection.
 */
public class ActivityThickPrintGrid extends ActivitySideMenu {
    static final Logger LOG = new Logger(ActivityThickPrintGrid.class);

    private TextView step1Text;
    private LinearLayout sizesLayout;
    private int thumbnailSize;
    private ProductVariant selectedVariant;

    /**
     * The batch of the current load, kept so that onPause and a later load can cancel it.
     */
    RequestBatch dataTask;
    boolean dataLoaded;

    /**
     * product and variants are written by the response callbacks and read by onFinish and
     * populateSizes; the load counts only when both are set.
     */
    Product product;
    List<ProductVariant> variants;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_case_grid);

        // Each thumbnail is a third of the screen width, as in the acrylic blocks grid.
        thumbnailSize = AppUtils.getScreenWidth(this) / 3;
        step1Text = (TextView) findViewById(R.id.textview_step_1);
        sizesLayout = (LinearLayout) findViewById(R.id.linearlayout_photos);
        findViewById(R.id.layout_help).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dataTask != null) {
            dataTask.cancel();
        }
    }

    private void loadData() {
        // A successful load sets dataLoaded, so returning to this screen does not refetch.
        if (dataLoaded) return;

        AppUtils.startThread(new Runnable() {
            // Held on the Runnable so that both response callbacks can read the id that run() took
            // from the intent.
            int productId;

            @Override
            public void run() {
                incrementProgress();
                // A batch still running from an earlier load is cancelled before a new one
                // replaces it.
                if (dataTask != null) {
                    dataTask.cancel();
                }
                awaitLoaderThread();
                productId = getIntent().getIntExtra("PRODUCT_ID", -1);
                // A missing PRODUCT_ID extra gives -1, and the screen then closes without sending
                // any request.
                if (productId == -1) {
                    LOG.warn("Product ID must be defined for this activity.");
                    finish();
                    return;
                }

                dataTask = new RequestBatch(ActivityThickPrintGrid.this) {
                    @Override
                    public void onFinish() {
                        // On failure dataLoaded stays false, so the next onResume retries.
                        if (product != null && !AppUtils.isCollectionEmpty(variants)) {
                            LOG.info("Data fetched successfully.");
                            dataLoaded = true;
                            populateSizes();
                        } else {
                            DialogUtils.showApiError(ActivityThickPrintGrid.this);
                            LOG.warn("Something was not fetched by batch API call.");
                        }
                    }

                    @Override
                    public void onReset() {
                        finish();
                    }
                };

                AddressService.getAllProducts(dataTask, ActivityThickPrintGrid.this, new DialogRequest<ProductsResponse>() {
                    @Override
                    public void onResponse(ProductsResponse response) {
                        // If no product in the full catalogue has productId, product stays null
                        // and onFinish shows the API error.
                        product = Product.findById(response.getProducts(), productId);
                    }
                });
                AddressService.getProductVariants(productId, dataTask, ActivityThickPrintGrid.this, new DialogRequest<ProductVariantsResponse>() {
                    @Override
                    public void onResponse(ProductVariantsResponse response) {
                        // A null or empty list also ends in the API error, since onFinish checks
                        // variants with isCollectionEmpty.
                        variants = response.getProductVariants();
                    }
                });
                dataTask.start();
                decrementProgress();
            }
        });
    }

    void populateSizes() {
        Analytics.getInstance(this).trackScreen("Steps - " + getScreenName() + ":" + product.getName());
        step1Text.setText(Html.fromHtml(getString(R.string.step_1_choose_size)));

        // Clears the container first, so it holds only this load's tiles.
        sizesLayout.removeAllViews();
        // Only the US keeps the plain labels. For any other country code metric is true, and a
        // tile shows the option's cm value when that value is not empty.
        boolean metric = !CountryCode.US.equalsCode(getCountry().getCode());
        for (ProductVariant variant : variants) {
            // The size is the variant's first option ("Print Size", "Pillow Size"); variants without options
            // get no tile.
            if (variant.getOptions().isEmpty()) continue;
            Option option = variant.getOptions().get(0);

            View v = inflater.inflate(R.layout.grid_item_throw_pillow, sizesLayout, false);
            MyImageView image = (MyImageView) v.findViewById(R.id.imageview_pillow);
            image.setLoadingView((ProgressBar) v.findViewById(R.id.progress));
            // The image loads at thumbnailSize, a third of the screen width, and shows the
            // placeholder until it arrives.
            ImageLoader.displayDefault(this, option.getImageUrl(), image, R.drawable.placeholder_flag_new, thumbnailSize, null);
            // The cm label is shown outside the US when there is one.
            ((TextView) v.findViewById(R.id.textview_pillow_size)).setText(metric && StringUtils.isNotEmpty(option.getCmValue()) ? option.getCmValue() : option.getValue());
            ((TextView) v.findViewById(R.id.textview_pillow_price)).setText(variant.getPriceInfo().getFormattedPrice());

            // The tag carries the variant to the click listener, which reads it back on a tap.
            v.setTag(variant);
            v.setOnClickListener(sizeClickListener);
            sizesLayout.addView(v);
        }
    }

    /**
     * One listener serves every tile; its own lastSelectedView remembers the highlighted tile. For
     * example, tapping tile A and then tile B turns B blue and sets A's background back to
     * transparent.
     */
    private View.OnClickListener sizeClickListener = new View.OnClickListener() {
        private View lastSelectedView;

        @Override
        public void onClick(View v) {
            AppUtils.setBackgroundResourceKeepPadding(v, R.drawable.bg_blue_phone_type);
            // A second tap on the same tile leaves its highlight in place, because the old tile is
            // cleared only when it differs from v.
            if (lastSelectedView != null && lastSelectedView != v) {
                lastSelectedView.setBackgroundColor(Color.TRANSPARENT);
            }
            lastSelectedView = v;

            selectedVariant = (ProductVariant) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("PRODUCT_ID", product.getId());
            intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
            startNextStep(intent);
        }
    };

    /**
     * Subclasses override this name, which populateSizes puts into the analytics screen name, e.g.
     * "Steps - Thick Print Grid:" followed by the product's name.
     */
    protected String getScreenName() {
        return "Thick Print Grid";
    }

    /** Goes on with the chosen size. */
    protected void startNextStep(Intent intent) {
        // No build option names: the product's build options are all used.
        PIOActivity.startNextStep(this, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the later steps complete, OK is passed back up and this screen closes.
        if (requestCode == PIOActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back plays the slide-in-left, slide-out-right animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        // Same path as the system back key, so the animation plays here too.
        onBackPressed();
    }
}
