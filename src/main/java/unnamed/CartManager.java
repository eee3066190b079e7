package unnamed;

import android.content.Context;

import java.util.Calendar;

import print.io.beans.cart.ShoppingCart;

/**
 * Keeps the shopping cart: one cart in memory for every screen, saved as JSON in the app
 * preferences so that it outlives the process.
 */
public class CartManager {

	private static final String PREF_CART = "SHOPPING_CART";
	/** Read by the catalogue to empty a cart that has not changed for too long. */
	private static final String PREF_CHANGE_DATE = "SHOPPING_CART_CHANGE_DATE";

	/**
	 * Loaded once. Later changes to the saved JSON are not read back into it.
	 */
	private static ShoppingCart cart;

	/**
	 * @return the cart in memory, read from the saved one the first time
	 */
	public static synchronized ShoppingCart get(Context context) {
		if (cart == null)
			cart = getSavedCart(context);
		return cart;
	}

	/**
	 * @return a new copy of the cart as last saved (empty when none was saved)
	 */
	public static ShoppingCart getSavedCart(Context context) {
		// Parsed anew on each call, so changes to the result do not reach the cart in memory.
		return new ShoppingCart(AppUtils.getAppPreferences(context).getString(PREF_CART, null));
	}

	/**
	 * Saves the cart in memory and stamps the time of the change.
	 */
	public static synchronized void sync(Context context) {
		// A single commit stores the cart and its change date together.
		AppUtils.getAppPreferences(context).edit()
				.putString(PREF_CART, get(context).toJson())
				.putLong(PREF_CHANGE_DATE, Calendar.getInstance().getTimeInMillis())
				.commit();
	}
}
