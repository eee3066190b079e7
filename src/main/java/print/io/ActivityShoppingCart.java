/*
 * Shows the shopping cart, keeps its total and coupon discount on screen, and sends edits,
 * deletions and checkout to other screens. The list adapter calls back through the
 * QuantityListener methods for swipes, deletes, edits, taps and quantity changes. Each change
 * alters the shared cart from getShoppingCart, calls syncCart, then redraws the price.
 * applyPromoCode sends the cart's SKUs, country and currency for a price estimate, stores the
 * returned saving and coupon code in the cart, and switches between three layouts: promo code,
 * subtotal and coupon entry. onResume waits for a pending cart load in CartHolder before drawing
 * the list.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.Payment;
import print.io.beans.response.PriceEstimateResponse;
import print.io.beans.response.ProductsResponse;
import print.io.view.swipe.ShoppingCartItemView;

import unnamed.AddressService;
import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.CartAdapter;
import unnamed.CartHolder;
import unnamed.ConfirmationDialogs;
import unnamed.DialogRequest;
import unnamed.DialogUtils;
import unnamed.ResultHandler;
import unnamed.StringUtils;
import unnamed.TextFormats;
import unnamed.ThumbnailFiles;
import unnamed.WindowUtils;

public class ActivityShoppingCart extends ActivitySideMenu implements ShoppingCartItemView.QuantityListener {

    /**
     * Created by refreshCart on its first call and reused afterwards, so it is null until the
     * first refresh; onResume checks for null before closing swipes.
     */
    private CartAdapter cartAdapter;

    private ListView cartListView;
    private TextView promoCodeView;
    private EditText couponEditText;
    private TextView priceView;
    private TextView discountView;

    /**
     * Fetches the full product list, finds the cart item at index by its product id, and opens the
     * editor that fits that id. The position goes along as an extra and a clone goes through
     * CartHolder.item. A true schedule sets the EDIT and BLOCK_AUTO_ARRANGE extras to false. Both
     * callers here pass false, so both extras are true. The index is read inside the response, so
     * it refers to the cart as it stands when the product list arrives.
     */
    private void editCartItem(final int index, final boolean schedule) {

        AddressService.getAllProducts(this, new DialogRequest<ProductsResponse>() {
            @Override
            public void onResponse(ProductsResponse response) {
                CartItem cartItem = getShoppingCart().getItems().get(index);
                int itemId = cartItem.getProductId();
                List<Product> products = response.getProducts();
                Product product = Product.findById(products, itemId);
                // A product id missing from the server list shows a message and opens nothing.
                if (product == null) {
                    DialogUtils.showMessage(ActivityShoppingCart.this, getString(R.string.product_not_supported));
                } else {
                    Intent editorIntent = null;
                    // The checks run in order: known option, then secondary option, then the
                    // dual-type id. An id accepted by an earlier check never reaches the
                    // product-type test.
                    if (AppUtils.isKnownOption(itemId)) {
                        editorIntent = new Intent(ActivityShoppingCart.this, ActivityCustomizeProduct.class);
                    } else if (AppUtils.isSecondaryOption(itemId)) {
                        editorIntent = new Intent(ActivityShoppingCart.this, ActivityStickerBook.class);
                    } else if (itemId == Constants.ProductIds.DUAL_TYPE_PRODUCT) {
                        // The product type decides which editor opens
                        if (cartItem.getProductType() == 1) {
                            editorIntent = new Intent(ActivityShoppingCart.this, ActivityCustomizeProduct.class);
                        } else {
                            editorIntent = new Intent(ActivityShoppingCart.this, ActivityStickerBook.class);
                        }
                    } else {
                        // Unknown ids only show a toast and leave editorIntent null, so no editor
                        // is launched.
                        Toast.makeText(getApplicationContext(), R.string.product_not_supported, Toast.LENGTH_SHORT).show();
                    }
                    if (editorIntent != null) {
                        // The editor reads the item from the static CartHolder.item as a clone,
                        // with the position extra naming its cart entry; onResume sets
                        // CartHolder.item back to null.
                        CartHolder.item = (CartItem) cartItem.clone();
                        editorIntent.putExtra("CART_ITEM_POSITION", index);
                        // EDIT and BLOCK_AUTO_ARRANGE are both the inverse of schedule, so they
                        // are always equal to each other.
                        editorIntent.putExtra("EDIT", !schedule);
                        editorIntent.putExtra("BLOCK_AUTO_ARRANGE", !schedule);
                        ActivityShoppingCart.this.startActivity(editorIntent);
                        ActivityShoppingCart.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });
    }

    /**
     * Creates the adapter on the first call and afterwards only hands it the current cart and
     * currency. The total is redrawn on every call.
     */
    private void refreshCart() {
        ShoppingCart shoppingCart = getShoppingCart();
        if (cartAdapter == null) {
            cartAdapter = new CartAdapter(this, this, shoppingCart, getCurrency());
            cartListView.setAdapter(cartAdapter);
        } else {
            cartAdapter.setCurrency(getCurrency());
            cartAdapter.setCart(shoppingCart);
        }
        // An empty cart hides the promo, coupon entry and checkout rows and keeps the subtotal
        // row. It also sets the discount to zero, so the total drawn below carries no leftover
        // saving.
        if (shoppingCart.getItems().isEmpty()) {
            findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_promo_code).setVisibility(View.GONE);
            findViewById(R.id.layout_coupon_entry).setVisibility(View.GONE);
            findViewById(R.id.button_checkout).setVisibility(View.GONE);
            shoppingCart.setDiscountAmount(0d);
        }
        priceView.setText(TextFormats.formatCurrency(getCurrency(), shoppingCart.getTotalWithDiscount()));
    }

    /**
     * onActivityResult checks for the same request code 49154. When the address screen returns
     * RESULT_OK, this screen closes with RESULT_OK too.
     */
    private void openShippingAddress() {
        Intent intent = new Intent(ActivityShoppingCart.this, ActivityChooseShippingAddress.class);
        startActivityForResult(intent, 49154);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * File cleanup runs on a background thread. Meanwhile the calling thread removes the item from
     * the cart, syncs and redraws right away, so the list does not wait for disk work. The thread
     * keeps its own reference to item, so removing it from the cart does not stop the cleanup.
     */
    private void deleteCartItem(final CartItem item) {
        AppUtils.startThread(new Runnable() {
            @Override
            public void run() {
                // Deletes the rendered product image first, then the local thumbnail of each image
                // layer in each space.
                File orderImage = new File(item.getProductImage());
                if (orderImage.exists()) {
                    orderImage.delete();
                }

                List<Space> spaces = item.getCustomizeProduct().getSpaces();
                for (Space space : spaces) {
                    List<Layer> layers = space.getLayers();
                    for (Layer layer : layers) {
                        // Only image layers with a container and a non-null local thumbnail path
                        // lead to a delete; all other layers are skipped.
                        if (layer.getType() == Layer.LayerType.IMAGE) {
                            LayerImageContainer container = layer.getContainer();
                            if (container != null) {
                                String file = container.photoData.getLocalThumbnailUrl();
                                if (file != null) {
                                    ThumbnailFiles.delete(file);
                                }
                            }
                        }
                    }
                }
            }
        });
        getShoppingCart().removeItem(item);
        syncCart();
        refreshCart();
        // When the cart is now empty, the coupon is dropped entirely. Otherwise an existing coupon
        // is estimated again without dialogs, because the saving depended on the items that were
        // there.
        if (getShoppingCart().getItems().isEmpty()) {
            onClickRemoveCoupon(promoCodeView);
        } else if (StringUtils.isNotEmpty(getShoppingCart().getCouponCode())) {
            applyPromoCode(false);
        }
    }

    // ------------------------------------------------------------------------
    // Call from the adapter when swipe is being in process
    // ------------------------------------------------------------------------

    @Override
    public void onSwipeTouch(View.OnTouchListener listener) {
        // Touches on view_outside go to the listener the adapter passes while a row is being
        // swiped.
        View viewOutside = findViewById(R.id.view_outside);
        viewOutside.setOnTouchListener(listener);
    }

    // ------------------------------------------------------------------------
    // Call from the adapter when swipe action confirm button pressed
    // ------------------------------------------------------------------------

    @Override
    public void onDelete(final CartItem item) {
        // The item is deleted only after the user confirms; a refusal leaves the item and the cart
        // as they were.
        DialogUtils.showConfirmDialog(this, getString(R.string.delete_item_shopping_cart), new ConfirmationDialogs.Listener() {
            @Override
            public void onResult(boolean confirmed) {
                if (confirmed) {
                    deleteCartItem(item);
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // Call from the adapter when quantity changed
    // ------------------------------------------------------------------------

    @Override
    public void onQuantitySelected(final CartItem item, int quantity, final ShoppingCartItemView.QuantityCallback listener) {
        // A quantity above zero is applied at once. Zero asks for confirmation to delete, and on
        // refusal calls listener.onQuantityUpdated for the row. Negative values do nothing.
        if (quantity > 0) {
            // addFlag becomes 1 only when the chosen quantity differs from the item's current one.
            // For example, going from 2 to 3 sets it to 1, while choosing 2 again leaves it at 0.
            int addFlag = 0;
            if (item.getQuantity() != quantity) {
                addFlag = 1;
            }
            ShoppingCart shoppingCart = getShoppingCart();
            // The old saving was estimated for the old quantity, so a new quantity clears it before
            // sync and before the total is redrawn; the same quantity keeps it.
            if (addFlag == 1) {
                shoppingCart.setDiscountAmount(0d);
            }
            item.setQuantity(quantity);
            syncCart();
            priceView.setText(TextFormats.formatCurrency(getCurrency(), shoppingCart.getTotalWithDiscount()));
            // The coupon is estimated again only when the quantity changed, and without dialogs.
            // Until that answer arrives, the total just drawn carries no discount.
            if (StringUtils.isNotEmpty(getShoppingCart().getCouponCode()) && addFlag == 1) {
                applyPromoCode(false);
            }
        } else if (quantity == 0) {
            DialogUtils.showConfirmDialog(this, getString(R.string.delete_item_shopping_cart), new ConfirmationDialogs.Listener() {
                @Override
                public void onResult(boolean confirmed) {
                    if (confirmed) {
                        deleteCartItem(item);
                    } else {
                        listener.onQuantityUpdated();
                    }
                }
            });
        }
    }

    /**
     * Reads the code from the coupon field, not from the cart. An empty field removes the cart
     * coupon and the config promo code, and asks for a code when showError is set. Otherwise it
     * builds an Order from the cart lines, country and currency and asks for a price estimate. A
     * success stores the saving and shows the discount rows; any other answer clears the coupon
     * through onClickPromoCodeCancel and onClickRemoveCoupon. showError only decides whether the
     * final message appears.
     */
    public void applyPromoCode(final boolean showError) {
        final String promoCode = couponEditText.getText().toString();
        if (StringUtils.isEmpty(promoCode)) {
            getShoppingCart().removeCoupon();
            syncCart();
            PIO.getConfig().setPromoCode(null);
            if (showError) {
                DialogUtils.showMessage(this, getString(R.string.enter_promo_code));
            }
        } else {
            // The config holds the typed code before the estimate answers; onCreate prefers this
            // value over the cart's stored coupon code.
            PIO.getConfig().setPromoCode(promoCode);
            try {
                List<CartItem> items = getShoppingCart().getItems();

                List<OrderItem> list = new ArrayList<OrderItem>();
                // Builds one OrderItem per cart item from its quantity and its variant's SKU; the
                // last argument is the constant 1.
                for (CartItem item : items) {
                    String sku = item.getProductVariant().getSku();
                    list.add(new OrderItem(item.getQuantity(), sku, 1));
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("CountryCode", getCountry().getCode());
                // Only CountryCode goes into the address JSON and only CurrencyCode into the
                // payment JSON.
                Address address = new Address(jsonObject);
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("CurrencyCode", getCurrency().getCode());
                Payment payment = new Payment(jsonObject2);
                JSONArray jsonArray = new JSONArray(list);
                new JSONObject().put("Items", jsonArray);
                Order order = new Order(address, null, list, payment, "android", false, "", promoCode);
                AddressService.priceEstimate(order, this, new DialogRequest<PriceEstimateResponse>() {
                    @Override
                    public void onResponse(PriceEstimateResponse response) {
                        String errorMessage = null;
                        // Success needs a non-null response with no error and a coupon applied. A
                        // null response goes to the else branch, and its message stays null.
                        if (response != null && !response.isHadError() && response.isHadCouponApply()) {
                            errorMessage = getString(R.string.coupon_applied, response.getCouponSavings().getFormattedPrice());
                            // The cart stores the numeric saving and the coupon code taken from
                            // couponInfo, not the typed text.
                            getShoppingCart().setDiscountAmount(response.getCouponSavings().getPrice());
                            getShoppingCart().setCouponCode(response.getCouponInfo().getCouponCode());
                            syncCart();
                            // The rows change only for a positive saving. A zero saving still
                            // stores the coupon code and builds the applied message, but leaves
                            // the layouts as they were.
                            if (getShoppingCart().getDiscountAmount() > 0) {
                                promoCodeView.setText(R.string.coupon_savings_short);
                                // When the total with discount is exactly zero, the discount row
                                // shows the full cart total instead of the server's saving. For
                                // example, with a total of 10.00 and a saving of 12.00, a
                                // discounted total of 0 makes the row read -10.00 rather than
                                // -12.00.
                                if (getShoppingCart().getTotalWithDiscount() == 0) {
                                    discountView.setText("-" + TextFormats.formatCurrency(getCurrency(), getShoppingCart().getTotal()));
                                } else {
                                    discountView.setText("-" + response.getCouponSavings().getFormattedPrice());
                                }
                                discountView.setVisibility(View.VISIBLE);
                                priceView.setText(TextFormats.formatCurrency(getCurrency(), getShoppingCart().getTotalWithDiscount()));
                                findViewById(R.id.layout_promo_code).setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_coupon_entry).setVisibility(View.GONE);
                            }
                        } else {
                            discountView.setText("");
                            discountView.setVisibility(View.GONE);
                            findViewById(R.id.layout_promo_code).setVisibility(View.GONE);
                            findViewById(R.id.layout_subtotal).setVisibility(View.GONE);
                            findViewById(R.id.layout_coupon_entry).setVisibility(View.VISIBLE);
                            if (response != null) {
                                if (response.isHadError()) {
                                    errorMessage = getString(R.string.invalid_coupon);
                                } else if (!response.isHadCouponApply()) {
                                    errorMessage = getString(R.string.coupon_not_applied);
                                }
                            }
                            // onClickPromoCodeCancel makes the promo and subtotal rows visible
                            // again and hides coupon entry, which overrides the visibility set
                            // just above. onClickRemoveCoupon then clears the field, the config
                            // code and the cart coupon, and redraws the price.
                            onClickPromoCodeCancel(null);
                            onClickRemoveCoupon(null);
                        }
                        // After a success errorMessage holds the applied text, so an explicit
                        // apply also confirms the saving. After a null response the message is
                        // still null.
                        if (showError) {
                            DialogUtils.showMessage(ActivityShoppingCart.this, errorMessage);
                        }
                    }
                });
            } catch (JSONException je) {
                // A JSON failure is only printed: no estimate is requested, and the config keeps
                // the promo code set above.
                je.printStackTrace();
            }
        }
    }

    @Override
    public void onEdit(CartItem cartItem) {
        // indexOf finds the item by CartItem equality. editCartItem then reads the item again by
        // that index once the product list arrives.
        int index = getShoppingCart().getItems().indexOf(cartItem);
        editCartItem(index, false);
    }

    @Override
    public void onContentTap(CartItem cartItem) {
        // Tapping a row's content opens the editor only when the config does not hide the edit
        // button.
        if (!PIO.getConfig().isEditButtonHiddenInShoppingCart()) {
            int index = getShoppingCart().getItems().indexOf(cartItem);
            editCartItem(index, false);
        }
    }

    public void openFeaturedProducts() {
        Intent intent = new Intent(this, ActivityFeaturedProducts.class);
        // With clear-top and single-top, an existing featured products screen is brought forward
        // instead of a new one being stacked; this screen then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("CLOSE_SIDE_MENU", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the shipping flow's success on to whoever started this screen, then closes it.
        if (requestCode == 49154 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Checks run in this order: close the SDK if the config asks; otherwise return to the REFERRAL
     * class; otherwise the configured jump screen; then the host app's product id; and finally an
     * ordinary back.
     */
    @Override
    public void onBackPressed() {
        // Check if we need to close the SDK
        if (PIO.getConfig().isCloseWidgetFromShoppingCart()) {
            exitHostApp();
        } else {
            // Check where we came from
            Intent intent = getIntent();
            boolean jumpBack = false;
            if (intent.hasExtra("REFERRAL")) {
                try {
                    // REFERRAL holds a class name. Any failure to load or start it is swallowed,
                    // jumpBack stays false, and the fallbacks below run.
                    String referral = intent.getStringExtra("REFERRAL");
                    Class<?> c = Class.forName(referral);
                    Intent jump = new Intent(this, c);
                    jump.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(jump);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    jumpBack = true;
                } catch (Exception ignored) {
                }
            }
            // No usable referral, fall back to the configured screen
            if (!jumpBack) {
                // When the jump screen setting is 1, the lowest flag bit chooses between opening
                // featured products and an ordinary back.
                if (PIO.getConfig().getJumpToScreen() == 1) {
                    if ((1 & PIO.getConfig().getJumpToScreenFlags()) != 0) {
                        openFeaturedProducts();
                    } else {
                        super.onBackPressed();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                } else if (PIO.getConfig().getProductIdFromApp() != -1) {
                    PIOActivity.launch(this);
                    finish();
                } else {
                    super.onBackPressed();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // Button actions
    // ------------------------------------------------------------------------

    public void onClickAddMoreProducts(View v) {
        // Analytics event for "add more products"
        Analytics.getInstance(this).trackEvent(new AnalyticsEvent("Shopping Cart", "Shopping Cart - Add More Products", "Shopping Cart - Add More Products", 0L));
        openFeaturedProducts();
    }

    public void onClickApplyCoupon(View v) {
        AppUtils.hideKeyboard(this, couponEditText);
        // Only this button passes true; the silent re-estimates from deletes, quantity changes and
        // onCreate pass false.
        applyPromoCode(true);
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    public void onClickCheckout(View view) {
        ShoppingCart shoppingCart = getShoppingCart();
        // Checkout goes to address selection only when the cart has items; an empty cart shows a
        // toast.
        if (shoppingCart.getItems().size() > 0) {
            openShippingAddress();
        } else {
            Toast.makeText(getApplicationContext(), R.string.shopping_cart_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches from the promo and subtotal rows to coupon entry; onClickPromoCodeCancel switches
     * back.
     */
    public void onClickPromoCode(View view) {
        findViewById(R.id.layout_promo_code).setVisibility(View.GONE);
        findViewById(R.id.layout_subtotal).setVisibility(View.GONE);
        findViewById(R.id.layout_coupon_entry).setVisibility(View.VISIBLE);
    }

    public void onClickPromoCodeCancel(View view) {
        findViewById(R.id.layout_promo_code).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_coupon_entry).setVisibility(View.GONE);
        // The label and discount row follow whether the cart holds a coupon code, not what is
        // typed in the field.
        if (StringUtils.isNotEmpty(getShoppingCart().getCouponCode())) {
            promoCodeView.setText(R.string.coupon_savings_short);
            discountView.setVisibility(View.VISIBLE);
        } else {
            promoCodeView.setText(R.string.promo_code);
            discountView.setVisibility(View.GONE);
        }
        AppUtils.hideKeyboard(this, couponEditText);
    }

    /**
     * Clears the coupon in the config, the cart and the field, syncs, and redraws the price. It
     * changes neither row visibility nor discountView.
     */
    public void onClickRemoveCoupon(View view) {
        PIO.getConfig().setPromoCode(null);
        getShoppingCart().removeCoupon();
        syncCart();
        couponEditText.setText("");
        priceView.setText(TextFormats.formatCurrency(getCurrency(),getShoppingCart().getTotalWithDiscount()));
    }

    // ------------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        cartListView = (ListView) findViewById(R.id.listview_shopping_cart);
        promoCodeView = (TextView) findViewById(R.id.textview_promo_code);
        couponEditText = (EditText) findViewById(R.id.edittext_coupon);
        priceView = (TextView) findViewById(R.id.textview_price);
        discountView = (TextView) findViewById(R.id.textview_discount);



        // Detect if the "Add More Products" button is shown
        if (PIO.getConfig().isShownAddMoreProductsInShoppingCart()) {
            // The footer is attached here, before refreshCart in onResume sets the adapter.
            final View view = inflater.inflate(R.layout.item_add_more_products, cartListView, false);
            // The plus icon is drawn at the text's left unless the config removes it.
            if (!PIO.getConfig().isRemovePlusFromAddMoreProductsButton()) {
                TextView textView = (TextView) view.findViewById(R.id.textview_add_more_products);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add_more_products, 0, 0, 0);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAddMoreProducts(v);
                }
            });
            cartListView.addFooterView(view);
        }

        // Update coupon text
        String couponCode = getShoppingCart().getCouponCode();
        // A promo code in the config takes priority over the coupon code stored in the cart.
        if (StringUtils.isNotEmpty(PIO.getConfig().getPromoCode())) {
            couponCode = PIO.getConfig().getPromoCode();
        }
        couponEditText.setText(couponCode);

        // Check the promo code
        if (StringUtils.isNotEmpty(couponCode)) {
            // The estimate at start-up runs without dialogs, so any failure just clears the
            // coupon.
            applyPromoCode(false);
        }

        if (PIO.getConfig().isHideStatusBar()) {
            WindowUtils.hideStatusBar(this);
        }
    }

    @Override
    public void onResume() {
        // Closes any open swipe rows before super.onResume.
        if (cartAdapter != null) {
            cartAdapter.closeSwipes();
        }
        super.onResume();
        // The country and currency that super.onResume loads are in before the cart is drawn.
        awaitLoaderThread();

        Analytics.getInstance(this).trackScreen("Shopping Cart");

        // Wait for a pending cart update before refreshing the list
        CartHolder.item = null;
        // While a cart load is pending, progress is shown and a callback waits for the load to
        // end. The callback unregisters itself, lowers the progress count, and posts its UI work
        // with runOnUiThread.
        if (CartHolder.isLoading()) {
            incrementProgress();
            CartHolder.setCallback(new ResultHandler<Boolean>() {
                @Override
                public void onResult(final boolean success, final boolean cached, final int code, final Boolean result) {
                    CartHolder.setCallback(null);
                    decrementProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A success with a parsed result of false refreshes quietly. A true
                            // result refreshes only when code is -1, after a toast that some items
                            // were removed; any other code does nothing. A success without a
                            // parsed result shows a price error and does not refresh. A failure
                            // shows a connection error.
                            if (success) {
                                if (cached) {
                                    if (!result) {
                                        refreshCart();
                                    } else if (code == -1) {
                                        Toast.makeText(ActivityShoppingCart.this, R.string.error_some_items_were_removed_from_shopping_cart, Toast.LENGTH_LONG).show();
                                        refreshCart();
                                    }
                                } else {
                                    Toast.makeText(ActivityShoppingCart.this, R.string.error_getting_shopping_cart_items_prices, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(ActivityShoppingCart.this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } else {
            refreshCart();
        }
        // Runs on both branches, right after any callback has been registered.
        CartHolder.clear();
    }
}
