/*
 * Lists the saved shipping addresses and lets the user pick, edit, delete or add one before the
 * shipment review. onResume reloads the addresses from storage. With none saved it opens the
 * add-address screen for a result; otherwise it fetches the country list once and shows everything
 * through showAddresses. The swipe rows report taps, edits and deletes through the ItemListener
 * callbacks. These pass an address on to other screens as its index in the addresses list, so that
 * list must keep the order it was loaded in. A tapped address in a different country is used only
 * if the session country may change and the user agrees.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import print.io.beans.Country;
import print.io.beans.productvariants.Address;
import print.io.beans.response.CountriesResponse;
import print.io.view.swipe.SwipeItemView;

import unnamed.AddressAdapter;
import unnamed.AddressService;
import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.ConfirmationDialogs;
import unnamed.DialogRequest;
import unnamed.DialogUtils;

public class ActivityChooseShippingAddress extends ActivitySideMenu implements SwipeItemView.ItemListener<Address> {

    // Constants ...............................................................

    private static final int REQUEST_CODE = 49157;

    // Variables ...............................................................

    private AddressAdapter addressAdapter;

    /**
     * Filled once by the countries request in onResume and kept for later resumes; both the
     * adapter and the lookup in onContentTap read it.
     */
    private List<Country> countries;
    /**
     * Reloaded from storage by onResume and showAddresses; an address's position in this list is
     * what other screens receive as CHOSEN_ADDRESS or ADDRESS_TO_EDIT.
     */
    private List<Address> addresses;

    // Private methods .........................................................

    private void useExistingAddress(final Address address) {
        Analytics.getInstance(this).trackEvent(new AnalyticsEvent("Addresses", "Shipping Address - Use Existing", "Shipping Address - Use Existing", 0L));
        Intent intent = new Intent(ActivityChooseShippingAddress.this, ActivityShipmentReview.class);
        // The address goes to the review screen only as its position in the saved list, not as an
        // object.
        intent.putExtra("CHOSEN_ADDRESS", addresses.indexOf(address));
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT); // the payment's result goes on to the cart
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showAddresses() {
        // The adapter is built on the first display with the countries known then; later calls
        // only hand it a fresh address list.
        if (addressAdapter == null) {
            addressAdapter = new AddressAdapter(this, this, countries);
            ((ListView) findViewById(R.id.listview_addresses)).setAdapter(addressAdapter);
        }
        // Reloading instead of reusing the field picks up changes saved by the edit and add
        // screens.
        addresses = Address.loadAddresses(this);
        addressAdapter.setAddresses(addresses);
    }

    // Overridden methods ......................................................

    @Override
    public void onSwipeTouch(final View.OnTouchListener onTouchListener) {
        // Hands the swipe's touch listener to the view outside the list, so touches there reach it
        // too.
        findViewById(R.id.view_outside).setOnTouchListener(onTouchListener);
    }

    @Override
    public void onDelete(final Address address) {
        DialogUtils.showConfirmDialog(this, getString(R.string.delete_address), new ConfirmationDialogs.Listener() {

            @Override
            public void onResult(final boolean confirmed) {
                if (confirmed) {
                    // The list is saved before showAddresses reloads it, so the reload already
                    // lacks the deleted address.
                    addresses.remove(address);
                    Address.saveAddresses(ActivityChooseShippingAddress.this, addresses);
                    showAddresses();
                    // Deleting the last address leaves nothing to choose, so the add-address
                    // screen opens with the same -1 that onClickAddAddress sends for a new
                    // address.
                    if (AppUtils.isCollectionEmpty(addresses)) {
                        Intent intent = new Intent(ActivityChooseShippingAddress.this, ActivityAddAddress.class);
                        intent.putExtra("ADDRESS_TO_EDIT", -1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }

        });
    }

    @Override
    public void onEdit(final Address address) {
        Intent intent = new Intent(ActivityChooseShippingAddress.this, ActivityAddAddress.class);
        // The edit screen gets the address as its position in the saved list.
        intent.putExtra("ADDRESS_TO_EDIT", addresses.indexOf(address));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onContentTap(final Address address) {
        // The codes are compared ignoring case: for example, session code US and address code us
        // match, so the address is used at once.
        if (address.getCountryCode().equalsIgnoreCase(getCountry().getCode())) {
            useExistingAddress(address);
        } else if (PIO.getConfig().isChangeableCountry()) {
            DialogUtils.showConfirmDialog(this, getString(R.string.ship_to_different_country), new ConfirmationDialogs.Listener() {

                @Override
                public void onResult(final boolean confirmed) {
                    if (confirmed) {
                        // The code is looked up in the country list fetched in onResume.
                        setCountry(Country.findByCode(countries, address.getCountryCode()));
                        useExistingAddress(address);
                    }
                }

            });
        } else {
            // Otherwise the user is only told the current country, and nothing is chosen.
            DialogUtils.showMessage(this, getString(R.string.ship_to_different_country_not_changeable, getCountry().getName()));
        }
    }

    // Event Handlers ..........................................................

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // Backing out of the add-address screen opened because no address existed also closes
            // this screen, instead of leaving an empty list.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides in the reverse direction of the forward transitions used when this screen opens
        // others.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickAddAddress(View view) {
        Analytics.getInstance(this).trackEvent(new AnalyticsEvent("Addresses", "Shipping Address - Create New", "Shipping Address - Create New", 0L));
        Intent intent = new Intent(ActivityChooseShippingAddress.this, ActivityAddAddress.class);
        intent.putExtra("ADDRESS_TO_EDIT", -1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onClickHelp(View view) {
        DialogUtils.showInfoDialog(this, getString(R.string.pop_up_select_address_page));
    }

    // Overridden methods ......................................................

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_shipping_address);
    }

    @Override
    public void onResume() {
        if (addressAdapter != null) {
            addressAdapter.refresh();
        }
        super.onResume();
        addresses = Address.loadAddresses(this);
        // With no saved address the add-address screen opens for a result, and the return skips
        // the screen tracking below.
        if (AppUtils.isCollectionEmpty(addresses)) {
            Intent intent = new Intent(ActivityChooseShippingAddress.this, ActivityAddAddress.class);
            intent.putExtra("ADDRESS_TO_EDIT", -1);
            startActivityForResult(intent, REQUEST_CODE);
            return;
        } else {
            // Countries are requested only on the first resume that has addresses. The first
            // display waits for the response, so the adapter is created with the country list.
            if (countries == null) {
                AddressService.getAllCountries(ActivityChooseShippingAddress.this, new DialogRequest<CountriesResponse>() {

                    @Override
                    public void onResponse(final CountriesResponse response) {
                        countries = response.getCountries();
                        showAddresses();
                    }

                });
            } else {
                showAddresses();
            }
        }
        Analytics.getInstance(this).trackScreen("Choose Shipping Address");
    }

}
