package print.io.beans.productvariants;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * One orderable variant of a product: its SKU, its option values, its price in the requested
 * currency and how many photos it takes, e.g. {"Sku":"CW-8x10-RECT","MaxImages":1,"Options":[...],
 * "PriceInfo":{...}}. It never changes once read, so the JSON it was read from is its stored form
 * (toJson) and its Parcel form.
 */
public class ProductVariant implements Parcelable {

	private JSONObject json;
	private int productId;
	private String sku;
	private int maxImages;
	private List<Option> options = new ArrayList<Option>();
	private ShipPrice priceInfo;

	public ProductVariant(JSONObject json, int productId) {
		// Kept as given: toJson returns this same object, so changes made to it also reach the
		// Parcel form.
		this.json = json;
		this.productId = productId;
		sku = json.optString("Sku");
		// A variant without MaxImages takes one photo.
		maxImages = json.optInt("MaxImages", 1);
		JSONArray ja = json.optJSONArray("Options");
		for (int i = 0; ja != null && i < ja.length(); i++)
			options.add(new Option(ja.optJSONObject(i)));
		// Without a PriceInfo key the price stays null.
		if (json.has("PriceInfo"))
			priceInfo = new ShipPrice(json.optJSONObject("PriceInfo"));
	}

	/**
	 * Returns the variant with the given SKU, ignoring case, or null.
	 */
	public static ProductVariant findBySku(List<ProductVariant> variants, String sku) {
		for (ProductVariant variant : variants)
			if (variant.sku.equalsIgnoreCase(sku))
				return variant;
		return null;
	}

	public String getSku() {
		return sku;
	}

	public int getMaxImages() {
		return maxImages;
	}

	public List<Option> getOptions() {
		return options;
	}

	public ShipPrice getPriceInfo() {
		return priceInfo;
	}

	public JSONObject toJson() {
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// productId is not part of the variant's JSON, so it is written separately after it.
		out.writeString(json.toString());
		out.writeInt(productId);
	}

	public static final Parcelable.Creator<ProductVariant> CREATOR = new Parcelable.Creator<ProductVariant>() {
		public ProductVariant createFromParcel(Parcel in) {
			try {
				// Java evaluates arguments left to right, so the string is read before the int,
				// matching writeToParcel.
				return new ProductVariant(new JSONObject(in.readString()), in.readInt());
			} catch (JSONException e) {
				// The text was written by writeToParcel from a JSONObject, so it always parses.
				throw new IllegalStateException(e);
			}
		}

		public ProductVariant[] newArray(int size) {
			return new ProductVariant[size];
		}
	};
}
