/*
 * Shows one product's details screen and sends the user on to the next step of creating that
 * product. Each onResume starts loadData, which runs a background batch of three requests: the
 * product, its variants and a shipping estimate. The callbacks store the results in shared fields,
 * and once the batch finishes with a product, populateProduct fills in the prices, the image pager
 * with dot indicators, the description and list sections and the shipping info. The create-it
 * buttons call startCreateFlow, which picks the next activity or photo-source selection by product
 * ID. That intent is kept in launchIntent for the coasters buttons and the information-dialog
 * callback, so those run only after startCreateFlow has built it.
 */
package print.io;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Product;
import print.io.beans.ProductImage;
import print.io.beans.ProductInfo;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ShipPriceEstimateResponse;
import print.io.network.RestClient;
import print.io.view.CustomScrollView;

import unnamed.AddressService;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AppUtils;
import unnamed.DialogRequest;
import unnamed.DialogUtils;
import unnamed.EmailDialog;
import unnamed.InformationDialog;
import unnamed.Logger;
import unnamed.ProductImagePagerAdapter;
import unnamed.RequestBatch;

/**
 * Views are bound in onCreate, so every method that touches them relies on onCreate having run
 * first.
 */
public class ActivityProductDetails extends ActivitySideMenu {

    static final Logger logger = new Logger( ActivityProductDetails.class );
    /**
     * Looked up and stored by startCreateFlow only when the coasters choice view is first shown,
     * so it stays null until then; the click handlers check for null before hiding it.
     */
    private View dialogCoasters;
    /**
     * Reused by every scroll callback instead of being allocated for each event.
     */
    private Rect hitRect = new Rect();
    private LinearLayout imageIndicatorsLayout;
    private LinearLayout detailsContainer;
    private TextView priceStartingAt;
    private TextView retailPrice;
    private TextView stickyPriceStartingAt;
    private TextView stickyRetailPrice;
    private ViewPager productImagesPager;
    private CustomScrollView scrollView;
    private View itemDetailsView;
    private View shippingInfoView;
    private View createItContainer;
    private View createItButton;
    private View createItStickyContainer;
    private View stickyCreateItButton;
    /**
     * One Animation instance is shared by both create-it buttons, so starting, clearing or
     * resetting it affects both.
     */
    private Animation pulseAnimation;
    /**
     * Makes the scroll analytics event fire only once for each activity instance.
     */
    private boolean hasScrolled;
    /**
     * Built by startCreateFlow and read later by the coasters buttons and the info dialog
     * callback.
     */
    private Intent launchIntent;

    /**
     * Holds the batch currently in flight; loadData cancels it before building a new one, and
     * onPause cancels it as well.
     */
    RequestBatch productLoader;
    /**
     * When true, loadData returns at once; onNewIntent sets it back to false.
     */
    boolean isDataLoading;

    /**
     * Null until the products response contains an entry whose ID matches the intent's product ID.
     */
    Product product;
    /**
     * Starts as an empty list and is replaced only by a non-empty response list, so an empty
     * response leaves the previous contents in place.
     */
    List< ProductVariant > productVariants = new ArrayList< ProductVariant >();
    ShipPriceEstimateResponse shipPriceEstimate;

    /**
     * Removes the pulse only from buttons that have an animation attached, then resets the shared
     * animation so the next startAnimation begins from its first frame.
     */
    private void stopPulseAnimation() {
        if ( createItButton.getAnimation() != null )
            createItButton.clearAnimation();
        if ( stickyCreateItButton.getAnimation() != null )
            stickyCreateItButton.clearAnimation();
        pulseAnimation.reset();
    }

    /**
     * Picks where to go for the loaded product and starts it. If a required variant is missing it
     * shows a message instead, and for unknown product IDs it shows a toast; in both cases nothing
     * is launched. It reads product and productVariants, so it must only run after loading has set
     * product.
     */
    private void startCreateFlow() {
        int productId;
        boolean photoSourcesEnabled;

        // Cleared first so that an intent built by an earlier tap is never reused; any branch that
        // leaves it null starts nothing.
        launchIntent = null;
        productId = product.getId();
        // True unless the config turns photo sources off. It decides whether the information
        // dialog or the coasters choice view is shown before photo selection.
        photoSourcesEnabled = PIO.getConfig().isPhotosourcesDisabled() == false;

        // These five products all go through photo-source selection. The other products each open
        // a product-specific activity.
        if ( productId == Constants.ProductIds.STICKERBOOKS ||
                productId == Constants.ProductIds.MINIBOOKS ||
                productId == Constants.ProductIds.TINYBOOKS ||
                productId == Constants.ProductIds.MAGNETS ||
                productId == Constants.ProductIds.COASTERS ) {
            // A STICKERBOOKS product with more than one variant opens the type chooser. With
            // exactly one variant it falls through to the last branch below and carries the SKU of
            // variant 0.
            if ( productId == Constants.ProductIds.STICKERBOOKS && productVariants.size() > 1 ) {
                launchIntent = new Intent( this, ActivityStickerbooksType.class );
            } else if ( productVariants.isEmpty() ) {
                DialogUtils.showMessage( ActivityProductDetails.this,
                        getString( R.string.error_fetching_product_variants ) );
                return;
            } else {
                // This intent has no target class. The variant SKU and product ID ride on it into
                // startPhotoSourceSelection, which handles the launch.
                launchIntent = new Intent();
                launchIntent.putExtra( "PRODUCT_VARIANT_SKU", productVariants.get( 0 ).getSku() );
            }

            // Every intent that reaches this point, whether it has a target class or not, carries
            // the product ID.
            launchIntent.putExtra( "PRODUCT_ID", productId );

            if ( productId == Constants.ProductIds.STICKERBOOKS ) {
                PIOActivity.startPhotoSourceSelection( this, launchIntent );
            } else if ( productId == Constants.ProductIds.MINIBOOKS ||
                    productId == Constants.ProductIds.TINYBOOKS ||
                    productId == Constants.ProductIds.MAGNETS ) {
                // With photo sources disabled, the information dialog is skipped and selection
                // starts at once.
                if ( photoSourcesEnabled == false ) {
                    PIOActivity.startPhotoSourceSelection( this, launchIntent );
                } else {
                    // The title and message depend on the product. The numbers are passed as
                    // format arguments to a shared string resource.
                    String title = null;
                    String message = null;
                    if ( productId == Constants.ProductIds.MINIBOOKS ) {
                        // miniBook
                        title = getString( R.string.number_photo_info, "Minibooks", "100" );
                        message = getString( R.string.number_photo_info_pt2 );
                    } else if ( productId == Constants.ProductIds.TINYBOOKS ) {
                        // tinyBook
                        title = getString( R.string.number_photo_info, "Tinybooks", "72" );
                        message = getString( R.string.number_photo_info_pt2 );
                    } else if ( productId == Constants.ProductIds.MAGNETS ) {
                        // Magnets
                        title = null;
                        message = getString( R.string.number_photo_magnets );
                    }
                    // Photo selection starts once the information dialog is closed
                    DialogUtils.showTitledMessage( ActivityProductDetails.this, message, title,
                            new InformationDialog.Listener() {

                                @Override
                                public void onResult( boolean cancelled ) {
                                    // A cancelled dialog leaves the user on this screen without
                                    // starting selection.
                                    if ( cancelled == false ) {
                                        PIOActivity.startPhotoSourceSelection( ActivityProductDetails.this,
                                                launchIntent );
                                    }
                                }

                            } );
                }
            } else if ( productId == Constants.ProductIds.COASTERS ) {
                // Coasters
                if ( PIO.getConfig().getCoastersType() == 1 ) {
                    onClickDuplicate( null );
                } else if ( PIO.getConfig().getCoastersType() == 4 ) {
                    onClickAddMoreImages( null );
                } else {
                    if ( photoSourcesEnabled == false ) {
                        // With photo sources disabled, the choice view is not shown and type 1 is
                        // used by default.
                        launchIntent.putExtra( "PRODUCT_COASTERS_TYPE", 1 );
                        PIOActivity.startPhotoSourceSelection( ActivityProductDetails.this, launchIntent );
                    } else {
                        // The choice view is part of this activity's layout and is only made
                        // visible here. onClickAddMoreImages and onClickDuplicate hide it again
                        // before starting selection.
                        dialogCoasters = findViewById( R.id.dialog_coasters );
                        ((TextView) dialogCoasters.findViewById( R.id.textview_title ))
                                .setText( getString( R.string.coaster_text ) );
                        ((TextView) dialogCoasters.findViewById( R.id.textview_add_more_images ))
                                .setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.icon_coaster_4_different, 0,
                                        0 );
                        ((TextView) dialogCoasters.findViewById( R.id.textview_duplicate )).setCompoundDrawablesWithIntrinsicBounds(
                                0, R.drawable.icon_coaster_4_duplicated, 0, 0 );
                        ((TextView) dialogCoasters.findViewById( R.id.textview_add_more_images ))
                                .setText( getString( R.string.coaster_4_different ) );
                        ((TextView) dialogCoasters.findViewById( R.id.textview_duplicate ))
                                .setText( getString( R.string.coaster_1_duplicated ) );
                        dialogCoasters.setVisibility( View.VISIBLE );
                    }
                }
            }
        } else {
            // Each of the remaining products maps to its own activity class. No variant is needed
            // here, except for the grid layouts.
            if ( productId == Constants.ProductIds.PHONE_CASE_1 ||
                    productId == Constants.ProductIds.PHONE_CASE_2 ||
                    productId == Constants.ProductIds.PHONE_CASE_3 ||
                    productId == Constants.ProductIds.PHONE_CASE_4 ||
                    productId == Constants.ProductIds.PHONE_CASE_5 ||
                    productId == Constants.ProductIds.PHONE_CASE_6 ||
                    productId == Constants.ProductIds.PHONE_CASE_7 ) {
                launchIntent = new Intent( this, ActivityPhoneCaseGrid.class );
            } else if ( productId == Constants.ProductIds.THICK_PRINT_1 ||
                    productId == Constants.ProductIds.THICK_PRINT_2 ) {
                launchIntent = new Intent( this, ActivityThickPrintGrid.class );
            } else if ( productId == Constants.ProductIds.CANVAS_WRAP_1 ||
                    productId == Constants.ProductIds.CANVAS_WRAP_2 ||
                    productId == Constants.ProductIds.CANVAS_WRAP_3 ||
                    productId == Constants.ProductIds.CANVAS_WRAP_4 ||
                    productId == Constants.ProductIds.CANVAS_WRAP_5 ||
                    productId == Constants.ProductIds.CANVAS_WRAP_6 ) {
                launchIntent = new Intent( this, ActivityCanvasWrapsGrid.class );
            } else if ( productId == Constants.ProductIds.GRID_LAYOUT_1 ||
                    productId == Constants.ProductIds.GRID_LAYOUT_2 ||
                    productId == Constants.ProductIds.GRID_LAYOUT_3 ||
                    productId == Constants.ProductIds.GRID_LAYOUT_4 ) {
                // Grid layouts need a variant SKU. When the list is empty, a message is shown and
                // launchIntent stays null, so the check below starts nothing.
                if ( productVariants.isEmpty() ) {
                    DialogUtils.showMessage( ActivityProductDetails.this,
                            getString( R.string.error_fetching_product_variants ) );
                } else {
                    launchIntent = new Intent( this, ActivityChooseGridLayout.class );
                    launchIntent.putExtra( "PRODUCT_VARIANT_SKU", productVariants.get( 0 ).getSku() );
                }
            } else if ( productId == Constants.ProductIds.THROW_PILLOW_1 ||
                    productId == Constants.ProductIds.THROW_PILLOW_2 ) {
                launchIntent = new Intent( this, ActivityThrowPillowGrid.class );
            } else if ( productId == Constants.ProductIds.ACRYLIC_BLOCK ) {
                launchIntent = new Intent( this, ActivityAcrylicBlocksGrid.class );
            } else if ( productId == Constants.ProductIds.STEPS_1 ||
                    productId == Constants.ProductIds.STEPS_2 ||
                    productId == Constants.ProductIds.STEPS_3 ) {
                launchIntent = new Intent( this, ActivityStepsListView.class );
            } else {
                // launchIntent stays null here, so only the toast appears.
                Toast.makeText( getApplicationContext(), R.string.product_not_supported, Toast.LENGTH_SHORT ).show();
            }

            // Null when the product is not supported or its variants are missing.
            if ( launchIntent != null ) {
                launchIntent.putExtra( "PRODUCT_ID", productId );
                PIOActivity.startProductActivity( this, launchIntent );
            }
        }
    }

    /**
     * The arrival text is the estimated ship days, then a space, then a localized suffix; for
     * example, 5 days gives "5 " followed by the resource text. The price text is set only when a
     * minimum price exists; otherwise the layout's own text stays.
     */
    private void showShippingEstimate( ShipPriceEstimateResponse shipPriceEstimate ) {
        ((TextView) shippingInfoView.findViewById( R.id.textview_shipping_info_arrival_text_fill ))
                .setText( new StringBuilder()
                        .append( shipPriceEstimate.getEstShipDays() ).append( " " )
                        .append( getResources().getString( R.string.shipping_info_arrival_text ) ).toString() );
        if ( shipPriceEstimate.getMinPrice() != null )
            ((TextView) shippingInfoView.findViewById( R.id.textview_shipping_info_price_text_fill ))
                    .setText( shipPriceEstimate.getMinPrice().getFormattedPrice() );
    }

    /**
     * Runs the fetch off the UI thread. The three requests share one batch, and only the batch's
     * onFinish moves on to populateProduct.
     */
    private void loadData() {
        if ( isDataLoading )
            return;

        AppUtils.startThread( new Runnable() {
            int productId;

            @Override
            public void run() {
                // Paired with decrementProgress once the batch has been started.
                incrementProgress();
                // The previous batch is cancelled and awaitLoaderThread is called before the field
                // is replaced, so the new batch does not overlap an old one.
                if ( productLoader != null )
                    productLoader.cancel();
                awaitLoaderThread();
                // -1 is the default for a missing extra, and the screen cannot work without a
                // product ID.
                productId = getIntent().getIntExtra( "PRODUCT_ID", -1 );
                if ( productId == -1 ) {
                    logger.error( "Product ID must be defined for this activity." );
                    finish();
                    return;
                }

                productLoader = new RequestBatch( ActivityProductDetails.this ) {
                    @Override
                    public void onFinish() {
                        // No matching product means there is nothing to show, so the activity
                        // closes.
                        if ( product == null ) {
                            finish();
                            return;
                        }
                        // The screen is left unpopulated when a result is missing.
                        if ( productVariants == null || shipPriceEstimate == null ) {
                            logger.error( "Something was not fetched by batch API call." );
                            return;
                        }
                        populateProduct();
                    }

                    @Override
                    public void onReset() {
                    }
                };

                // Each callback only stores its result in a field. Reading them together is left
                // to onFinish, so the order in which responses arrive does not matter.
                AddressService.getAllProducts( productLoader, ActivityProductDetails.this,
                        new DialogRequest< ProductsResponse >() {
                            @Override
                            public void onResponse( ProductsResponse response ) {
                                // Stays null when the catalogue has no product with this id.
                                product = Product.findById( response.getProducts(), productId );
                            }

                        } );

                AddressService
                        .getProductVariants( productId, productLoader, ActivityProductDetails.this,
                                new DialogRequest< ProductVariantsResponse >() {
                                    @Override
                                    public void onResponse( ProductVariantsResponse response ) {
                                        List< ProductVariant > variants = response.getProductVariants();
                                        // A null or empty list keeps the current productVariants,
                                        // which startCreateFlow then treats as missing variants if
                                        // it is still empty.
                                        if ( variants != null && variants.size() > 0 ) {
                                            productVariants = variants;
                                        }
                                    }

                                } );

                AddressService.getShipPriceEstimate( productId, productLoader, ActivityProductDetails.this,
                        new DialogRequest< ShipPriceEstimateResponse >() {

                            @Override
                            public void onResponse( ShipPriceEstimateResponse response ) {
                                shipPriceEstimate = response;
                            }

                        } );

                // Started only after all three requests have been registered on the batch.
                productLoader.start();
                decrementProgress();
            }
        } );
    }

    /**
     * Clears both containers first, so calling it again after a reload does not duplicate rows. It
     * counts the Text entries in a first pass so the second pass can recognise the last one. For
     * example, three Text entries give textCount 3: indices 0 and 1 get a trailing newline and
     * index 2 does not. Only the first element of a Text entry's content is shown.
     */
    private void populateDetails() {
        detailsContainer.removeAllViews();
        LinearLayout layoutListItems = (LinearLayout) itemDetailsView.findViewById( R.id.layout_list_items );
        layoutListItems.removeAllViews();

        int textCount = 0;
        View itemDetailsDecription = inflater.inflate( R.layout.item_product_details_description, detailsContainer,
                false );
        LinearLayout layoutContentItems = (LinearLayout) itemDetailsDecription
                .findViewById( R.id.layout_content_items );
        TextView textviewContentName = (TextView) itemDetailsDecription.findViewById( R.id.textview_content_name );
        textviewContentName.setTextColor( getResources().getColor( R.color.product_details_header_1 ) );
        textviewContentName.setText( getString( R.string.description ) );
        for ( ProductInfo info : product.getInfo() ) {
            if ( "Text".equalsIgnoreCase( info.getContentType() ) )
                textCount++;
        }
        int textIndex = 0;
        for ( ProductInfo info : product.getInfo() ) {
            if ( "Text".equalsIgnoreCase( info.getContentType() ) ) {
                View itemIntroduction = inflater.inflate( R.layout.item_product_details_introduction,
                        layoutContentItems, false );
                // The last text paragraph gets no trailing line break
                if ( textCount - 1 == textIndex ) {
                    ((TextView) itemIntroduction.findViewById( R.id.textview_introduction ))
                            .setText( info.getContent()[ 0 ] );
                } else
                    ((TextView) itemIntroduction.findViewById( R.id.textview_introduction ))
                            .setText( new StringBuilder( String.valueOf( info.getContent()[ 0 ] ) ).append( "\n" )
                                    .toString() );
                layoutContentItems.addView( itemIntroduction );
                textIndex++;
            }
        }
        ((ImageView) itemDetailsDecription.findViewById( R.id.imageview_plus_minus ))
                .setTag( layoutContentItems );
        ((ImageView) itemDetailsDecription.findViewById( R.id.imageview_plus_minus ))
                .setId( 1 );
        detailsContainer.addView( itemDetailsDecription );

        // Each string in a List entry's content becomes its own row, and the entry's key is
        // repeated on every row. When the key is null, the key view keeps its layout default.
        for ( ProductInfo info : product.getInfo() ) {
            if ( "List".equalsIgnoreCase( info.getContentType() ) ) {
                for ( String str : info.getContent() ) {
                    View listItem = inflater.inflate( R.layout.item_product_details_text,
                            layoutListItems, false );
                    if ( info.getKey() != null ) {
                        ((TextView) listItem.findViewById( R.id.textview_details_key )).setText( info.getKey() );
                    }
                    ((TextView) listItem.findViewById( R.id.textview_details_content )).setText( str );
                    layoutListItems.addView( listItem );
                }
            }
        }
    }

    /**
     * Uses a background thread so the wait does not block the UI; only starting the animation is
     * posted back to the UI thread.
     */
    private void startPulseAfterDelay() {
        // Starts the pulse animation on the create-it buttons after five seconds
        AppUtils.startThread( new Runnable() {

            @Override
            public void run() {
                // Five one-second sleeps. An interrupt only ends the current second early; the
                // loop keeps going, so the total wait stays close to five seconds.
                for ( int i = 0; i < 5; i++ ) {
                    try {
                        Thread.sleep( 1 * 1000 );
                    } catch ( InterruptedException e ) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread( new Runnable() {

                    @Override
                    public void run() {
                        // Skips the pulse if the activity is no longer resumed by the time the
                        // wait ends.
                        if ( isActivityResumed() ) {
                            createItButton.startAnimation( pulseAnimation );
                            stickyCreateItButton.startAnimation( pulseAnimation );
                        }
                    }
                } );
            }
        } );
    }

    /**
     * Called from the batch's onFinish once product and shipPriceEstimate are known to be
     * non-null. It fills every product-dependent view, and both the inline and sticky price bars
     * get the same text.
     */
    protected void populateProduct() {
        Analytics.getInstance( this ).trackScreen( "Product Details:" + product.getName() );
        ((TextView) findViewById( R.id.textview_product_name )).setText( product.getName() );
        int productId = product.getId();
        int priceMsgId;
        // Special options use the per-item text, finish options the plain price text, and every
        // other product the starting-at text. All three receive the same formatted price.
        if ( AppUtils.isSpecialOption( productId ) ) {
            priceMsgId = R.string.price_each;
        } else if ( AppUtils.isFinishOption( productId ) ) {
            priceMsgId = R.string.price_;
        } else {
            priceMsgId = R.string.starting_at_;
        }
        String msgPrice = getString( priceMsgId, product.getPriceInfo().getFormattedPrice() );
        priceStartingAt.setText( msgPrice );
        stickyPriceStartingAt.setText( msgPrice );
        if ( product.getRetailPrice() != null ) {
            retailPrice.setText( getString( R.string.retail_price, product.getRetailPrice().getFormattedPrice() ) );
            // OR-ing in the strike-through flag keeps the paint flags already set on the view.
            retailPrice.setPaintFlags( retailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
            retailPrice.setVisibility( View.VISIBLE );

            stickyRetailPrice.setText( getString( R.string.retail_price,
                    product.getRetailPrice().getFormattedPrice() ) );
            stickyRetailPrice.setPaintFlags( stickyRetailPrice.getPaintFlags() |
                    Paint.STRIKE_THRU_TEXT_FLAG );
            stickyRetailPrice.setVisibility( View.VISIBLE );
        } else {
            retailPrice.setVisibility( View.GONE );
            stickyRetailPrice.setVisibility( View.GONE );
        }

        imageIndicatorsLayout.removeAllViews();
        int imageCount = 0;
        if ( product != null ) {
            for ( ProductImage image : product.getProductImage() ) {
                for ( String s : image.getTypes() ) {
                    // The match ignores case, and every matching entry in an image's types is
                    // counted. An image that lists the type twice therefore adds two dots.
                    if ( "AppDetails".equalsIgnoreCase( s ) ) {
                        imageCount++;
                    }
                }
            }
        }
        // Dots appear only when there are at least two images. For example, three matching images
        // give three default dots, and the first is then marked selected.
        if ( imageCount > 1 ) {
            for ( int i = 0; i < imageCount; i++ ) {
                View indicator = inflater.inflate( R.layout.item_indicator,
                        imageIndicatorsLayout, false );
                ((ImageView) indicator.findViewById( R.id.imageview_indicator ))
                        .setBackgroundResource( R.drawable.icon_indicator_default );
                imageIndicatorsLayout.addView( indicator );
            }
            if ( imageIndicatorsLayout.getChildCount() > 0 )
                ((ImageView) imageIndicatorsLayout.getChildAt( 0 )
                        .findViewById( R.id.imageview_indicator ))
                        .setBackgroundResource( R.drawable.icon_indicator_selected );
        }

        ProductImagePagerAdapter adapter = new ProductImagePagerAdapter( this, product );
        productImagesPager.setAdapter( adapter );
        productImagesPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected( int position ) {
                Analytics.getInstance( ActivityProductDetails.this ).trackEvent(
                        new AnalyticsEvent( "Product Details", "Product Details - Swipe Image",
                                "Product Details - Swipe Image", 0L ) );
                // Resets every dot to the default, then marks the one at the new page position.
                // With a single image there are no dots, so this whole block is skipped.
                if ( imageIndicatorsLayout.getChildCount() > 0 ) {
                    for ( int i = 0; i < imageIndicatorsLayout.getChildCount(); i++ ) {
                        ((ImageView) imageIndicatorsLayout.getChildAt( i )
                                .findViewById( R.id.imageview_indicator ))
                                .setBackgroundResource( R.drawable.icon_indicator_default );
                    }
                    ((ImageView) imageIndicatorsLayout
                            .getChildAt( position ).findViewById( R.id.imageview_indicator ))
                            .setBackgroundResource( R.drawable.icon_indicator_selected );
                }
            }

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
            }

            @Override
            public void onPageScrollStateChanged( int state ) {
            }
        } );

        // Runs after the price and image setup. The shipping estimate comes last, once the pulse
        // timer has started.
        populateDetails();
        startPulseAfterDelay();
        showShippingEstimate( shipPriceEstimate );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // When the flow started with PIOActivity.REQUEST_CODE finishes with RESULT_OK, this screen
        // passes RESULT_OK to its own caller and closes as well.
        if ( requestCode == PIOActivity.REQUEST_CODE ) {
            if ( resultCode == RESULT_OK ) {
                setResult( RESULT_OK );
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the slide transition for leaving back toward the previous screen.
        overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
    }

    /**
     * launchIntent must already be set by startCreateFlow; this only adds the coasters type 4
     * extra and starts photo selection with it.
     */
    public void onClickAddMoreImages( View v ) {
        // Null when this is called directly from startCreateFlow for coasters type 4, because the
        // choice view was never shown.
        if ( dialogCoasters != null ) {
            dialogCoasters.setVisibility( View.GONE );
        }
        launchIntent.putExtra( "PRODUCT_COASTERS_TYPE", 4 );
        PIOActivity.startPhotoSourceSelection( ActivityProductDetails.this, launchIntent );
    }

    public void onClickBack( View v ) {
        onBackPressed();
    }

    public void onClickCreateIt( View v ) {
        // The pulse is stopped before the null check, so a tap while data is still loading also
        // ends it.
        stopPulseAnimation();
        if ( product == null )
            return;
        // A coming-soon product collects an email instead of starting the create flow.
        if ( product.isComingSoon() ) {
            final EmailDialog dialog = new EmailDialog();
            dialog.setOnEmailEnteredListener( new EmailDialog.OnEmailEnteredListener() {

                @Override
                public void onEmailEntered( String email ) {
                    // A valid email sends the request on a background thread and closes the
                    // dialog. An invalid one shows a toast and leaves the dialog open for another
                    // try.
                    if ( AppUtils.isValidEmail( email ) ) {
                        AppUtils.startThread(
                                RestClient.productReadyMail( ActivityProductDetails.this, email, product ) );
                        dialog.dismiss();
                    } else {
                        Toast.makeText( getApplicationContext(), R.string.not_valid_mail, Toast.LENGTH_SHORT ).show();
                    }
                }
            } );
            dialog.show( getSupportFragmentManager(), ActivityProductDetails.class.getName() );
        } else {
            startCreateFlow();
        }
    }

    /**
     * Counterpart of onClickAddMoreImages for coasters type 1. It also needs launchIntent to have
     * been built by startCreateFlow, and it hides the choice view when that view exists.
     */
    public void onClickDuplicate( View v ) {
        if ( dialogCoasters != null ) {
            dialogCoasters.setVisibility( View.GONE );
        }
        launchIntent.putExtra( "PRODUCT_COASTERS_TYPE", 1 );
        PIOActivity.startPhotoSourceSelection( ActivityProductDetails.this, launchIntent );
    }

    /**
     * Uses the view's id as the toggle state, where 0 is collapsed and 1 is expanded. The tag must
     * hold the content layout, as populateDetails sets it.
     */
    public void onClickPlusMinus( View v ) {
        LinearLayout itemProductDetailsContent = (LinearLayout) v.getTag();
        if ( v.getId() == 0 ) {
            ((ImageView) v).setImageResource( R.drawable.btn_minus );
            v.setId( 1 );
            itemProductDetailsContent.setVisibility( View.VISIBLE );
        } else {
            ((ImageView) v).setImageResource( R.drawable.btn_plus );
            v.setId( 0 );
            itemProductDetailsContent.setVisibility( View.GONE );
        }
    }

    @Override
    public void onClickShoppingCart( View v ) {
        Intent intent = new Intent( this, ActivityShoppingCart.class );
        // These standard flags bring an existing cart activity in the task to the front and clear
        // the activities above it, instead of adding a new copy.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        // The cart is told which screen opened it.
        intent.putExtra( "REFERRAL", ActivityProductDetails.class.getName() );
        startActivity( intent );
        overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_product_details );

        productImagesPager = (ViewPager) findViewById( R.id.viewpager_product_images );
        int screenWidth = AppUtils.getScreenWidth( this );
        // The pager is sized to the full screen width with a 7:5 width-to-height ratio; for
        // example, a width of 1080 gives a height of 771 after the cast drops the fraction.
        productImagesPager.setLayoutParams(
                new RelativeLayout.LayoutParams( screenWidth, (int) ( screenWidth / 7f * 5 ) ) );
        imageIndicatorsLayout = (LinearLayout) findViewById( R.id.layout_images_dot_indicators );
        scrollView = (CustomScrollView) findViewById( R.id.scroll_view_info );
        detailsContainer = (LinearLayout) findViewById( R.id.container_product_details );
        itemDetailsView = findViewById( R.id.item_details );
        createItContainer = findViewById( R.id.container_create_it );
        priceStartingAt = (TextView) createItContainer.findViewById( R.id.textview_price_starting_at );
        retailPrice = (TextView) createItContainer.findViewById( R.id.textview_retail_price );
        createItButton = createItContainer.findViewById( R.id.button_create_it );
        createItStickyContainer = findViewById( R.id.container_create_it_sticky );
        // Both containers use the same child ids, so each lookup is scoped to its container to get
        // the right copy.
        stickyCreateItButton = createItStickyContainer.findViewById( R.id.button_create_it );
        stickyPriceStartingAt = (TextView) createItStickyContainer.findViewById( R.id.textview_price_starting_at );
        stickyRetailPrice = (TextView) createItStickyContainer.findViewById( R.id.textview_retail_price );
        pulseAnimation = AnimationUtils.loadAnimation( this, R.anim.pulse_anim );
        shippingInfoView = findViewById( R.id.item_shipping_info );

        scrollView.setScrollViewChangedListener( new CustomScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged( int l, int t, int oldl, int oldt ) {
                if ( hasScrolled == false ) {
                    hasScrolled = true;
                    Analytics.getInstance( ActivityProductDetails.this ).trackEvent(
                            new AnalyticsEvent( "Product Details", "Product Details - Scroll Down",
                                    "Product Details - Scroll Down", 0L ) );
                }
                // Show the sticky create-it bar once the image pager has scrolled out of view
                scrollView.getHitRect( hitRect );
                // getLocalVisibleRect overwrites hitRect and returns false when no part of the
                // pager is on screen; only then is the sticky bar shown.
                if ( productImagesPager.getLocalVisibleRect( hitRect ) == false ) {
                    createItStickyContainer.setVisibility( View.VISIBLE );
                } else {
                    createItStickyContainer.setVisibility( View.GONE );
                }
            }

        } );
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        // The reload reads the product ID from getIntent, so the new intent must replace it.
        setIntent( intent );
        // Without this reset, loadData would skip the reload that the next onResume triggers.
        isDataLoading = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A batch cancelled here is rebuilt by loadData on the next onResume, so every resume
        // fetches the data again.
        if ( productLoader != null )
            productLoader.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate has bound the views.
        loadData();
    }

}
