package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.productvariants.ShipPrice;

/**
 * A catalogue product as the backend lists it, with its prices already in the requested currency.
 * It never changes once read, so the JSON it was read from is its stored form (toJson) and its
 * Parcel form.
 */
public class Product implements Parcelable {

	/**
	 * This is the same object toJson returns, not a copy, so a caller's change to it reaches later
	 * parcels but not the fields parsed below.
	 */
	private JSONObject json;
	private int id;
	private String name;
	private boolean featured;
	private boolean comingSoon;
	private List<ProductCategory> categories = new ArrayList<ProductCategory>();
	private ShipPrice priceInfo;
	private ShipPrice retailPrice;
	private List<ProductImage> productImage = new ArrayList<ProductImage>();
	private List<ProductInfo> info = new ArrayList<ProductInfo>();

	public Product(JSONObject json) {
		this.json = json;
		// A missing Id gives 0, and a missing Name gives "".
		id = json.optInt("Id");
		name = json.optString("Name");
		featured = json.optBoolean("IsFeatured");
		comingSoon = json.optBoolean("IsComingSoon");
		JSONArray ja = json.optJSONArray("Categories");
		// With the null check in the condition, a missing array leaves the list empty, never null.
		for (int i = 0; ja != null && i < ja.length(); i++)
			categories.add(new ProductCategory(ja.optJSONObject(i)));
		// PriceInfo stays null when the key is absent.
		if (json.has("PriceInfo"))
			priceInfo = new ShipPrice(json.optJSONObject("PriceInfo"));
		// Only products sold below a retail price have one; the details screen hides it otherwise.
		if (json.has("RetailPrice"))
			retailPrice = new ShipPrice(json.optJSONObject("RetailPrice"));
		ja = json.optJSONArray("ProductImages");
		for (int i = 0; ja != null && i < ja.length(); i++)
			productImage.add(new ProductImage(ja.optJSONObject(i)));
		ja = json.optJSONArray("Info");
		for (int i = 0; ja != null && i < ja.length(); i++)
			info.add(new ProductInfo(ja.optJSONObject(i)));
	}

	/**
	 * Returns the first product with the given id, or null when the list has none.
	 */
	public static Product findById(List<Product> products, int id) {
		// A null list gives null, just as a list without the id does.
		if (products != null)
			for (Product product : products)
				if (product.id == id)
					return product;
		return null;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isFeatured() {
		return featured;
	}

	public boolean isComingSoon() {
		return comingSoon;
	}

	public List<ProductCategory> getCategories() {
		return categories;
	}

	/** The lowest price of the product's variants ("starting at"). */
	public ShipPrice getPriceInfo() {
		return priceInfo;
	}

	/** Null when the product has no retail price. */
	public ShipPrice getRetailPrice() {
		return retailPrice;
	}

	public List<ProductImage> getProductImage() {
		return productImage;
	}

	public List<ProductInfo> getInfo() {
		return info;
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
		// Only the JSON text is parcelled. The receiver parses it again, so every field is derived
		// anew from it.
		out.writeString(json.toString());
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		public Product createFromParcel(Parcel in) {
			try {
				return new Product(new JSONObject(in.readString()));
			} catch (JSONException e) {
				// The text was written by writeToParcel from a JSONObject, so it always parses.
				throw new IllegalStateException(e);
			}
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
