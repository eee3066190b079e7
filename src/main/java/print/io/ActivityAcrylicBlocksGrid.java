/*
 * Shows the acrylic block variants of one product in two sections, 3/4 inch and 1 inch, and opens
 * the grid layout chooser for the variant the user taps. On resume, loadData fetches all products
 * and the variants of the intent's PRODUCT_ID through one RequestBatch. When that batch finishes
 * with both results, populateSteps sorts the variants by thickness and calls populateGrids, which
 * builds one tile per variant. The dataLoaded flag stops later resumes from fetching again,
 * onNewIntent clears it to force a reload, and onPause cancels any batch still running. A
 * RESULT_OK from the chooser is passed on, and this screen then finishes.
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

import java.util.ArrayList;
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
import unnamed.DialogRequest;
import unnamed.DialogUtils;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.StringUtils;
import unnamed.AppUtils;

public class ActivityAcrylicBlocksGrid extends ActivitySideMenu {
    static final Logger LOG = new Logger(ActivityAcrylicBlocksGrid.class);

    private TextView step1Text;
    private LinearLayout section1Layout;
    private TextView section1Title;
    private LinearLayout section1Variants;
    private LinearLayout section2Layout;
    private TextView section2Title;
    private LinearLayout section2Variants;
    /**
     * Tile image size in pixels, one third of the screen width, set in onCreate before any tile is
     * built.
     */
    private int thumbnailSize;
    /**
     * One listener is shared by every tile in both sections, so its lastSelectedView spans both
     * grids.
     */
    private View.OnClickListener variantClickListener;
    /**
     * Variant of the last tapped tile; openChooseGridLayout reads its SKU.
     */
    private ProductVariant selectedVariant;

    /**
     * The current batch of product and variant requests, kept so a new load or onPause can cancel
     * it.
     */
    RequestBatch dataTask;
    /**
     * Set only when a batch finishes with a product and a non-empty variant list; while it is
     * false, every onResume starts a new fetch.
     */
    boolean dataLoaded;

    /**
     * Filled by the two batch callbacks; onFinish checks that both are present before
     * populateSteps uses them.
     */
    Product product;
    List<ProductVariant> variants;
    /**
     * Rebuilt from variants on each populateSteps call, so repopulating never duplicates entries.
     */
    private List<ProductVariant> threeQuarterInchVariants;
    private List<ProductVariant> oneInchVariants;

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, but loadData returns at once after a successful load.
        loadData();
    }

    private void loadData() {
        if (dataLoaded) return;

        AppUtils.startThread(new Runnable() {
            // A field of the Runnable, so the products callback, which runs later, can read the
            // ID.
            int productId;

            @Override
            public void run() {
                incrementProgress();
                // Any earlier batch is canceled before the field is replaced by a new one.
                if (dataTask != null) {
                    dataTask.cancel();
                }

                awaitLoaderThread();
                // -1 is the default when the intent has no PRODUCT_ID extra, and the screen closes
                // in that case.
                productId = getIntent().getIntExtra("PRODUCT_ID", -1);
                if (productId == -1) {
                    LOG.warn("Product ID must be defined for this activity.");
                    finish();
                    return;
                }

                dataTask = new RequestBatch(ActivityAcrylicBlocksGrid.this) {
                    @Override
                    public void onFinish() {
                        // Succeeds only if a product was set and at least one variant came back;
                        // otherwise dataLoaded stays false and the next onResume tries again.
                        if (product != null && !AppUtils.isCollectionEmpty(variants)) {
                            LOG.info("Data fetched successfully.");
                            dataLoaded = true;

                            populateSteps();
                        } else {
                            DialogUtils.showApiError(ActivityAcrylicBlocksGrid.this);
                            LOG.warn("Something was not fetched by batch API call.");
                        }
                    }

                    @Override
                    public void onReset() {
                        // A reset of the batch closes this screen.
                        finish();
                    }
                };

                AddressService.getAllProducts(dataTask, ActivityAcrylicBlocksGrid.this, new DialogRequest<ProductsResponse>() {
                    @Override
                    public void onResponse(ProductsResponse response) {
                        // The full product list is fetched and only the entry matching productId
                        // is kept.
                        ActivityAcrylicBlocksGrid.this.product = Product.findById(response.getProducts(), productId);
                    }
                });

                AddressService.getProductVariants(productId, dataTask, ActivityAcrylicBlocksGrid.this, new DialogRequest<ProductVariantsResponse>() {
                    @Override
                    public void onResponse(ProductVariantsResponse response) {
                        variants = response.getProductVariants();
                    }
                });

                // Both requests are added to dataTask above before the batch is started.
                dataTask.start();

                decrementProgress();
            }
        });
    }

    void populateSteps() {
        // Relies on product being set, which onFinish checks before calling here.
        Analytics.getInstance(this).trackScreen("Steps - Acrylic Blocks Grid:" + product.getName());

        // The help icon stays hidden unless the config turns help on.
        if (PIO.getConfig().isShowHelp()) {
            findViewById(R.id.imageview_info).setVisibility(View.VISIBLE);
        }

        step1Text.setText(Html.fromHtml(getString(R.string.step_1_acrylic_prints)));

        // US stores get inch section titles and every other country gets metric ones;
        // populateGrids uses the same country test for tile size labels.
        if (CountryCode.US.equalsCode(getCountry().getCode())) {
            section1Title.setText(R.string.thick_blocks_3_4);
            section2Title.setText(R.string.thick_blocks_1);
        } else {
            section1Title.setText(R.string.thick_blocks_3_4_metric);
            section2Title.setText(R.string.thick_blocks_1_metric);
        }

        oneInchVariants = new ArrayList<>();
        threeQuarterInchVariants = new ArrayList<>();

        // Split variants by their block thickness option
        for (ProductVariant productVariant : variants) {
            for (Option option : productVariant.getOptions()) {
                // Only the first option named Acrylic Block Thickness, matched case-insensitively,
                // is checked, and the break then moves on to the next variant. A variant with any
                // other thickness value, or with no thickness option, goes into neither list.
                if (option.getName().equalsIgnoreCase("Acrylic Block Thickness")) {
                    if (option.getValue().equalsIgnoreCase("3/4 inch")) {
                        threeQuarterInchVariants.add(productVariant);
                    } else if (option.getValue().equalsIgnoreCase("1 inch")) {
                        oneInchVariants.add(productVariant);
                    }
                    break;
                }
            }
        }

        populateGrids();
    }

    private void populateGrids() {
        // Old tiles are cleared first, because populateGrids can run again after a reload and
        // addView would stack duplicates.
        section1Variants.removeAllViews();
        section2Variants.removeAllViews();

        // A section with no variants is hidden; a section whose variants all lack a Block Size
        // option stays visible with no tiles.
        if (threeQuarterInchVariants.size() != 0) {
            section1Layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < threeQuarterInchVariants.size(); i++) {
                // The tile image and size label come from the Block Size option, and variants
                // without one are skipped.
                Option option = Option.findByName(threeQuarterInchVariants.get(i).getOptions(), "Block Size");
                if (option != null) {
                    View v = inflater.inflate(
                            R.layout.grid_item_throw_pillow, section1Variants, false);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // LayoutParams margins are in pixels, so these gaps do not scale with screen
                    // density.
                    lp.leftMargin = 10;
                    lp.rightMargin = 10;
                    lp.topMargin = 5;
                    lp.bottomMargin = 5;
                    v.setLayoutParams(lp);

                    MyImageView image = (MyImageView) v.findViewById(R.id.imageview_pillow);
                    TextView size = (TextView) v.findViewById(R.id.textview_pillow_size);
                    TextView price = (TextView) v.findViewById(R.id.textview_pillow_price);
                    image.setLoadingView((ProgressBar) v.findViewById(R.id.progress));

                    // The image is requested at thumbnailSize; for example, a 1080 px wide screen
                    // gives 360 px.
                    ImageLoader.displayDefault(this, option.getImageUrl(), image, R.drawable.placeholder_flag_new, thumbnailSize, null);
                    // Outside the US the centimetre label is shown, falling back to the plain
                    // value when the option has no cm value.
                    if (CountryCode.US.equalsCode(getCountry().getCode()) || StringUtils.isEmpty(option.getCmValue())) {
                        size.setText(option.getValue());
                    } else {
                        size.setText(option.getCmValue());
                    }

                    price.setText(threeQuarterInchVariants.get(i).getPriceInfo().getFormattedPrice());

                    // The tag carries the variant so the shared click listener can tell which tile
                    // was tapped.
                    v.setTag(threeQuarterInchVariants.get(i));
                    v.setOnClickListener(variantClickListener);
                    section1Variants.addView(v);
                }
            }
        } else {
            section1Layout.setVisibility(View.GONE);
        }
        // Builds the same tiles as section 1, for the 1 inch variants.
        if (oneInchVariants.size() != 0) {
            section2Layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < oneInchVariants.size(); i++) {
                Option option = Option.findByName(oneInchVariants.get(i).getOptions(), "Block Size");
                if (option != null) {
                    View v = inflater.inflate(
                            R.layout.grid_item_throw_pillow, section2Variants, false);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = 10;
                    lp.rightMargin = 10;
                    lp.topMargin = 5;
                    lp.bottomMargin = 5;
                    v.setLayoutParams(lp);

                    MyImageView image = (MyImageView) v.findViewById(R.id.imageview_pillow);
                    TextView size = (TextView) v.findViewById(R.id.textview_pillow_size);
                    TextView price = (TextView) v.findViewById(R.id.textview_pillow_price);
                    image.setLoadingView((ProgressBar) v.findViewById(R.id.progress));

                    ImageLoader.displayDefault(this, option.getImageUrl(), image, R.drawable.placeholder_flag_new, thumbnailSize, null);
                    if (CountryCode.US.equalsCode(getCountry().getCode()) || StringUtils.isEmpty(option.getCmValue())) {
                        size.setText(option.getValue());
                    } else {
                        size.setText(option.getCmValue());
                    }

                    price.setText(oneInchVariants.get(i).getPriceInfo().getFormattedPrice());

                    v.setTag(oneInchVariants.get(i));
                    v.setOnClickListener(variantClickListener);
                    section2Variants.addView(v);
                }
            }
        } else {
            section2Layout.setVisibility(View.GONE);
        }
    }

    private void openChooseGridLayout() {
        // Passes the product ID and the chosen variant SKU to the grid layout chooser and waits
        // for its result under PIOActivity.REQUEST_CODE.
        Intent intent = new Intent(this, ActivityChooseGridLayout.class);
        intent.putExtra("PRODUCT_ID", product.getId());
        intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
        startActivityForResult(intent, PIOActivity.REQUEST_CODE);
        // Slides forward, the mirror of the back transition in onBackPressed.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PIOActivity.REQUEST_CODE:
                // RESULT_OK from the chooser is passed up and this screen closes, so the step
                // chain unwinds; any other result leaves the user here to pick again.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the slide replaces the default exit animation.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        // Lets a view's click run the same animated back handling.
        onBackPressed();
    }

    @Override
    public void onClickHelp(View view) {
        // Shows the step 1 acrylic block help text in a titled dialog.
        DialogUtils.showTitledInfoDialog(this, getString(R.string.pop_up_acrylic_block_step_1), getString(R.string.acrylic_block_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acrylic_blocks_grid);

        thumbnailSize = AppUtils.getScreenWidth(this) / 3;

        step1Text = (TextView) findViewById(R.id.textview_step_1);
        section1Layout = (LinearLayout) findViewById(R.id.linearlayout_section_1);
        section1Title = (TextView) findViewById(R.id.textview_section_1_title);
        section1Variants = (LinearLayout) findViewById(R.id.linearlayout_section_1_product_variants);
        section2Layout = (LinearLayout) findViewById(R.id.linearlayout_section_2);
        section2Title = (TextView) findViewById(R.id.textview_section_2_title);
        section2Variants = (LinearLayout) findViewById(R.id.linearlayout_section_2_product_variants);

        variantClickListener = new View.OnClickListener() {
            private View lastSelectedView;

            @Override
            public void onClick(View v) {
                // Highlights the tapped tile while keeping its padding, then clears the previous
                // tile unless the same tile was tapped again.
                AppUtils.setBackgroundResourceKeepPadding(v, R.drawable.bg_blue_phone_type);
                if (lastSelectedView != null && lastSelectedView != v) {
                    lastSelectedView.setBackgroundColor(Color.TRANSPARENT);
                }
                lastSelectedView = v;

                // The tile's tag holds its variant, set in populateGrids, and the chooser opens
                // right away.
                selectedVariant = (ProductVariant) v.getTag();
                openChooseGridLayout();
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The reload reads the product ID from getIntent, so the new intent must replace it.
        setIntent(intent);
        // With the flag cleared, the next onResume reloads data for the new product.
        dataLoaded = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a batch that is still running; if it had not finished, dataLoaded is still false
        // and the next onResume fetches again.
        if (dataTask != null) {
            dataTask.cancel();
        }
    }
}
