/*
 * Shows one shopping cart entry in a swipeable row and lets the user change its quantity in place.
 * Tapping the quantity text swaps it for a spinner and opens the spinner. A pick swaps back, shows
 * the chosen value and hands it to the QuantityListener together with a QuantityCallback, which
 * later rewrites the text and selection from the item's stored quantity. bindCartItem fills in the
 * name, variant SKU, quantity, total price and image, and runs again on setCurrency and on setItem
 * with a different object.
 */
package print.io.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import print.io.Constants;
import print.io.PIO;
import print.io.R;
import print.io.beans.Currency;
import print.io.beans.cart.CartItem;
import print.io.imageloader.MyImageView;

import unnamed.ImageLoader;
import unnamed.QuantityAdapter;
import unnamed.TextFormats;
import unnamed.AppUtils;

public class ShoppingCartItemView extends SwipeItemView<CartItem, ShoppingCartItemView.QuantityListener> {

    /**
     * For these products, the quantity text is disabled and unclickable, so the spinner never
     * opens.
     */
    private static final List<Integer> lockedProductIds =
            Arrays.asList(Constants.ProductIds.FIRST_LOCKED_PRODUCT_ID, Constants.ProductIds.SECOND_LOCKED_PRODUCT_ID);

    private MyImageView productImageView;
    private TextView quantityView;
    private TextView priceView;
    private TextView nameView;
    private TextView descriptionView;
    private Spinner quantitySpinner;

    /**
     * Stays null until setCurrency is called; until then, binding leaves the price text unset.
     */
    private Currency currency;
    /**
     * One third of the screen width in pixels, e.g. 360 on a 1080 px wide screen, passed to the
     * image loader on each bind.
     */
    private int imageSize;

    public interface QuantityListener extends ItemListener<CartItem> {

        /**
         * newQuantity is the spinner position; the view treats position N as quantity N, matching
         * setSelection(item.getQuantity()).
         */
        void onQuantitySelected(CartItem item, int newQuantity, QuantityCallback callback);
    }

    public interface QuantityCallback {

        /**
         * Called by the listener once the item's quantity is final, so the view can redraw from
         * it.
         */
        void onQuantityUpdated();
    }

    public ShoppingCartItemView(Context context) {
        this(context, null);
    }

    public ShoppingCartItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShoppingCartItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        View view = inflate(getContext(), R.layout.list_item_shopping_cart, contentView);

        productImageView = (MyImageView) view.findViewById(R.id.imageview_shopping_cart);
        nameView = (TextView) view.findViewById(R.id.textview_item_name);
        descriptionView = (TextView) view.findViewById(R.id.textview_item_description);
        priceView = (TextView) view.findViewById(R.id.textview_shopping_cart_price);
        quantityView = (TextView) view.findViewById(R.id.textview_shopping_cart_quantity);
        quantitySpinner = (Spinner) view.findViewById(R.id.spinner_shopping_cart_quantity);

        imageSize = AppUtils.getScreenWidth(getContext()) / 3;

        quantityView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter is created lazily on the first open and reused afterwards.
                if (quantitySpinner.getAdapter() == null) {
                    quantitySpinner.setAdapter(new QuantityAdapter(getContext()));
                }
                // Uses the quantity as the position, so the list opens at the current value.
                quantitySpinner.setSelection(item.getQuantity());
                quantityView.setVisibility(View.GONE);
                quantitySpinner.setVisibility(View.VISIBLE);
                // Opens the dropdown straight away, so one tap both reveals and opens the spinner.
                quantitySpinner.performClick();
            }
        });

        quantitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            // The first selection callback is ignored
            private boolean initialized;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (initialized) {
                    quantityView.setText((String) parent.getAdapter().getItem(position));
                    quantitySpinner.setVisibility(View.GONE);
                    quantityView.setVisibility(View.VISIBLE);
                    if (itemListener != null) {
                        itemListener.onQuantitySelected(item, position, new QuantityCallback() {
                            @Override
                            public void onQuantityUpdated() {
                                quantityView.setText(Integer.toString(item.getQuantity()));
                                // Passing false skips the selection animation; this keeps the
                                // closed spinner in step with the stored quantity for the next
                                // open.
                                quantitySpinner.setSelection(item.getQuantity(), false);
                            }
                        });
                        // Recomputed right after the listener call from the item's current price
                        // and quantity, e.g. 4.50 times 3 shows 13.50 in the set currency.
                        priceView.setText(TextFormats.formatCurrency(currency,
                                item.getPrice() * item.getQuantity()));
                    }
                } else {
                    initialized = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Restores the text view whenever the spinner reports that nothing is selected.
                quantitySpinner.setVisibility(View.GONE);
                quantityView.setVisibility(View.VISIBLE);
            }
        });

        // Set before the first layout, so SwipeItemView's reveal width includes the edit button
        // only when the config shows it.
        setEditButtonVisibility(!PIO.getConfig().isEditButtonHiddenInShoppingCart());
    }

    private void bindCartItem() {
        if (item != null) {
            // Recomputed on every bind, so a reused view enables the quantity again for an
            // unlocked product.
            boolean enabled = !lockedProductIds.contains(item.getProductId());
            quantityView.setEnabled(enabled);
            quantityView.setClickable(enabled);
            if (item.getProductVariant() != null) {
                descriptionView.setText(item.getProductVariant().getSku());
            }
            nameView.setText(item.getProductName());
            quantityView.setText(Integer.toString(item.getQuantity()));
            if (currency != null) {
                // Shows the row total, not the unit price: price 2.00 with quantity 4 shows 8.00.
                priceView.setText(TextFormats.formatCurrency(currency,
                        item.getPrice() * item.getQuantity()));
            }

            ImageLoader.display(getContext(),
                    item.getProductImage(), productImageView, 0, imageSize, null);
        }
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
        bindCartItem();
    }

    @Override
    public void setItem(CartItem item) {
        // Passing the same object skips the rebind, so in-place changes to that item appear only
        // through setCurrency or the quantity callback.
        if (this.item != item) {
            super.setItem(item);
            bindCartItem();
        }
    }
}
