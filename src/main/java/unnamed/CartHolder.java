package unnamed;

import android.content.Context;

import java.util.List;

import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.OrderItem;

/**
 * Cart state shared between screens: the cart item an editor works on (a copy, so the cart is
 * not changed through it), the order items that checkout hands on, and the saving of a changed
 * cart that runs in the background while the cart screen may wait for it.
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

	private static boolean loading;
	private static ResultHandler<Boolean> callback;

	public static synchronized boolean isLoading() {
		return loading;
	}

	/**
	 * Called once when the running save ends; null removes it.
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
				boolean removed = CartManager.getSavedCart(context).getItems().size() > snapshot.getItems().size();
				CartManager.sync(context);
				ResultHandler<Boolean> handler;
				synchronized (CartHolder.class) {
					loading = false;
					handler = callback;
				}
				if (handler != null) {
					handler.onResult(true, true, removed ? -1 : 0, removed);
				}
			}
		});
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
	 * Same as clear(); the context is taken for callers that drop the cart state on a currency
	 * change.
	 */
	public static void clear(Context context) {
		clear();
	}
}
