/*
 * Builds and reads the body of a shipping-prices query: a destination (postal code, country,
 * state), a currency, a language and SKU/quantity lines. create fills it from cart items and an
 * address. The JSON constructor reads the same keys that toJson writes, so a request survives a
 * round trip through JSON.
 */
package print.io.beans.cart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.productvariants.Address;

/**
 * Asks the backend what shipping the given SKUs costs to a place, priced in a currency and named
 * in a language.
 */
public class ShippingPricesRequest {

	private String postalCode;
	private String countryCode;
	private String state;
	private String currencyCode;
	private String languageCode;
	private List<SkuQuantityPair> items;

	public ShippingPricesRequest(String postalCode, String countryCode, String state, String currencyCode, String languageCode,
			List<SkuQuantityPair> items) {
		this.postalCode = postalCode;
		this.countryCode = countryCode;
		this.state = state;
		this.currencyCode = currencyCode;
		this.languageCode = languageCode;
		this.items = items;
	}

	/**
	 * Missing keys give null fields, which toJson leaves out again. An Items entry that is not an
	 * object is skipped instead of read.
	 */
	public ShippingPricesRequest(JSONObject json) {
		postalCode = json.optString("ShipToPostalCode", null);
		countryCode = json.optString("ShipToCountry", null);
		state = json.optString("ShipToState", null);
		currencyCode = json.optString("CurrencyCode", null);
		languageCode = json.optString("LanguageCode", null);
		items = new ArrayList<SkuQuantityPair>();
		JSONArray array = json.optJSONArray("Items");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) items.add(new SkuQuantityPair(item));
		}
	}

	/**
	 * One line per cart item, repeated SKUs included, shipped to the address.
	 */
	public static ShippingPricesRequest create(List<CartItem> cartItems, Address address, String currencyCode, String languageCode) {
		List<SkuQuantityPair> items = new ArrayList<SkuQuantityPair>(cartItems.size());
		for (CartItem cartItem : cartItems) {
			// Each line takes the cart item's own quantity, so cart items (A, 1) and (A, 2) give
			// two lines, A×1 and A×2, not one line A×3.
			items.add(new SkuQuantityPair(cartItem.getProductVariant().getSku(), cartItem.getQuantity()));
		}
		return new ShippingPricesRequest(address.getPostalCode(), address.getCountryCode(), address.getState(), currencyCode, languageCode,
			items);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// putOpt drops null values, so a country-only destination sends no postal-code or
			// state key at all.
			json.putOpt("ShipToPostalCode", postalCode);
			json.putOpt("ShipToCountry", countryCode);
			json.putOpt("ShipToState", state);
			json.putOpt("CurrencyCode", currencyCode);
			json.putOpt("LanguageCode", languageCode);
			JSONArray array = new JSONArray();
			for (SkuQuantityPair item : items) {
				array.put(item.toJson());
			}
			// Items is always written, as an empty array when there are no lines.
			json.put("Items", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
