/*
 * Shows the confirmation screen for a placed order and then closes out the shopping session.
 * onCreate binds the views and reads the order number and ship info from the launching intent.
 * Each onResume starts a background batch that asks for shipping prices for the cart items and the
 * ship-to address. When the batch finishes with a result, showOrder draws one card per shipment,
 * the totals and the address, then saves the order, broadcasts it and empties the cart. The
 * dataLoaded, shipItems and batchFetchTask fields carry state between the lifecycle callbacks and
 * the batch callbacks.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import print.io.beans.OrderInfo;
import print.io.beans.ShipInfo;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShippingPricesRequest;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.ShipItem;
import print.io.beans.productvariants.ShipOption;
import print.io.beans.response.ShippingPricesResponse;
import print.io.imageloader.MyImageView;

import unnamed.LastOrderStore;
import unnamed.AddressService;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.AppUtils;
import unnamed.TextFormats;
import unnamed.Analytics;
import unnamed.ImageLoader;
import unnamed.CartHolder;
import unnamed.DialogUtils;
import unnamed.DialogRequest;

public class ActivityOrderCompleted extends ActivitySideMenu {

    private static final Logger logger = new Logger(new Class[] { ActivityOrderCompleted.class });
    /**
     * Thumbnail size in pixels for each cart row, set in onCreate to a quarter of the screen width
     * and passed to ImageLoader.display.
     */
    private int imageSize;
    private LinearLayout couponSavingsContainer;
    private TextView couponSavingsView;
    private TextView totalView;
    private TextView nameView;
    private TextView addressView;
    private TextView shippingNumberView;
    /**
     * The batch in flight, if any; a new fetch cancels and replaces it, and onPause cancels it.
     */
    private RequestBatch batchFetchTask;
    /**
     * Set after a successful fetch so onResume does not fetch again; cleared by onNewIntent while
     * the cart still holds items.
     */
    private boolean dataLoaded;
    /**
     * Stays null until the shipping prices response handler stores its result; onFinish uses null
     * as the sign that the fetch failed.
     */
    private List<ShipItem> shipItems;
    private String orderNumber;
    private ShipInfo shipInfo;
    /**
     * Taken from CartHolder in onCreate and read by cart position in addShipmentView, so its order
     * is expected to follow the cart's item order.
     */
    private List<OrderItem> orderItems;
    private LinearLayout shipmentReviewContainer;
    private TextView cityZipView;
    private TextView countryView;

    public ActivityOrderCompleted() {
        this.setSideMenuActive(true);
    }

    /**
     * Runs last in showOrder because it clears the cart that addShipmentView reads; buildOrderInfo
     * must run before the clear. The "ORDER_COMPLETED" event goes out through
     * LocalBroadcastManager, so only receivers in this app process get it.
     */
    private void saveOrderAndClearCart() {
        LastOrderStore.saveLastOrder(this, this.buildOrderInfo(this.shipItems));
        final Intent intent = new Intent("PIO_SDK_EVENTS");
        intent.putExtra("TYPE", "ORDER_COMPLETED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        this.getShoppingCart().clear();
        this.syncCart();
    }

    /**
     * Combines the total and ship-to address from shipInfo, the order number from the intent and
     * the given shipment list into the record saved as the last order.
     */
    private OrderInfo buildOrderInfo(final List<ShipItem> list) {
        final OrderInfo orderInfo = new OrderInfo();
        orderInfo.setTotalPrice(this.shipInfo.getTotal());
        orderInfo.setOrderId(this.orderNumber);
        orderInfo.setItems(list);
        orderInfo.setShipToAddress(this.shipInfo.getShipToAddress());
        return orderInfo;
    }

    /**
     * index is the zero-based shipment index and count the shipment count; index = 0, count = 3 gives a
     * title like "Shipment 1 of 3", with the words taken from string resources.
     */
    private void addShipmentView(final ShipItem shipItem, final int index, final int count) {
        final View shipmentView = this.inflater.inflate(R.layout.list_item_shipping_review, this.shipmentReviewContainer, false);
        shipmentView.findViewById(R.id.button_remove_items).setVisibility(View.GONE);
        final LinearLayout linearLayout = (LinearLayout)shipmentView.findViewById(R.id.elements_container);
        final TextView titleView = (TextView)shipmentView.findViewById(R.id.textview_name);
        final TextView arrivalView = (TextView)shipmentView.findViewById(R.id.textview_est_arrival_value);
        final TextView costView = (TextView)shipmentView.findViewById(R.id.textview_ship_cost_value);
        titleView.setText(this.getResources().getString(R.string.shipment) + " " + (index + 1) + " " + this.getResources().getString(R.string.of) + " " + count);
        // Indices of cart items already shown, so repeated SKUs map to distinct cart items
        final List<Integer> shownIndices = new ArrayList<Integer>();
        // For each SKU in the shipment, scans the whole cart and adds a row for every cart item
        // with that SKU that is not yet shown. For example, with SKUs [A, A] and a cart [A, B, A],
        // the first A adds rows for indices 0 and 2, and the second A finds nothing left to add.
        final Iterator<String> iterator = shipItem.getSkus().iterator();
        while (iterator.hasNext()) {
            final String sku = iterator.next();
            int cartIndex = 0;
            while (cartIndex < this.getShoppingCart().getItems().size()) {
                if (!shownIndices.contains(Integer.valueOf(cartIndex))) {
                    final CartItem cartItem = this.getShoppingCart().getItems().get(cartIndex);
                    if (sku.equals(cartItem.getProductVariant().getSku())) {
                        final View itemView = this.inflater.inflate(R.layout.list_item_shopping_cart_old, linearLayout, false);
                        final MyImageView myImageView = (MyImageView)itemView.findViewById(R.id.imageview_shopping_cart);
                        final TextView itemNameView = (TextView)itemView.findViewById(R.id.textview_item_name);
                        final TextView priceView = (TextView)itemView.findViewById(R.id.textview_shopping_cart_price);
                        ImageLoader.display(this, cartItem.getProductImage(), myImageView, 0, this.imageSize, null);
                        itemNameView.setSingleLine();
                        itemNameView.setText(cartItem.getProductName());
                        priceView.setSingleLine();
                        // The row shows the line total, unit price times quantity, so 4.50 × 3
                        // shows as 13.50 in the screen's currency; the quantity view is hidden on
                        // the next line because the quantity is already folded into this price.
                        priceView.setText(TextFormats.formatCurrency(this.getCurrency(), cartItem.getPrice() * cartItem.getQuantity()));
                        itemView.findViewById(R.id.textview_shopping_cart_quantity).setVisibility(View.GONE);
                        itemView.setPadding(0, 5, 0, 5);
                        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        linearLayout.addView(itemView);
                        shownIndices.add(Integer.valueOf(cartIndex));
                    }
                }
                ++cartIndex;
            }
        }
        // The arrival estimate and cost come from the shipment's ship option whose id matches the
        // carrier method of the order item at the first shown cart index.
        final ShipOption shipOption = ShipOption.findById(shipItem.getShipOptions(), this.orderItems.get((int)shownIndices.get(0)).getShipCarrierMethodId());
        arrivalView.setText(TextFormats.formatDayOffset(shipOption.getDaysToDelivery()));
        costView.setText(shipOption.getPrice().getFormattedPrice());
        this.shipmentReviewContainer.addView(shipmentView);
    }

    private void fetchShippingPrices() {
        // Once an order has been shown and saved, later resumes do nothing.
        if (this.dataLoaded) {
            return;
        }
        // The setup runs on a separate thread. The progress counter is raised before the old batch
        // is cancelled and lowered after the new batch starts, and cancelling first leaves a
        // single batch whose callbacks can touch this screen.
        AppUtils.startThread(new Runnable() {
            @Override
            public void run() {
                ActivityOrderCompleted.this.incrementProgress();
                if (ActivityOrderCompleted.this.batchFetchTask != null) {
                    ActivityOrderCompleted.this.batchFetchTask.cancel();
                }
                ActivityOrderCompleted.this.awaitLoaderThread();
                ActivityOrderCompleted.this.batchFetchTask = new RequestBatch(ActivityOrderCompleted.this) {
                    @Override
                    public void onFinish() {
                        // A null shipItems means the response handler never stored a result.
                        // dataLoaded then stays false, so the next onResume tries again.
                        if (ActivityOrderCompleted.this.shipItems == null) {
                            ActivityOrderCompleted.logger.error("Something was not fetched by batch API call.");
                            return;
                        }
                        ActivityOrderCompleted.logger.info("Data fetched successfully.");
                        ActivityOrderCompleted.this.dataLoaded = true;
                        ActivityOrderCompleted.this.showOrder();
                    }

                    @Override
                    public void onReset() {
                        // A reset of the batch closes this screen rather than showing a partial
                        // order.
                        ActivityOrderCompleted.this.finish();
                    }
                };
                // The request is built from the current cart items, the ship-to address, the
                // currency code and the language. Passing the batch registers the call with it, so
                // onFinish runs only after this response handler has had its chance to set
                // shipItems.
                AddressService.getShippingPrices(ShippingPricesRequest.create(ActivityOrderCompleted.this.getShoppingCart().getItems(), ActivityOrderCompleted.this.shipInfo.getShipToAddress(), ActivityOrderCompleted.this.getCurrency().getCode(), ActivityOrderCompleted.this.getLanguage()), ActivityOrderCompleted.this.batchFetchTask, ActivityOrderCompleted.this, new DialogRequest<ShippingPricesResponse>() {
                    @Override
                    public void onResponse(final ShippingPricesResponse shippingPricesResponse) {
                        ActivityOrderCompleted.this.shipItems = shippingPricesResponse.getResult();
                    }
                });
                // Started only after the request is registered, so the request is part of the
                // batch before it runs.
                ActivityOrderCompleted.this.batchFetchTask.start();
                ActivityOrderCompleted.this.decrementProgress();
            }
        });
    }

    private void showOrder() {
        // Clears earlier cards so that showing the order again does not stack duplicate shipments.
        this.shipmentReviewContainer.removeAllViews();
        for (int i = 0; i < this.shipItems.size(); ++i) {
            // Passes the zero-based index and the total count for the "Shipment n of m" title.
            this.addShipmentView(this.shipItems.get(i), i, this.shipItems.size());
        }
        this.showTotals();
        this.showShipToAddress();
        this.saveOrderAndClearCart();
    }

    private void showShipToAddress() {
        final Address shipToAddress = this.shipInfo.getShipToAddress();
        this.nameView.setText(TextFormats.joinWithSpace(shipToAddress.getFirstName(), shipToAddress.getLastName()));
        this.addressView.setText(shipToAddress.getLine1());
        // City, state and postal code are joined with commas on one line.
        this.cityZipView.setText(TextFormats.joinWithComma(shipToAddress.getCity(), shipToAddress.getState(), shipToAddress.getPostalCode()));
        // The country line comes from getCountry(), not from the ship-to address.
        this.countryView.setText(this.getCountry().getName());
        this.shippingNumberView.setText(shipToAddress.getPhone());
    }

    private void showTotals() {
        final double discount = this.shipInfo.getDiscount();
        // With a zero discount the coupon row keeps its layout visibility. Otherwise it is shown
        // with a minus sign, so a discount of 5.0 appears as "-" followed by 5.0 formatted in the
        // current currency.
        if (discount != 0.0) {
            this.couponSavingsContainer.setVisibility(View.VISIBLE);
            this.couponSavingsView.setText("-" + TextFormats.formatCurrency(this.getCurrency(), discount));
        }
        // The total is shown as the value stored in shipInfo, with no currency formatting here.
        this.totalView.setText(this.shipInfo.getTotal());
        ((TextView)this.findViewById(R.id.textview_order_number)).setText(this.orderNumber);
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the continue-shopping button, so it never returns to the
        // checkout screens.
        this.onClickContinueShopping(null);
    }

    public void onClickContinueShopping(final View view) {
        // In the demo configuration there is no storefront to return to, so the SDK is exited
        // instead; onCreate relabels the button to close for this case.
        if (PIO.getConfig().isSdkDemo()) {
            this.onClickExitSDK(view);
            return;
        }
        final Intent intent = new Intent(this, ActivityFeaturedProducts.class);
        // With these flags an
        // existing featured-products screen is reused and the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
        // Slide animation for moving back toward the product list.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        this.finish();
    }

    @Override
    public void onClickHelp(final View view) {
        DialogUtils.showInfoDialog(this, this.getString(R.string.pop_up_order_completed));
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_order_completed);
        // For example, a 1080-pixel-wide screen gives 270-pixel thumbnails.
        this.imageSize = AppUtils.getScreenWidth(this) / 4;
        // The optional back button and the side-menu button share this activity as their click
        // listener.
        if (PIO.getConfig().isThreeButtonsBarStyle()) {
            final View backButton = this.findViewById(R.id.layout_back_button);
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
        }
        if (PIO.getConfig().isSideMenuEnabled()) {
            if (PIO.getConfig().isRightSideMenu()) {
                final View sideMenuButton = this.findViewById(R.id.imageview_menu_right);
                sideMenuButton.setOnClickListener(this);
                sideMenuButton.setVisibility(View.VISIBLE);
            }
            else {
                final View sideMenuButton = this.findViewById(R.id.imageview_menu);
                sideMenuButton.setOnClickListener(this);
                sideMenuButton.setVisibility(View.VISIBLE);
            }
        }
        // Puts the logo above the thanks text unless the config removes it.
        if (!PIO.getConfig().isLogoRemovedFromPaymentScreen()) {
            ((TextView)this.findViewById(R.id.textview_thanks)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_logo, 0, 0);
        }
        if (PIO.getConfig().isSdkDemo()) {
            ((Button)this.findViewById(R.id.button_continue_shopping)).setText(this.getResources().getString(R.string.close));
        }
        final View addressLayout = this.findViewById(R.id.layout_included_address);
        this.nameView = (TextView)addressLayout.findViewById(R.id.textview_name);
        this.addressView = (TextView)addressLayout.findViewById(R.id.textview_address);
        this.cityZipView = (TextView)addressLayout.findViewById(R.id.textview_city_zip);
        this.countryView = (TextView)addressLayout.findViewById(R.id.textview_country);
        this.shippingNumberView = (TextView)addressLayout.findViewById(R.id.textview_shipping_number);
        this.couponSavingsContainer = (LinearLayout)this.findViewById(R.id.linearlayout_container_coupon_savings);
        this.couponSavingsView = (TextView)this.findViewById(R.id.textview_coupon_savings);
        this.totalView = (TextView)this.findViewById(R.id.textview_overall);
        this.shipmentReviewContainer = (LinearLayout)this.findViewById(R.id.shipment_review_container);
        // Hides the address layout's forward arrow and separator, which this read-only screen does
        // not use.
        this.findViewById(R.id.imageview_forward).setVisibility(View.GONE);
        this.findViewById(R.id.view_dummy_separator).setVisibility(View.GONE);
        // The order number and ship info come from the screen that started this one. The fetch,
        // the totals and the address display all read shipInfo.
        final Intent intent = this.getIntent();
        if (intent != null) {
            this.orderNumber = intent.getStringExtra("ORDER_NUMBER");
            this.shipInfo = intent.getParcelableExtra("SHIP_INFO");
        }
        this.orderItems = CartHolder.orderItems;
        // Records a screen view under the name "Order Completed".
        Analytics.getInstance(this).trackScreen("Order Completed");
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Clearing the flag makes the next onResume fetch the data again. A shown order has been
        // saved and has emptied the cart that the fetch reads, so then it stays set: fetching
        // again would show no items or save the order twice.
        if (!this.getShoppingCart().getItems().isEmpty()) {
            this.dataLoaded = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops an unfinished fetch when the screen leaves the foreground. dataLoaded is still
        // false in that case, so the next onResume starts a new batch.
        if (this.batchFetchTask != null) {
            this.batchFetchTask.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate; the dataLoaded guard inside
        // keeps a shown order from being fetched and saved again.
        this.fetchShippingPrices();
    }
}
