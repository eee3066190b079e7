package print.io.beans;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A free-form address as the add-address form takes it: from a picked contact, or from the
 * details of a Google Places result.
 */
public class Address {

	public String firstName;
	public String lastName;
	public String street;
	public String street2;
	public String city;
	public String state;
	public String postalCode;
	public String phoneNumber;
	public String emailAddress;
	public String country;

	public Address() {
	}

	/**
	 * Reads a Google Places details "result": its "address_components" give street (number and
	 * route), city, state, postal code and country, each by its long name.
	 */
	public Address(JSONObject json) {
		String number = null;
		String route = null;
		JSONArray components = json.optJSONArray("address_components");
		for (int i = 0; components != null && i < components.length(); i++) {
			JSONObject component = components.optJSONObject(i);
			JSONArray types = component != null ? component.optJSONArray("types") : null;
			for (int j = 0; types != null && j < types.length(); j++) {
				String type = types.optString(j);
				// With a null fallback, a component without long_name leaves the field null. A
				// component listing several known types sets each matching field.
				String name = component.optString("long_name", null);
				if ("street_number".equals(type)) {
					number = name;
				} else if ("route".equals(type)) {
					route = name;
				} else if ("locality".equals(type)) {
					city = name;
				} else if ("administrative_area_level_1".equals(type)) {
					state = name;
				} else if ("postal_code".equals(type)) {
					postalCode = name;
				} else if ("country".equals(type)) {
					country = name;
				}
			}
		}
		// For number "12" and route "Main St" this gives "12 Main St". A route alone gives the
		// route, and a number without a route gives null.
		street = number != null && route != null ? number + " " + route : route;
	}
}
