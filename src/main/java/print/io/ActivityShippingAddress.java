/*
 * Takes a shipping address from a form, requests shipping prices for the cart's skus and
 * quantities, and lists each returned option as a tappable row. onClickFindShippingMethod checks
 * the required fields in order and stops at the first empty one. Otherwise it sends the request,
 * and showShippingOptions renders the stored response. Tapping a row opens the payment screen for
 * a result, and a successful result closes this screen with RESULT_OK as well. onResume clears
 * earlier rows and shows the find button again.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.ShipInfo;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShippingPricesRequest;
import print.io.beans.cart.SkuQuantityPair;
import print.io.beans.productvariants.ShipItem;
import print.io.beans.productvariants.ShipOption;
import print.io.beans.productvariants.ShipPrice;
import print.io.beans.response.ShippingPricesResponse;

import unnamed.AddressService;
import unnamed.Analytics;
import unnamed.DialogRequest;

/**
 * Shows user a list of shipping methods based on the entered address and current cart.
 *
 */
public class ActivityShippingAddress extends ActivitySideMenu {

	private LinearLayout optionsContainer;

	private EditText firstNameInput;
	private EditText lastNameInput;
	private EditText emailInput;
	private EditText stateInput;
	private EditText zipInput;
	private EditText cityInput;
	private EditText address1Input;
	private EditText address2Input;
	private CheckBox businessCheckBox;
	private EditText areaCodeInput;
	private EditText telephoneInput;

	/**
	 * The last shipping prices response; showShippingOptions reads it.
	 */
	private ShippingPricesResponse pricesResponse;
	/**
	 * These hold what the form contained at the last search; only the zip and state values go into
	 * the request.
	 */
	private String firstNameValue;
	private String lastNameValue;
	private String emailValue;
	private String stateValue;
	private String zipValue;
	private String cityValue;
	private String address1Value;
	private String address2Value;
	private boolean businessAddress;
	private String areaCodeValue;
	private String telephoneValue;

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void showShippingOptions() {

		List<ShipItem> result = pricesResponse.getResult();

		// A response without a result adds no rows.
		if (result == null) {
			return;
		}

		// Options from all shipments appear in one flat list, one row per option.
		for (ShipItem shipItem : result) {

			for (ShipOption shipOption : shipItem.getShipOptions()) {

				View view = inflater.inflate(R.layout.list_item_shipping_option, optionsContainer, false);
				TextView nameView = (TextView) view.findViewById(R.id.textview_name);

				nameView.setText(shipOption.getName());

				ShipPrice price = shipOption.getPrice();

				// Without a price, the row's price text is left as the layout sets it.
				if (price != null) {

					TextView priceView = (TextView) view.findViewById(R.id.textview_price);

					priceView.setText(price.getFormattedPrice());
				}

				// The tag carries the option to onClickShippingMethod.
				view.setTag(shipOption);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						onClickShippingMethod(v);
					}
				});

				LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Spacing between rows is 10 pixels.
				params.bottomMargin = 10;
				optionsContainer.addView(view, params);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for the request code used in onClickShippingMethod is passed
		// on; this screen then closes and hands RESULT_OK to its own caller.
		if (requestCode == 0xC002 && resultCode == RESULT_OK) {

			setResult(RESULT_OK);
			finish();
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

	public void onClickFindShippingMethod(View view) {

        // Fields are checked in form order, and the first empty required one shows its message and
        // returns before any request is made. The second address line and the business checkbox
        // are optional.
        firstNameValue = firstNameInput.getText().toString();

        if (firstNameValue.length() == 0) {

            showToast(getString(R.string.empty_first_name));
            return;
        }

        lastNameValue = lastNameInput.getText().toString();

        if (lastNameValue.length() == 0) {

            showToast(getString(R.string.empty_last_name));
            return;
        }

        emailValue = emailInput.getText().toString();

        if (emailValue.length() == 0) {

            showToast(getString(R.string.empty_email));
            return;
        }

        stateValue = stateInput.getText().toString();

        if (stateValue.length() == 0) {

            showToast(getString(R.string.empty_state));
            return;
        }

        zipValue = zipInput.getText().toString();

        if (zipValue.length() == 0) {

            showToast(getString(R.string.empty_zip_code));
            return;
        }

        cityValue = cityInput.getText().toString();

        if (cityValue.length() == 0) {

            showToast(getString(R.string.empty_city));
            return;
        }

        address1Value = address1Input.getText().toString();

        if (address1Value.length() == 0) {

            showToast(getString(R.string.empty_address1));
            return;
        }

        address2Value = address2Input.getText().toString();
        businessAddress = businessCheckBox.isChecked();
        areaCodeValue = areaCodeInput.getText().toString();

        if (areaCodeValue.length() == 0) {

            showToast(getString(R.string.empty_area_num));
            return;
        }

        telephoneValue = telephoneInput.getText().toString();

        if (telephoneValue.length() == 0) {

            showToast(getString(R.string.empty_telephone_num));
            return;
        }

        List<CartItem> items = getShoppingCart().getItems();

        List<SkuQuantityPair> skuQuantities = new ArrayList<SkuQuantityPair>();

        for (CartItem cartItem : items) {
            // One sku/quantity pair per cart item; items sharing a sku are not merged.
            skuQuantities.add(new SkuQuantityPair(cartItem.getProductVariant().getSku(),
                    cartItem.getQuantity()));
        }

        // The request carries only zip, country code, state, currency and language; name, email,
        // city, street and phone are not sent.
        ShippingPricesRequest request =
            new ShippingPricesRequest(zipValue, getCountry().getCode(), stateValue, getCurrency().getCode(), getLanguage(), skuQuantities);

        AddressService.getShippingPrices(request, this, new DialogRequest<ShippingPricesResponse>() {

            @Override
            public void onResponse(ShippingPricesResponse response) {
                pricesResponse = response;
                showShippingOptions();
            }
        });

		// The button is hidden as soon as the request is issued, not when the response arrives;
		// onResume shows it again.
		findViewById(R.id.button_find_shipping_method).setVisibility(View.GONE);
	}

	public void onClickProceed(View view) {

		// Only writes a debug log entry.
		Log.d(getClass().getSimpleName(), "onClickProceed, needs to be implemented");
	}

	public void onClickShippingMethod(View view) {

		// The tag is the ShipOption set in showShippingOptions.
		ShipOption shipOption = (ShipOption) view.getTag();
		Intent intent = new Intent(this, ActivityPaymentMethod.class);

		// Generate ShipInfo
		ShipInfo shipInfo = new ShipInfo();

		// Without a tagged option, or for an option without a price, the ship info is sent with no
		// price set.
		if (shipOption != null && shipOption.getPrice() != null) {

			ShipPrice price = shipOption.getPrice();
			shipInfo.setShippingPrice(price.getPrice());
		}

		intent.putExtra("SHIP_INFO", shipInfo);
		// The request code here matches the one checked in onActivityResult.
		startActivityForResult(intent, 0xC002);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_address);

		optionsContainer = (LinearLayout) findViewById(R.id.layout_shipping_methods_container);
        firstNameInput = (EditText) findViewById(R.id.edittext_first_name);
        lastNameInput = (EditText) findViewById(R.id.edittext_last_name);
        emailInput = (EditText) findViewById(R.id.edittext_email);
        stateInput = (EditText) findViewById(R.id.edittext_state);
        zipInput = (EditText) findViewById(R.id.edittext_zip_code);
        cityInput = (EditText) findViewById(R.id.edittext_city);
        address1Input = (EditText) findViewById(R.id.edittext_address_1);
        address2Input = (EditText) findViewById(R.id.edittext_address_2);
        businessCheckBox = (CheckBox) findViewById(R.id.checkbox_business_address);
        areaCodeInput = (EditText) findViewById(R.id.edittext_area_num);
        telephoneInput = (EditText) findViewById(R.id.edittext_telephone_num);
	}

	@Override
	public void onResume() {
		super.onResume();
		//Analytics Feature
		Analytics.getInstance(this).trackScreen("UNUSED Shipping Address");
		// Clears rows from an earlier search so options are not listed twice after resuming.
		optionsContainer.removeAllViews();

		findViewById(R.id.button_find_shipping_method).setVisibility(View.VISIBLE);
	}

}
