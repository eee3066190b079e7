/*
 * An Android screen in a print-ordering flow that receives a product id, a variant SKU and the
 * already chosen shape and size options as intent extras, lists the variants matching that shape
 * and size by their wrap type or frame color, and then shows the build options of the tapped
 * variant in a grid. onResume reads shape and size and hands a Loader to AppUtils.startThread; the
 * Loader queues a product list request and a variants request on one RequestBatch, and the
 * variants callback adds a build-info request for the SKU's variant to that batch. When the batch
 * finishes with every piece present, updateTitles fills the step texts and populateVariants builds
 * the variant row, possibly clicking one itself. Picking a build option, or having only one,
 * launches PIOActivity with the product id, variant SKU and option name, and a successful result
 * closes this screen with RESULT_OK.
 */
package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import print.io.beans.Product;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.imageloader.MyImageView;

import unnamed.DialogRequest;
import unnamed.AddressService;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.ProductGridAdapter;
import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.ImageLoader;
import unnamed.DialogUtils;
import unnamed.StringUtils;

/**
 * Lets the user pick the wrap type (or the frame color for framed prints) matching
 * the chosen shape and size, and then a build option.
 */
public class ActivityCanvasWrapsNext extends ActivitySideMenu {
    static final Logger log = new Logger(ActivityCanvasWrapsNext.class);

    Product product;
    List<ProductVariant> variants;
    ProductVariant selectedVariant;
    List<ProductBuildOption> buildOptions;
    RequestBatch batchRequest;
    /**
     * Set true only by LoaderBatch.onFinish after a complete fetch and reset by onNewIntent; while
     * it is true, loadData skips reloading on resume.
     */
    boolean dataLoaded;
    /**
     * The build option name sent to the build screen; it is assigned right before each call to
     * launchBuildActivity.
     */
    private String selectedOptionName;

    private Option shapeOption;
    private Option sizeOption;
    /**
     * Name of the variant option each item displays, "Frame Color" or "Wrap Type"; updateTitles
     * sets it before populateVariants matches options against it.
     */
    private String optionLabel;
    /**
     * One third of the screen width, passed to the image loader for each variant image.
     */
    private int columnWidth;

    private TextView stepOneText;
    private TextView stepTwoText;

    private GridView gridView;
    private ProductGridAdapter adapter;

    /**
     * Shared by every variant view and also called directly for the auto-selection; highlights the
     * tapped view, makes its tagged variant selectedVariant and fetches that variant's build
     * options into the grid.
     */
    private View.OnClickListener variantClickListener = new View.OnClickListener() {
        private View selectedView;

        @Override
        public void onClick(View v) {
            AppUtils.setBackgroundResourceKeepPadding(v, R.drawable.bg_blue_phone_type);
            // The identity check keeps a second tap on the same view from clearing the highlight
            // that was just set.
            if (selectedView != null && selectedView != v) {
                selectedView.setBackgroundColor(Color.TRANSPARENT);
            }

            selectedView = v;
            selectedVariant = (ProductVariant) v.getTag();

            if (selectedVariant != null) {
                final ProductVariant variant = selectedVariant;
                AddressService.getProductBuildInfo(selectedVariant.getSku(), ActivityCanvasWrapsNext.this, new DialogRequest<ProductBuildInfoResponse>() {
                    @Override
                    public void onResponse(ProductBuildInfoResponse buildInfo) {
                        // An answer for a variant that is no longer the chosen one (a later tap's
                        // answer came first) is dropped, so the grid always reflects the most
                        // recently clicked variant.
                        if (variant != selectedVariant) {
                            return;
                        }
                        buildOptions = buildInfo.getOptions();
                        findViewById(R.id.textview_step_2).setVisibility(View.VISIBLE);
                        adapter = new ProductGridAdapter(ActivityCanvasWrapsNext.this,buildOptions,0);
                        gridView.setAdapter(adapter);

                        // With exactly one build option there is nothing to choose, so the build
                        // screen opens at once; with several, the user taps one in the grid.
                        if (buildOptions.size() == 1) {
                            selectedOptionName = buildOptions.get(0).getName();
                            launchBuildActivity();
                        }
                    }
                });
            }
        }
    };

    private void loadData() {
        if (dataLoaded) {
            return;
        }

        AppUtils.startThread(new Loader(this));
    }

    /**
     * Runs only from LoaderBatch.onFinish after product, variants and build options were all
     * fetched; optionLabel must be set here before populateVariants reads it.
     */
    final void updateTitles() {
        Analytics.getInstance(this).trackScreen("Steps - Canvas Wraps Next:" + product.getName());
        if (product.getId() == Constants.ProductIds.FRAMED_PRINTS) {
            stepOneText.setText(Html.fromHtml(getResources().getString(R.string.step_3_framed_prints)));
            optionLabel = "Frame Color";
        } else {
            stepOneText.setText(Html.fromHtml(getResources().getString(R.string.step_3_canvas_wraps)));
            optionLabel = "Wrap Type";
        }

        stepTwoText.setText(Html.fromHtml(getResources().getString(R.string.step_4_canvas_wraps)));

        populateVariants();
    }

    private void populateVariants() {
        View autoSelect = null;
        LinearLayout photoLayout = (LinearLayout) findViewById(R.id.linearlayout_photos);
        // For these two products the row of variants is centered horizontally.
        if (product.getId() == Constants.ProductIds.FRAMED_PRINTS || product.getId() == Constants.ProductIds.SINGLE_SELECTION) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            photoLayout.setLayoutParams(params);
        }

        // Cleared first so a reload after onNewIntent does not add the items a second time.
        photoLayout.removeAllViews();
        if (variants != null) {
            int autoSelectCount = 0;
            for (ProductVariant variant : variants) {
                boolean shapeValid = false;
                boolean sizeValid = false;
                Option labelOption = null;
                // Names and values are compared case-insensitively; an option counts toward at
                // most one of size, shape or label. For example, with size "16x20" and shape
                // "Square", a variant whose options are that size, that shape and Wrap Type
                // "Gallery" is shown as "Gallery", while a variant of another size is left out.
                for (Option option : variant.getOptions()) {
                    if (option.getName().equalsIgnoreCase(sizeOption.getName()) &&
                            option.getValue().equalsIgnoreCase(sizeOption.getValue())
                            ) {
                        sizeValid = true;
                    } else if (option.getName().equalsIgnoreCase(shapeOption.getName()) &&
                            option.getValue().equalsIgnoreCase(shapeOption.getValue())
                            ) {
                        shapeValid = true;
                    } else if (option.getName().equalsIgnoreCase(optionLabel)) {
                        labelOption = option;
                    }
                }

                // A variant is shown only when it has the chosen size, the chosen shape and an
                // option named by optionLabel.
                if (labelOption != null && shapeValid && sizeValid) {
                    View view = inflater.inflate(R.layout.item_canvas_wrap_color, photoLayout, false);
                    MyImageView imageViewCase = (MyImageView) view.findViewById(R.id.imageview_phone_case);
                    ImageLoader.displayDefault(this, labelOption.getImageUrl(), imageViewCase, 0, columnWidth, null);

                    ((TextView) view.findViewById(R.id.textview_phone_type)).setText(labelOption.getValue());

                    view.setTag(variant);
                    view.setOnClickListener(variantClickListener);

                    photoLayout.addView(view);

                    // The first matching variant is auto-selected for this product, otherwise the second one if present
                    if (product.getId() == Constants.ProductIds.SINGLE_SELECTION) {
                        if (autoSelectCount < 1) {
                            autoSelect = view;
                            autoSelectCount++;
                        }
                    } else {
                        // autoSelect is overwritten on the first and second match and then no
                        // more; with matches A, B and C it ends as B, and with only A it stays A.
                        if (autoSelectCount < 2) {
                            autoSelect = view;
                            autoSelectCount++;
                        }
                    }
                }
            }
        }

        // In step-by-step mode nothing is clicked for the user; otherwise the chosen view goes
        // through the same listener as a real tap.
        if (autoSelect != null && !PIO.getConfig().isStepByStep()) {
            variantClickListener.onClick(autoSelect);
        }
    }

    /**
     * Needs selectedVariant and selectedOptionName to be set; the option name is sent as a
     * one-element list.
     */
    private void launchBuildActivity() {
        final Intent intent = new Intent();
        intent.putExtra("PRODUCT_ID", product.getId());
        intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
        intent.putExtra("PRODUCT_BUILD_OPTION_NAMES", AppUtils.listOf(new String[]{selectedOptionName}));
        PIOActivity.launch(this, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful build screen also sets RESULT_OK as this screen's own result and finishes
        // it.
        if (requestCode == PIOActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out to the right, the reverse of a forward step.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onClickHelp(View view) {
        String title = getString(R.string.canvas_title);
        String message = getString(R.string.help_text_canvas_choose_options_2);

        // Framed prints get their own help title and text; every other product uses the canvas
        // texts.
        if (product.getId() == Constants.ProductIds.FRAMED_PRINTS) {
            title = getString(R.string.framed_prints_title);
            message = getString(R.string.help_product_frame_print_step_3_4);
        }

        DialogUtils.showTitledInfoDialog(this, message, title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_case_grid);

        columnWidth = AppUtils.getScreenWidth(this) / 3;
        stepOneText = (TextView) findViewById(R.id.textview_step_1);
        stepTwoText = (TextView) findViewById(R.id.textview_step_2);
        // The help layout is hidden on this screen.
        findViewById(R.id.layout_help).setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.gridview_phone_case);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid positions match buildOptions indexes because the adapter was built from
                // that same list.
                selectedOptionName = buildOptions.get(position).getName();
                launchBuildActivity();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume and the reload read the extras from getIntent, so the new intent must replace it.
        setIntent(intent);
        // Cleared so the next onResume loads again with the new intent's extras.
        dataLoaded = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops a pending batch while paused; if it had not completed, dataLoaded is still false
        // and the next onResume starts a fresh load.
        if (batchRequest != null) {
            batchRequest.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume because onNewIntent may have replaced the intent; both must be set
        // before populateVariants filters by them.
        shapeOption = getIntent().getParcelableExtra("OPTION_SHAPE");
        sizeOption = getIntent().getParcelableExtra("OPTION_SIZE");
        loadData();
    }

    /**
     * Checks the intent extras and builds and starts the request batch; productId and variantSku
     * stay here for the callbacks to use.
     */
    static class Loader implements Runnable {
        int productId;
        String variantSku;
        final ActivityCanvasWrapsNext activity;

        Loader(ActivityCanvasWrapsNext activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.incrementProgress();
            // An earlier batch still held by the activity is cancelled before a new one replaces
            // it.
            if (activity.batchRequest != null) {
                activity.batchRequest.cancel();
            }
            activity.awaitLoaderThread();
            productId = activity.getIntent().getIntExtra("PRODUCT_ID", -1);
            // -1 is the default when the extra is absent, so the screen closes without loading
            // anything.
            if (productId == -1) {
                ActivityCanvasWrapsNext.log.error("Product ID must be defined for this activity.");
                activity.finish();
                return;
            }
            variantSku = activity.getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
            if (StringUtils.isEmpty(variantSku)) {
                ActivityCanvasWrapsNext.log.error("Product variant SKU must be defined.");
                activity.finish();
                return;
            }
            // Both requests are queued on this batch before start is called; the build-info
            // request is added to it later by VariantsCallback.
            activity.batchRequest = new LoaderBatch(this, activity);
            AddressService.getAllProducts(activity.batchRequest, activity, new ProductListCallback(this));
            AddressService.getProductVariants(productId, activity.batchRequest, activity, new VariantsCallback(this));
            activity.batchRequest.start();
            activity.decrementProgress();
        }
    }

    /**
     * Judges the whole load once the batch is done, with the Loader giving it access to the
     * activity.
     */
    static class LoaderBatch extends RequestBatch {
        final Loader task;

        LoaderBatch(Loader task, ActivitySideMenu activity) {
            super(activity);
            this.task = task;
        }

        @Override
        public void onFinish() {
            // Any missing piece shows the fetch error and leaves dataLoaded false, so the next resume
            // tries again. selectedVariant is the variant of PRODUCT_VARIANT_SKU, set by the variants
            // callback.
            if (task.activity.product == null || task.activity.selectedVariant == null ||
                    AppUtils.isCollectionEmpty(task.activity.variants) || AppUtils.isCollectionEmpty(task.activity.buildOptions)) {
                DialogUtils.showApiError(task.activity);
                ActivityCanvasWrapsNext.log.error("Something was not fetched by batch API call.");
            } else {
                ActivityCanvasWrapsNext.log.info("Data fetched successfully.");
                task.activity.dataLoaded = true;
                task.activity.updateTitles();
            }
        }

        @Override
        public void onReset() {
            task.activity.finish();
        }
    }

    /**
     * Picks the requested product out of the product list.
     */
    static class ProductListCallback extends DialogRequest<ProductsResponse> {
        final Loader task;

        ProductListCallback(Loader task) {
            this.task = task;
        }

        @Override
        public void onResponse(ProductsResponse response) {
            // Null when no product has this id; the batch's onFinish then reports an error.
            task.activity.product = Product.findById(response.getProducts(), task.productId);
        }
    }

    /**
     * Keeps the variants, picks the one of PRODUCT_VARIANT_SKU and queues its build info in the same
     * batch.
     */
    static class VariantsCallback extends DialogRequest<ProductVariantsResponse> {
        final Loader task;

        VariantsCallback(Loader task) {
            this.task = task;
        }

        @Override
        public void onResponse(ProductVariantsResponse response) {
            // The full list is kept; populateVariants later filters it by shape and size.
            task.activity.variants = response.getProductVariants();
            task.activity.selectedVariant = ProductVariant.findBySku(response.getProductVariants(), task.variantSku);
            // An unknown SKU loads no build info, and the batch's onFinish reports an error.
            if (task.activity.selectedVariant != null) {
                AddressService.getProductBuildInfo(task.activity.selectedVariant.getSku(), task.activity.batchRequest, task.activity, new BuildInfoCallback(this));
            }
        }
    }

    /**
     * Keeps the build options of the variant picked by VariantsCallback.
     */
    static class BuildInfoCallback extends DialogRequest<ProductBuildInfoResponse> {
        final VariantsCallback parent;

        BuildInfoCallback(VariantsCallback parent) {
            this.parent = parent;
        }

        @Override
        public void onResponse(ProductBuildInfoResponse response) {
            // A null or empty list makes the batch's onFinish report an error.
            parent.task.activity.buildOptions = response.getOptions();
        }
    }
}
