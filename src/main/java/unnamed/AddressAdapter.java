package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Country;
import print.io.beans.productvariants.Address;
import print.io.view.swipe.ShippingAddressItemView;
import print.io.view.swipe.SwipeItemView;

/**
 * Saved shipping addresses as swipe rows (edit, delete), with the country names taken from the
 * given countries.
 */
public class AddressAdapter extends BaseAdapter {

	private Context context;
	private SwipeItemView.ItemListener<Address> itemListener;
	private SwipeGroup swipeGroup;
	private List<Country> countries;
	private List<Address> addresses = new ArrayList<Address>();

	public AddressAdapter(Context context, SwipeItemView.ItemListener<Address> itemListener, List<Country> countries) {
		this.context = context;
		this.itemListener = itemListener;
		// Each adapter has its own group, so only its own rows close one another.
		this.swipeGroup = new SwipeGroup();
		this.countries = countries;
		// Touches outside the list close this adapter's open rows
		this.itemListener.onSwipeTouch(swipeGroup.getHandle());
	}

	/**
	 * The list is used as given, not copied. It must not be null, because getCount reads its size.
	 */
	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
		notifyDataSetChanged();
	}

	/**
	 * Closes the open rows at once, e.g. when the screen comes back.
	 */
	public void refresh() {
		swipeGroup.closeAll(true);
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an address's id changes when an earlier one is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShippingAddressItemView view;
		if (convertView == null) {
			view = new ShippingAddressItemView(context);
			// Only new rows join the group. A recycled row joined it when it was created.
			swipeGroup.add(view);
		} else {
			view = (ShippingAddressItemView) convertView;
			view.applySwipeState(true);
		}
		view.setSwipeGroup(swipeGroup);
		view.setItemListener(itemListener);
		// Countries first, as setItem binds the row
		view.setCountries(countries);
		view.setItem(addresses.get(position));
		return view;
	}
}
