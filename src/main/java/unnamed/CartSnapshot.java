package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.OrderItem;

/**
 * The cart's items and their order items as a screen left them, for CartHolder to publish. The
 * lists are copied, so later changes to the screen's lists do not reach the snapshot.
 */
public class CartSnapshot {

	private final Context context;
	private final List<CartItem> items;
	private final List<OrderItem> orderItems;

	public CartSnapshot(Context context, List<CartItem> items, List<OrderItem> orderItems) {
		this.context = context;
		// Only the lists are copied; the CartItem and OrderItem objects are shared with the
		// screen. Null lists throw NullPointerException here.
		this.items = new ArrayList<CartItem>(items);
		this.orderItems = new ArrayList<OrderItem>(orderItems);
	}

	public Context getContext() {
		return context;
	}

	public List<CartItem> getItems() {
		return items;
	}

	public List<OrderItem> getOrderItems() {
		return orderItems;
	}
}
