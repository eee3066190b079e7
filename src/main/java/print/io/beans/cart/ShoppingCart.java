/*
 * Keeps the items a customer has put in the cart, together with an optional coupon code and a
 * discount amount, and saves and restores all of it as one JSON string. The String constructor
 * parses what toJson writes and builds each item through CartItem's JSONObject constructor. Totals
 * are computed on demand from item prices and quantities. The discount is taken off afterwards and
 * never drives the result below zero.
 */
package print.io.beans.cart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DebugLog;
import unnamed.StringUtils;

public class ShoppingCart {

    private static final String JSON_COUPON_CODE = "couponCode";

    private static final String JSON_DISCOUNT_AMOUNT = "discountAmount";

    private static final String JSON_ITEMS = "items";

    private String couponCode;

    private double discountAmount;

    private List<CartItem> items = new ArrayList<CartItem>();

    public ShoppingCart() {

    }

    public ShoppingCart(String json) {
        // Anything StringUtils.isNotEmpty rejects yields an empty cart with no coupon.
        if (StringUtils.isNotEmpty(json)) {
            JSONObject jsonCart;
            try {
                jsonCart = new JSONObject(json);
                // An absent key means no discount; plain optDouble would give NaN, which would
                // spread into getTotalWithDiscount.
                discountAmount = jsonCart.optDouble(JSON_DISCOUNT_AMOUNT, 0d);
                // optString gives an empty string, not null, when the key is absent, and toJson
                // omits a null coupon code.
                couponCode = jsonCart.optString(JSON_COUPON_CODE);
                JSONArray jsonItemsArray = jsonCart.optJSONArray(JSON_ITEMS);
                if (jsonItemsArray != null) {
                    int arrayLength = jsonItemsArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject jsonCartItem = jsonItemsArray.getJSONObject(i);
                        CartItem cartItem = new CartItem(jsonCartItem);
                        // An item whose customizeProduct, productVariant or product is null
                        // stopped partway through parsing and is dropped. The JSON object is
                        // parsed again to make the item that is stored.
                        if (cartItem.getCustomizeProduct() != null && cartItem.getProductVariant() != null && cartItem.getProduct() != null) {
                            items.add(new CartItem(jsonCartItem));
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException stops the loop, so items before the failing one are kept.
                e.printStackTrace();
                DebugLog.debug(json);
            }
        }
    }

    public void addItem(CartItem item) {
        items.add(item);
    }

    public void addItem(CartItem item, int position) {
        items.add(position, item);
    }

    public void clear() {
        removeAllItems();
        removeCoupon();
    }

    public void decrementItem(int pos) {
        // Quantity never drops from 1 to 0 here: 3 becomes 2, and 1 stays 1.
        items.get(pos).setQuantity(items.get(pos).getQuantity() == 1 ? 1 : items.get(pos).getQuantity() - 1);
    }

    public String getCouponCode() {
        return couponCode;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public List<CartItem> getItems() {
        // Returns the live list, so changes made through it change the cart.
        return items;
    }

    public double getTotal() {
        double total = 0;
        for (CartItem item : items) {
            // Example: prices 2.5 × 3 and 4.0 × 1 give 11.5.
            total += item.getPrice() * item.getQuantity();
        }
        return total;
    }

    public double getTotalWithDiscount() {
        double total = getTotal() - getDiscountAmount();
        // With a total of 11.5 and a discount of 12, the difference -0.5 is clamped to 0.
        return total < 0 ? 0 : total;
    }

    public void incrementItem(int pos) {
        items.get(pos).setQuantity(items.get(pos).getQuantity() + 1);
    }

    public void removeAllItems() {
        items.clear();
    }

    public void removeCoupon() {
        discountAmount = 0;
        couponCode = null;
    }

    public CartItem removeItem(int pos) {
        return items.remove(pos);
    }

    public void removeItem(CartItem item) {
        // Matches with equals. The item must be in the list, since indexOf returns -1 otherwise
        // and remove(-1) throws IndexOutOfBoundsException.
        items.remove(items.indexOf(item));
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * Returns a string, unlike CartItem.toJson. putOpt leaves out a null coupon code.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt(JSON_DISCOUNT_AMOUNT, discountAmount);
            json.putOpt(JSON_COUPON_CODE, couponCode);
            if (items != null) {
                JSONArray itemsJsonArray = new JSONArray();
                for (CartItem item : items) {
                    itemsJsonArray.put(item.toJson());
                }
                json.putOpt(JSON_ITEMS, itemsJsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
