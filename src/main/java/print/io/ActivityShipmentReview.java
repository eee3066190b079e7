/*
 * Shows the chosen shipping address and fetches shipping prices for the cart to that address. It
 * lets the user pick a shipping option for each shipment before moving on to payment. onCreate
 * builds one OrderItem per cart item in cart order, and onResume starts fetchShippingPrices, whose
 * batch fills shipments and then calls renderShipments. renderShipments does one of three things:
 * it reports items that have no options and closes, it goes straight to placing the order when
 * there is one shipment with one item, or it builds a ShipmentGroup row per shipment whose
 * itemIndices index both the cart and orderItems. Choosing an option writes its id into the
 * group's order items and recomputes totals from those ids, while removing a group drops its items
 * and refetches prices.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Currency;
import print.io.beans.ShipInfo;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShippingPricesRequest;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.ShipItem;
import print.io.beans.productvariants.ShipOption;
import print.io.beans.response.ShippingPricesResponse;
import print.io.imageloader.MyImageView;

import unnamed.AddressService;
import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.CartHolder;
import unnamed.CartSnapshot;
import unnamed.ChoiceDialogFragment;
import unnamed.ConfirmationDialogs;
import unnamed.DialogRequest;
import unnamed.DialogUtils;
import unnamed.ImageLoader;
import unnamed.InformationDialog;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.TextFormats;

/**
 * Final step before proceeding to payment. User is presented with fetched shipment.
 */
public class ActivityShipmentReview extends ActivitySideMenu {

	/**
	 * Links one rendered shipment row to its index in shipments (position) and to the arrival and
	 * cost views updated when its option changes. It also holds the cart indices of the items it
	 * carries, which are equally indices into orderItems.
	 */
	class ShipmentGroup {
		int position;
		TextView arrivalView;
		TextView costView;
		List<Integer> itemIndices;
		public ShipmentGroup(int pos, TextView arrival, TextView cost) {
			this.position = pos;
			this.arrivalView = arrival;
			this.costView = cost;
			itemIndices = new ArrayList<Integer>();
		}
	}

	private static final Logger logger = new Logger(ActivityShipmentReview.class);
	private TextView itemsPriceView;
	private TextView shippingPriceView;
	private TextView taxPriceView;
	private TextView couponSavingsView;
	private TextView orderTotalView;

	private TextView nameView;
	private TextView addressView;
	private TextView cityZipView;
	private TextView countryView;
	private TextView phoneView;

	/**
	 * The batch currently fetching prices; it is cancelled on pause and before a new fetch
	 * replaces it.
	 */
	private RequestBatch pricesFetchTask;
	private Address shippingAddress;
	/**
	 * Shipments from the last prices response; null before the first response and after
	 * resetAndReload.
	 */
	private List<ShipItem> shipments;
	private int imageWidth;
	/**
	 * One entry per cart item in the same order as the cart, so a cart index also indexes this
	 * list; each entry holds its chosen ship carrier method id.
	 */
	private List<OrderItem> orderItems;
	private LinearLayout shipmentContainer;
	private List<ShipmentGroup> shipmentGroups;
	/**
	 * Set once a fetch renders shipments; while true, fetchShippingPrices returns at once, so
	 * resuming keeps the current choices. Cleared by onNewIntent and resetAndReload.
	 */
	private boolean dataLoaded;

	/**
	 * Sums up the cost of all shipments.
	 * Assumes there is at least 1 shipment
	 */
	private double calculateShippingTotal() {
		double shippingTotal = 0;
		// A separate branch is needed here because renderShipments builds no groups for one
		// shipment with one item, so that item's own option gives the price. Otherwise each group
		// adds the price of its option, for example groups at 4.99 and 7.50 total 12.49.
		if(shipments.size() == 1 && orderItems.size() == 1) {
			String shipOptionId = orderItems.get(0).getShipCarrierMethodId();
			ShipOption option = ShipOption.findById(shipments.get(0).getShipOptions(), shipOptionId);
			shippingTotal = option.getPrice().getPrice();
		} else {
			// Multiple shipments
			for(ShipmentGroup group : shipmentGroups) {
				// Every item in a group is given the same option id, by addShipmentGroup and by
				// onSelect, so the first item stands for the whole group.
				int itemIndex = group.itemIndices.get(0);
				String shipOptionId = orderItems.get(itemIndex).getShipCarrierMethodId();
				ShipItem shipment = shipments.get(group.position);
				ShipOption option = ShipOption.findById(shipment.getShipOptions(), shipOptionId);
				shippingTotal += option.getPrice().getPrice();
			}
		}
		return shippingTotal;
	}

	private void updateTotals() {
		// Calculate the totals (display them)
		// Sum up all shipping + handling costs
		double shippingTotal = calculateShippingTotal();
		double itemsTotal = getShoppingCart().getTotal();
		double discountAmount = getShoppingCart().getDiscountAmount();
		// Calculate order total
		double orderTotal = shippingTotal + itemsTotal - discountAmount;
		// A discount larger than items plus shipping would give a negative total, so it is
		// clamped. Example: items 20, shipping 5 and discount 30 give -5, which is shown as 0.
		orderTotal = Math.max(0, orderTotal);

		// When the discount covers everything, the savings equal the full amount
		double couponSavingsTotal = discountAmount;
		// Continuing the example, the savings line shows -25 (items plus shipping) rather than the
		// full -30 discount.
		if (orderTotal == 0) {
			couponSavingsTotal = shippingTotal + itemsTotal;
		}

		Currency currency = getCurrency();
		itemsPriceView.setText(TextFormats.formatCurrency(currency, itemsTotal));
		shippingPriceView.setText(TextFormats.formatCurrency(currency, shippingTotal));
		// Tax is always shown as zero on this screen.
		taxPriceView.setText(TextFormats.formatCurrency(currency, 0.0));
		// The savings row appears only when there is a discount; this method never hides it again.
		if (discountAmount != 0) {
			couponSavingsView.setText("-" + TextFormats.formatCurrency(currency, couponSavingsTotal));
			findViewById(R.id.layout_coupon_savings).setVisibility(View.VISIBLE);
		}
		orderTotalView.setText(TextFormats.formatCurrency(currency, orderTotal));
	}

	/**
	 * Gathers the cart items and order items by index before removing anything, because removing
	 * by index one at a time would shift the positions of later items. Both lists then shrink by
	 * the same objects, which keeps them aligned.
	 */
	private void removeShipmentGroup(ShipmentGroup group) {
		List<CartItem> removedItems = new ArrayList<CartItem>(group.itemIndices.size());
		List<OrderItem> removedOrderItems = new ArrayList<OrderItem>(group.itemIndices.size());
		for (int i : group.itemIndices) {
			CartItem item = getShoppingCart().getItems().get(i);
			removedItems.add(item);
			removedOrderItems.add(orderItems.get(i));
		}
		// Remove data related to given shipment group
		getShoppingCart().getItems().removeAll(removedItems);
		orderItems.removeAll(removedOrderItems);

		syncCart();
		try {
			// Any exception from removing the row is printed and ignored; resetAndReload clears
			// every row anyway.
			shipmentContainer.removeViewAt(group.position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An emptied cart leaves nothing to ship, so the app returns to the featured products
		// screen, clearing the activities above it, and closes this one.
		if (getShoppingCart().getItems().isEmpty()) {
			Intent intent = new Intent(this, ActivityFeaturedProducts.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
		} else {
			// The old shipments and group indices no longer match the shrunken cart, so prices are
			// fetched again.
			resetAndReload();
			// Publish the updated cart and order items
			CartHolder.update(new CartSnapshot(getApplicationContext(), getShoppingCart().getItems(), orderItems));
		}
	}

	/**
	 * Inflates one shipment row and preselects the shipment's default option. Every cart item
	 * whose variant sku appears in item's skus is listed under the row, its index is recorded in
	 * the group, and the default option id is written into its OrderItem. pos indexes shipments,
	 * and totalCount only feeds the title; pos 0 with totalCount 3 reads "Shipment 1 of 3" with
	 * localized words.
	 */
	private void addShipmentGroup(ShipItem item, final int pos, int totalCount) {
		View container = inflater.inflate(R.layout.list_item_shipment_review, shipmentContainer, false);
		View removeButton = container.findViewById(R.id.button_remove_items);
		Button shippingButton = (Button) container.findViewById(R.id.button_shipping_method);
		LinearLayout listContainer = (LinearLayout) container.findViewById(R.id.elements_container);
		TextView nameView = (TextView) container.findViewById(R.id.textview_name);
		TextView arrivalView = (TextView) container.findViewById(R.id.textview_est_arrival_value);
		TextView costView = (TextView) container.findViewById(R.id.textview_ship_cost_value);
		ShipOption option = ShipOption.findDefaultOption(item.getShipOptions());

		nameView.setText(getResources().getString(R.string.shipment) + " " + (pos + 1)
				+ " " + getResources().getString(R.string.of) + " " + totalCount);
		shippingButton.setText(option.getName());
		shippingButton.setTag(pos);
		arrivalView.setText(TextFormats.formatDayOffset(option.getDaysToDelivery()));
		String strCost = option.getPrice().getFormattedPrice();
		costView.setText(strCost);
		ShipmentGroup group = new ShipmentGroup(pos, arrivalView, costView);
		for (String sku : item.getSkus()) {
			// For each sku, find the corresponding cart item and add it to the view
			for (int i = 0; i < getShoppingCart().getItems().size(); i++) {
				// Skip items already added to this shipment
				if (group.itemIndices.contains(i)) { continue; }
				// The inner loop scans the whole cart, so every cart item with this sku joins the
				// group. The index check keeps a repeated sku from adding the same item twice.
				CartItem cartItem = getShoppingCart().getItems().get(i);
				if (!sku.equals(cartItem.getProductVariant().getSku())) {
					continue;
				}
				// This item should be added to this shipment
				View view = inflater.inflate(R.layout.list_item_shipment_review_cart_item,
						listContainer, false);

				MyImageView image = (MyImageView) view.findViewById(R.id.imageview_shopping_cart);
				TextView text = (TextView) view.findViewById(R.id.textview_item_name);
				// Thumbnails are loaded at imageWidth, a quarter of the screen width set in
				// onCreate.
				ImageLoader.display(this, cartItem.getProductImage(), image, 0, imageWidth, null);
				text.setSingleLine();
				text.setText(cartItem.getProductName());
				// Hide quantity from shopping cart
				view.findViewById(R.id.textview_shopping_cart_quantity).setVisibility(View.GONE);
				// Give item a bit of padding
				view.setPadding(0, 5, 0, 5);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(params);
				listContainer.addView(view);

				// Mark current item as belonging to the shipment
				group.itemIndices.add(i);

				// Also mark current shipment option
				orderItems.get(i).setShipCarrierMethodId(option.getId());
			}
		}
		// Container view is populated here...
		shipmentGroups.add(group);
		// Set arrival view references for button so they can be manipulated
		shippingButton.setTag(group);
		// The row layout may lack a remove button, hence the null check.
		if (removeButton != null) {
			removeButton.setTag(group);
		}
		// Rows are appended in shipments order, so a row's child index matches group.position
		// until a row is removed.
		shipmentContainer.addView(container);
	}

	private void resetAndReload() {
		// Must be cleared first, otherwise fetchShippingPrices would return without fetching.
		dataLoaded = false;
		// The old shipments and their rows no longer match the cart, so a failed reload leaves
		// none of them to show, change or price.
		shipments = null;
		shipmentContainer.removeAllViews();
		fetchShippingPrices();
	}

	/**
	 * The work runs on a background thread from AppUtils.startThread. It cancels any earlier
	 * batch, waits for the loader thread, and builds a new RequestBatch that carries a single
	 * shipping-prices request. The response callback only stores the result list, and onFinish
	 * decides from it whether to render or show an API error. Progress is raised and lowered
	 * around this setup.
	 */
	private void fetchShippingPrices() {
		if(dataLoaded) { return; }
		AppUtils.startThread(new Runnable() {

			@Override
			public void run() {
				incrementProgress();
				if (pricesFetchTask != null) {pricesFetchTask.cancel();}
				awaitLoaderThread();
				pricesFetchTask = new RequestBatch(ActivityShipmentReview.this) {

					@Override
					public void onFinish() {
						// A null or empty result leaves dataLoaded false, so the next resume tries
						// again.
						if (AppUtils.isCollectionEmpty(shipments)) {
							DialogUtils.showApiError(ActivityShipmentReview.this);
							logger.error("Something was not fetched by batch API call.");
						} else {
							logger.info("Data fetched successfully.");
							dataLoaded = true;
							renderShipments();
						}
					}

					@Override
					public void onReset() {
						// A reset of the batch closes the screen.
						ActivityShipmentReview.this.finish();
					}
				};

				// The request is built from the current cart items, the chosen address, and the
				// active currency and language.
				ShippingPricesRequest request = ShippingPricesRequest.create(getShoppingCart().getItems(),
						shippingAddress,
						getCurrency().getCode(),
						getLanguage());
				DialogRequest<ShippingPricesResponse> callback = new DialogRequest<ShippingPricesResponse>() {

					@Override
					public void onResponse(ShippingPricesResponse t) {
						shipments = t.getResult();
					}
				};
				AddressService.getShippingPrices(request, pricesFetchTask, ActivityShipmentReview.this, callback);
				pricesFetchTask.start();
				decrementProgress();
			}
		});
	}

	private void showAddress() {
		nameView.setText(TextFormats.joinWithSpace(
				shippingAddress.getFirstName(), shippingAddress.getLastName()));
		addressView.setText(shippingAddress.getLine1());
		cityZipView.setText(TextFormats.joinWithComma(
				shippingAddress.getCity(), shippingAddress.getState(), shippingAddress.getPostalCode()));
		// The country name comes from getCountry(), not from the address object.
		countryView.setText(getCountry().getName());
		phoneView.setText(shippingAddress.getPhone());
	}

	private void renderShipments() {
		shipmentContainer.removeAllViews();
		// Collect the skus of shipments that have no shipping options
		List<String> emptyShipments = new ArrayList<String>();
		for (ShipItem oneShipment : shipments) {
			List<ShipOption> options = oneShipment.getShipOptions();
			// Only a non-null, empty option list marks a shipment as unshippable.
			if (options != null && options.isEmpty()) {
				for (String sku : oneShipment.getSkus()) {
					if (!emptyShipments.contains(sku)) {
						emptyShipments.add(sku);
					}
				}
			}
		}
		// If any shipment has no options, report the affected items and close
		if (!emptyShipments.isEmpty()) {
			StringBuilder strItemsWOShipment = new StringBuilder();
			for (CartItem oneCartItem : getShoppingCart().getItems()) {
				// Builds a comma-joined list of product names, for example "Mug,Poster". A name is
				// skipped when the text built so far already contains it, which also covers
				// repeated items.
				if(emptyShipments.contains(oneCartItem.getProductVariant().getSku())
						 && !strItemsWOShipment.toString().contains(oneCartItem.getProductName())) {
					strItemsWOShipment.append(oneCartItem.getProductName());
					strItemsWOShipment.append(",");
				}
			}
			if(strItemsWOShipment.length() > 0) {
				// Drops the trailing comma left by the last append.
				strItemsWOShipment.deleteCharAt(strItemsWOShipment.length() - 1);
			}

			DialogUtils.showMessage(this,
					getString(R.string.shipping_price_error, strItemsWOShipment.toString()),
					new InformationDialog.Listener() {

						@Override
						public void onResult(boolean yes) {
							// Dismissing the message closes the screen, whatever the answer.
							finish();
                        }
					});
		} else if ((shipments.size() == 1) && (orderItems.size() == 1)){
			// Single shipment with a single order item: select the default option and proceed directly
			OrderItem theItem = orderItems.get(0);
			theItem.setShipCarrierMethodId(ShipOption.findDefaultOption(shipments.get(0).getShipOptions()).getId());
			// Safe to reach here with a null view: onClickPlaceOrder never reads it, and shipments
			// is non-null at this point.
			onClickPlaceOrder(null);
			finish();
		} else {
			// Groups are rebuilt on each render, with count giving each shipment its 0-based
			// position.
			shipmentGroups = new ArrayList<ShipmentGroup>();
			int count = 0;
			int total = shipments.size();
			for (ShipItem item : shipments) {
				addShipmentGroup(item, count++, total);
			}
			updateTotals();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	public void onClickChangeShippingMethod(View view) {
		// addShipmentGroup tags the button with its ShipmentGroup, so this cast relies on that
		// tag.
		final ShipmentGroup shipmentGroup = (ShipmentGroup) view.getTag();
		final ChoiceDialogFragment<ShipOption> dialog
			= new ChoiceDialogFragment<ShipOption>();
			dialog.setTitle(getString(R.string.choose_shipping_method));
			// The dialog offers only the options of the shipment this group represents.
			dialog.setItems(shipments.get(shipmentGroup.position).getShipOptions());
			dialog.setItemViewFactory(new ChoiceDialogFragment.ItemViewFactory<ShipOption>() {

				@Override
				public View createView(LayoutInflater inflater, ViewGroup parent, ShipOption t) {
					View view = inflater.inflate(R.layout.item_dialog_single_choice, parent, false);
					TextView itemView = (TextView) view.findViewById(R.id.item_text);
					itemView.setText(t.getName());
					return view;
				}
			});
			dialog.setSelectionListener(new ChoiceDialogFragment.SelectionListener<ShipOption>() {

				@Override
				public void onSelect(ShipOption choice) {
					// Set shipping method
					((Button) view).setText(choice.getName());
					// Notify shipping groups views
					shipmentGroup.arrivalView.setText(TextFormats.formatDayOffset(choice.getDaysToDelivery()));
					String strCost = choice.getPrice().getFormattedPrice();
					shipmentGroup.costView.setText(strCost);

					// Set the option for all affected items
					for (int i : shipmentGroup.itemIndices) {
						OrderItem item = orderItems.get(i);
						item.setShipCarrierMethodId(choice.getId());
					}

					updateTotals();
					dialog.dismiss();
				}

				@Override
				public void onClear() {
					// Do nothing...
				}
			});
			dialog.show(getSupportFragmentManager(), ChoiceDialogFragment.class.getName());
	}

	@Override
	public void onClickHelp(View view){
		DialogUtils.showInfoDialog(this, getString(R.string.pop_up_shipment_review_page));
	}

	public void onClickPlaceOrder(View view) {

		// Without shipping prices (their fetch failed) there is nothing to total: the fetch's
		// error, which closes the screen.
		if (shipments == null) {
			DialogUtils.showApiError(this);
		} else if (getShoppingCart().getItems().size() > 0) {
			double shippingTotal = calculateShippingTotal();

			// Generate ShipInfo
			ShipInfo shipInfo = new ShipInfo();
			shipInfo.setShipToAddress(shippingAddress);
			shipInfo.setShippingPrice(shippingTotal);
			shipInfo.setDiscount(getShoppingCart().getDiscountAmount());
			// Adding initial total
			double total = shippingTotal;
			// And all item prices
			total += getShoppingCart().getTotalWithDiscount();
			// The total is shipping plus the cart's discounted total; unlike updateTotals it is
			// not clamped at zero here.
			String strTotal = TextFormats.formatCurrency(getCurrency(), total);
			shipInfo.setTotal(strTotal);

			// Make sure order items are available globally in activities
			CartHolder.orderItems = orderItems;

			// Open payment method screen
			Intent intent = new Intent(ActivityShipmentReview.this, ActivityPaymentMethod.class);
			// The extra key "SHIP_INFO" is the one the payment screen is given by both shipping
			// activities.
			intent.putExtra("SHIP_INFO", shipInfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT); // its result goes to the cart, which waits on 49154
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			// Cart is empty, warn user
			Toast.makeText(this, R.string.shopping_cart_empty, Toast.LENGTH_SHORT).show();
		}
	}

	public void onClickRemoveItems(View view) {
		// Clean up cart of items that are sharing shipment
		final ShipmentGroup group = (ShipmentGroup) view.getTag();
		// Items are removed only after the user confirms.
		DialogUtils.showConfirmDialog(this, getString(R.string.are_you_sure),new ConfirmationDialogs.Listener() {

			@Override
			public void onResult(boolean yes) {
				if (yes) {
					removeShipmentGroup(group);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shipment_review);

		imageWidth = AppUtils.getScreenWidth(this) / 4;

		// Modify included shipping address widget
		findViewById(R.id.imageview_forward).setVisibility(View.GONE);
		findViewById(R.id.view_dummy_separator).setVisibility(View.GONE);
		View addressView = findViewById(R.id.layout_included_address);
		addressView.findViewById(R.id.layout_edit).setVisibility(View.GONE);
		addressView.findViewById(R.id.layout_delete).setVisibility(View.GONE);
		nameView = (TextView) addressView.findViewById(R.id.textview_name);
		this.addressView = (TextView) addressView.findViewById(R.id.textview_address);
		cityZipView = (TextView) addressView.findViewById(R.id.textview_city_zip);
		countryView = (TextView) addressView.findViewById(R.id.textview_country);
		phoneView = (TextView) addressView.findViewById(R.id.textview_shipping_number);

		itemsPriceView = (TextView) findViewById(R.id.textview_items_price);
		shippingPriceView = (TextView) findViewById(R.id.textview_shipping_and_handling_price);
		taxPriceView = (TextView) findViewById(R.id.textview_tax_price);
		couponSavingsView = (TextView) findViewById(R.id.textview_coupon_savings);
		orderTotalView = (TextView) findViewById(R.id.textview_order_total_price);

		shipmentContainer = (LinearLayout) findViewById(R.id.shipment_review_container);

		// "CHOSEN_ADDRESS" is an index into the saved addresses, default 0. When it is out of
		// range, shippingAddress stays null and the address views stay unset.
		int selectedAddressId = getIntent().getIntExtra("CHOSEN_ADDRESS", 0);
		List<Address> addresses = Address.loadAddresses(this);
		// Found address
		if(addresses != null && addresses.size() > selectedAddressId) {
			shippingAddress = addresses.get(selectedAddressId);
			showAddress();
		}
		// Built once here, one per cart item in cart order; every index lookup in this class
		// depends on that alignment.
		orderItems = new ArrayList<OrderItem>(getShoppingCart().getItems().size());
		// Prepare initial order items
		for(CartItem item : getShoppingCart().getItems()) {
			OrderItem oItem = new OrderItem(item.getQuantity(), item.getProductVariant().getSku());
			orderItems.add(oItem);
		}
		//Analytics feature
		Analytics.getInstance(this).trackScreen("Shipment Review");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Forces the next onResume to fetch prices again.
		dataLoaded = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops an in-flight batch while the screen is not visible.
		if(pricesFetchTask != null) { pricesFetchTask.cancel(); }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume but does nothing once dataLoaded is set.
		fetchShippingPrices();
	}
}
