package print.io.beans.productvariants;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;

/**
 * A shipping address as the backend takes it (validation, shipping prices, orders). The user's
 * saved addresses are kept as one JSON array in the app preferences.
 */
public class Address implements Parcelable {

	/**
	 * Preference key under which the JSON array of saved addresses is kept; loadAddresses and
	 * saveAddresses must use the same key.
	 */
	private static final String PREFERENCE_ADDRESSES = "SHIPPING_ADDRESSES";

	private String firstName;
	private String lastName;
	private String line1;
	private String line2;
	private String city;
	private String state;
	private String countryCode;
	private String postalCode;
	/**
	 * Sent as IsBusiness; unlike the string fields it is always present in toJson, as false when
	 * unset.
	 */
	private boolean business;
	private String phone;
	private String email;

	public Address(String firstName, String lastName, String line1, String line2, String city, String state, String countryCode,
			String postalCode, boolean business, String phone, String email) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.line1 = line1;
		this.line2 = line2;
		this.city = city;
		this.state = state;
		this.countryCode = countryCode;
		this.postalCode = postalCode;
		this.business = business;
		this.phone = phone;
		this.email = email;
	}

	/**
	 * Missing keys stay null (false for the business flag), so a JSON with only "CountryCode" gives
	 * the country-only address that price estimates send.
	 */
	public Address(JSONObject json) {
		firstName = json.optString("FirstName", null);
		lastName = json.optString("LastName", null);
		line1 = json.optString("Line1", null);
		line2 = json.optString("Line2", null);
		city = json.optString("City", null);
		state = json.optString("State", null);
		countryCode = json.optString("CountryCode", null);
		postalCode = json.optString("PostalCode", null);
		business = json.optBoolean("IsBusiness");
		phone = json.optString("Phone", null);
		email = json.optString("Email", null);
	}

	/**
	 * Java evaluates arguments left to right, so the reads follow the order writeToParcel writes:
	 * eight strings, the business int, then phone and email.
	 */
	private Address(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
			in.readString(), in.readInt() == 1, in.readString(), in.readString());
	}

	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	/**
	 * Gives an empty list when nothing is saved; an unreadable entry is logged and gives the
	 * addresses read before it.
	 */
	public static List<Address> loadAddresses(Context context) {
		List<Address> addresses = new ArrayList<Address>();
		// Null means nothing has been saved yet, and the empty list is returned unchanged.
		String json = AppUtils.getAppPreferences(context).getString(PREFERENCE_ADDRESSES, null);
		if (json != null) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws on an entry that is not an object, which ends the loop
					// and keeps the addresses already added; an array of an address, a number and
					// another address gives one address.
					addresses.add(new Address(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return addresses;
	}

	/**
	 * Replaces the whole saved list, keeping its order.
	 */
	public static void saveAddresses(Context context, List<Address> addresses) {
		JSONArray array = new JSONArray();
		for (Address address : addresses) {
			array.put(address.toJson());
		}
		// commit writes the preference synchronously before returning, so a loadAddresses right
		// after it sees the new list.
		AppUtils.getAppPreferences(context).edit().putString(PREFERENCE_ADDRESSES, array.toString()).commit();
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// putOpt leaves null fields out
			json.putOpt("FirstName", firstName);
			json.putOpt("LastName", lastName);
			json.putOpt("Line1", line1);
			json.putOpt("Line2", line2);
			json.putOpt("City", city);
			json.putOpt("State", state);
			json.putOpt("CountryCode", countryCode);
			json.putOpt("PostalCode", postalCode);
			// Written with put, not putOpt, because a boolean is never null, so an address read
			// back from storage keeps its flag.
			json.put("IsBusiness", business);
			json.putOpt("Phone", phone);
			json.putOpt("Email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Same order as the Parcel constructor reads
		out.writeString(firstName);
		out.writeString(lastName);
		out.writeString(line1);
		out.writeString(line2);
		out.writeString(city);
		out.writeString(state);
		out.writeString(countryCode);
		out.writeString(postalCode);
		// The boolean travels as an int, 1 for true and 0 for false, matching the readInt() == 1
		// test in the Parcel constructor.
		out.writeInt(business ? 1 : 0);
		out.writeString(phone);
		out.writeString(email);
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLine1() {
		return line1;
	}

	public String getLine2() {
		return line2;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * The setters change this object in place; a saved copy in preferences stays as it was until
	 * saveAddresses runs with the changed list.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}
}
