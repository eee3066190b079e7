package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import print.io.ActivitySideMenu;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;
import print.io.network.RestClient;

/**
 * Cart state shared between screens: the cart item an editor works on (a copy, so the cart is
 * not changed through it), the order items that checkout hands on, and the saving or repricing of
 * the cart that runs in the background while the cart screen may wait for it.
 */
public class CartHolder {

	/**
	 * The copy of the cart item being edited; null when no edit is running.
	 */
	public static CartItem item;

	/**
	 * The order items of the current checkout, index for index with the cart items.
	 */
	public static List<OrderItem> orderItems;

	/**
	 * loading and callback are read and written only under the class lock.
	 */
	private static boolean loading;
	private static ResultHandler<Boolean> callback;

	public static synchronized boolean isLoading() {
		return loading;
	}

	/**
	 * Called once when the running save or repricing ends; null removes it.
	 */
	public static synchronized void setCallback(ResultHandler<Boolean> callback) {
		CartHolder.callback = callback;
	}

	/**
	 * Publishes the snapshot's order items and saves the cart on a background thread. The callback
	 * then gets success, a loaded result, and true with code -1 when the saved cart held more items
	 * than the snapshot (items were removed), else false with code 0.
	 */
	public static synchronized void update(final CartSnapshot snapshot) {
		orderItems = snapshot.getOrderItems();
		loading = true;
		AppUtils.startThread(new Runnable() {

			@Override
			public void run() {
				Context context = snapshot.getContext();
				// Compared before sync, because sync overwrites the saved cart with the one in
				// memory.
				boolean removed = CartManager.getSavedCart(context).getItems().size() > snapshot.getItems().size();
				CartManager.sync(context);
				deliver(true, true, removed ? -1 : 0, removed);
			}
		});
	}

	private static void deliver(boolean success, boolean cached, int code, Boolean result) {
		ResultHandler<Boolean> handler;
		synchronized (CartHolder.class) {
			loading = false;
			// The handler is copied under the lock and called outside it, so isLoading or
			// setCallback on the UI thread is not blocked while the callback runs.
			handler = callback;
		}
		if (handler != null) {
			handler.onResult(success, cached, code, result);
		}
	}

	/**
	 * Forgets the edited item and the checkout's order items. A running save and its callback are
	 * kept.
	 */
	public static synchronized void clear() {
		item = null;
		orderItems = null;
	}

	/**
	 * Does what clear() does, then prices the cart's items again in the country and currency that
	 * the activity now has, on a background thread: one variants request per product, each item
	 * takes the price of the variant with its SKU, and an item whose SKU is no longer offered is
	 * dropped. A changed cart is then saved, and the callback gets what update() gives; a failed
	 * request is handed on as it came, and the cart stays as it was.
	 */
	public static void clearAndReprice(Context context) {
		clear();
		// The context must be an ActivitySideMenu; any other throws ClassCastException.
		ActivitySideMenu activity = (ActivitySideMenu) context;
		final ShoppingCart cart = CartManager.get(context);
		// With an empty cart or no country or currency nothing starts: loading is not set and the
		// callback is not called.
		if (cart.getItems().isEmpty() || activity.getCountry() == null || activity.getCurrency() == null) {
			return;
		}
		final Context appContext = context.getApplicationContext();
		final String countryCode = activity.getCountry().getCode();
		final String currencyCode = activity.getCurrency().getCode();
		final String languageCode = activity.getLanguage();
		// Copied, because items are removed from the cart's own list further down.
		final List<CartItem> items = new ArrayList<CartItem>(cart.getItems());
		synchronized (CartHolder.class) {
			loading = true;
		}
		AppUtils.startThread(new Runnable() {

			@Override
			public void run() {
				Map<Integer, List<ProductVariant>> variants = new HashMap<Integer, List<ProductVariant>>();
				for (CartItem item : items) {
					// Only one request per product, even when several items share it.
					if (variants.containsKey(item.getProductId())) {
						continue;
					}
					final MutableRef<ProductVariantsResponse> answer = new MutableRef<ProductVariantsResponse>();
					RestClient.getProductVariants(appContext, item.getProductId(), countryCode, currencyCode, languageCode,
							new ResultHandler<ProductVariantsResponse>() {

								@Override
								public void onResult(boolean loaded, boolean cached, int code, ProductVariantsResponse result) {
									answer.value = result;
									// A null result ends the repricing. The failure goes to the
									// callback here, and the loop returns below before any price
									// is changed.
									if (result == null) {
										deliver(loaded, cached, code, null);
									}
								}
							}).run();
					if (answer.value == null) {
						return;
					}
					variants.put(item.getProductId(), answer.value.getProductVariants());
				}
				boolean removed = false;
				boolean changed = false;
				for (CartItem item : items) {
					ProductVariant variant = ProductVariant.findBySku(variants.get(item.getProductId()), item.getProductVariant().getSku());
					if (variant == null) {
						cart.getItems().remove(item);
						removed = true;
					} else if (item.getPrice() != variant.getPriceInfo().getPrice()) {
						item.setPrice(variant.getPriceInfo().getPrice());
						changed = true;
					}
				}
				// Saved only on a change, so an unchanged cart keeps its old change date.
				if (removed || changed) {
					CartManager.sync(appContext);
				}
				deliver(true, true, removed ? -1 : 0, removed);
			}
		});
	}
}
