/*
 * Shows each shopping cart item as a swipeable ShoppingCartItemView priced in the adapter's
 * currency. Every row shares one SwipeGroup, and its handle goes to the quantity listener at
 * construction, so closeSwipes can close all rows at once. setCart refreshes the list right away,
 * while setCurrency only reaches rows bound after it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import print.io.beans.Currency;
import print.io.beans.cart.ShoppingCart;
import print.io.view.swipe.ShoppingCartItemView;

public class CartAdapter extends BaseAdapter {

  private Context context;
  private ShoppingCartItemView.QuantityListener itemListener;
  private SwipeGroup swipeGroup;
  private ShoppingCart cart;
  private Currency currency;

  public CartAdapter(Context context, ShoppingCartItemView.QuantityListener itemListener, ShoppingCart cart, 
          Currency currency) {
    this.context = context;
    this.itemListener = itemListener;
    this.swipeGroup = new SwipeGroup();
    this.cart = cart;
    this.currency = currency;
    // The listener gets the group handle so that touches outside the list close this adapter's rows.
    this.itemListener.onSwipeTouch(swipeGroup.getHandle());
  }

  public void closeSwipes() {
    swipeGroup.closeAll(true);
  }

  public void setCurrency(Currency currency) {
    this.currency = currency;
  }

  public void setCart(ShoppingCart cart) {
    this.cart = cart;
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // Reads the cart's item list on each call, so a cart swapped in by setCart is counted at once.
    return cart.getItems().size();
  }

  @Override
  public Object getItem(int position) {
    return cart.getItems().get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so the list cannot tell items apart by id.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ShoppingCartItemView view;
    if (convertView == null) {
      view = new ShoppingCartItemView(context);
      // Only new views join the group; recycled views are already in it, and applySwipeState clears their
      // swipe state before rebinding.
      swipeGroup.add(view);
    } else {
      view = (ShoppingCartItemView) convertView;
      view.applySwipeState(true);
    }
    // All four values are set again on each bind, because a recycled view still carries the group,
    // currency, listener and item of whatever position it showed before.
    view.setSwipeGroup(swipeGroup);
    view.setCurrency(currency);
    view.setItemListener(itemListener);
    view.setItem(cart.getItems().get(position));

    return view;
  }
}
