/*
 * Holds one cart line: a product with its variant and customization, a quantity, a unit price, a
 * chosen color and material, and the photos picked for it. The same fields travel two ways. toJson
 * and the JSONObject constructor give a text form that ShoppingCart stores. writeToParcel and the
 * private Parcel constructor, reached through CREATOR, pass the item between Android components.
 * Getters return the stored references, so callers share the nested objects and lists with the
 * item.
 */
package print.io.beans.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CaseStyle;
import print.io.beans.CustomizeProduct;
import print.io.beans.Product;
import print.io.beans.productvariants.ProductVariant;

import unnamed.AppUtils;

public class CartItem implements Parcelable {

	private int productId;
	private String productName;
	private String productImage;
	private int quantity;
	/**
	 * Unit price; -1 is the one value isPriceValid rejects.
	 */
	private double price;
	private CustomizeProduct customizeProduct;
	private Product product;
	private ProductVariant productVariant;
	/**
	 * -2 is the value for no given color: it is the initial value here and the JSON fallback when
	 * the key is missing.
	 */
	private int selectedColor = -2;
	private CaseStyle selectedMaterialType;

	/**
	 * Photo lists may be null. toJson then writes no key, and the JSON constructor leaves the list
	 * null, so null and empty stay distinct in both the JSON and the Parcel form.
	 */
	private ArrayList<String> selectedPhotosNames;

	private ArrayList<String> selectedPhotosJson;

	/**
	 * The JSON constructor sets -1 when the key is absent.
	 */
	private int productType;

	public CartItem(int productId, String productName, String productImage, int quantity, double price, CustomizeProduct customizeProduct, Product product,
			ProductVariant productVariant, int selectedColor, CaseStyle selectedMaterialType, int productType) {
		this.productId = productId;
		this.productName = productName;
		this.productImage = productImage;
		this.quantity = quantity;
		this.price = price;
		this.customizeProduct = customizeProduct;
		this.product = product;
		this.productVariant = productVariant;
		this.selectedColor = selectedColor;
		this.selectedMaterialType = selectedMaterialType;

		this.productType = productType;
	}

	/**
	 * Reads the keys toJson writes. Any JSONException is caught and printed, so parsing stops at
	 * the first failing key and every later field keeps its default. For example, a missing
	 * quantity leaves price 0.0, the nested objects null, selectedColor -2 and productType 0.
	 * ShoppingCart drops items left with null nested objects.
	 */
	public CartItem(JSONObject json) {
		try {
			this.productId = json.getInt("productId");
			// toJson leaves out a null name or image, so either may be missing here.
			this.productName = json.optString("productName", null);
			this.productImage = json.optString("productImage", null);
			this.quantity = json.getInt("quantity");
			this.price = json.getDouble("price");
			// getJSONObject throws when the key is missing, which ends parsing here and leaves the
			// nested objects null.
			this.customizeProduct = new CustomizeProduct(json.getJSONObject("customizeProduct"));
			this.product = new Product(json.getJSONObject("product"));
			// The variant is built with the product id read above, so productId must be parsed
			// first.
			this.productVariant = new ProductVariant(json.getJSONObject("productVariant"), this.productId);
			this.selectedColor = json.optInt("selectedColor", -2);
			this.selectedMaterialType = CaseStyle.fromName(json.optString("selectedMaterialType"));

			// Populate selectedPhotosNames field
			JSONArray photosStringsArray = json.optJSONArray("selectedPhotosNames");
			if (photosStringsArray != null) {
				this.selectedPhotosNames = new ArrayList<String>();
				int arrayLength = photosStringsArray.length();
				for (int i = 0; i < arrayLength; i++) {
					String photoString = photosStringsArray.getString(i);
					// Empty strings are skipped, so a list read back can be shorter than the
					// array: ["a", "", "b"] gives a list of two.
					if (photoString.length() != 0)
						this.selectedPhotosNames.add(photoString);
				}
			}

			// Populate selectedPhotosJson field
			photosStringsArray = json.optJSONArray("selectedPhotosJson");
			if (photosStringsArray != null) {
				this.selectedPhotosJson = new ArrayList<String>();
				int arrayLength = photosStringsArray.length();
				for (int i = 0; i < arrayLength; i++) {
					String photoString = photosStringsArray.getString(i);
					if (photoString.length() != 0)
						this.selectedPhotosJson.add(photoString);
				}
			}

			this.productType = json.optInt("productType", -1);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
	 * place without the other shifts every later read.
	 */
	private CartItem(Parcel p) {
		this.productId = p.readInt();
		this.productName = p.readString();
		this.productImage = p.readString();
		this.quantity = p.readInt();
		this.price = p.readDouble();
		this.customizeProduct = p.readParcelable(CustomizeProduct.class.getClassLoader());
		this.product = p.readParcelable(Product.class.getClassLoader());
		this.productVariant = p.readParcelable(ProductVariant.class.getClassLoader());
		this.selectedColor = p.readInt();
		// A null style was written as a null string and is handed to CaseStyle.fromName as such.
		this.selectedMaterialType = CaseStyle.fromName(p.readString());

		// createStringArrayList returns null for a list written as null, so null lists survive the
		// round trip.
		this.selectedPhotosNames = p.createStringArrayList();
		this.selectedPhotosJson = p.createStringArrayList();

		this.productType = p.readInt();
	}

	public static Parcelable.Creator<CartItem> getCreator() {
		return CREATOR;
	}

	public static final Parcelable.Creator<CartItem> CREATOR = new Parcelable.Creator<CartItem>() {
		public CartItem createFromParcel(Parcel in) {
			return new CartItem(in);
		}

		public CartItem[] newArray(int size) {
			return new CartItem[size];
		}
	};

	@Override
	public Object clone() {
		// The result is an Object and must be cast back to CartItem by the caller.
		return AppUtils.deepCopyParcelable(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public CustomizeProduct getCustomizeProduct() {
		return customizeProduct;
	}

	public double getPrice() {
		return price;
	}

	public Product getProduct() {
		return product;
	}

	public int getProductId() {
		return productId;
	}

	public String getProductImage() {
		return productImage;
	}

	public String getProductName() {
		return productName;
	}

	public int getProductType() {
		return productType;
	}

	public ProductVariant getProductVariant() {
		return productVariant;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * @return the selectedColor
	 */
	public int getSelectedColor() {
		return selectedColor;
	}

	public CaseStyle getSelectedMaterialType() {
		return selectedMaterialType;
	}

	public ArrayList<String> getSelectedPhotosJson() {
		return selectedPhotosJson;
	}

	/**
	 * @return the selectedPhotosNames
	 */
	public ArrayList<String> getSelectedPhotosNames() {
		return selectedPhotosNames;
	}

	public void incrementQuantity() {
		quantity++;
	}

	public boolean isPriceValid() {
		// Compares exactly with -1d; any other value, including 0 or other negatives, counts as
		// valid.
		return price != -1d;
	}

	public void setCustomizeProduct(CustomizeProduct customizeProduct) {
		this.customizeProduct = customizeProduct;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setProductVariant(ProductVariant productVariant) {
		this.productVariant = productVariant;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * @param selectedColor
	 *            the selectedColor to set
	 */
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public void setSelectedMaterialType(CaseStyle selectedMaterialType) {
		this.selectedMaterialType = selectedMaterialType;
	}

	public void setSelectedPhotosJson(ArrayList<String> selectedPhotosJson) {
		this.selectedPhotosJson = selectedPhotosJson;
	}

	/**
	 * @param selectedPhotosNames
	 *            the selectedPhotosNames to set
	 */
	public void setSelectedPhotosNames(ArrayList<String> selectedPhotosNames) {
		this.selectedPhotosNames = selectedPhotosNames;
	}

	/**
	 * customizeProduct, product and productVariant are dereferenced, so all three must be set
	 * before calling. putOpt skips null values, so a null name, image, material type or photo list
	 * produces no key at all.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("productId", productId);
			json.putOpt("productName", productName);
			json.putOpt("productImage", productImage);
			json.putOpt("quantity", quantity);
			json.putOpt("price", price);
			json.putOpt("customizeProduct", customizeProduct.toJson());
			json.putOpt("product", product.toJson());
			json.putOpt("productVariant", productVariant.toJson());
			json.putOpt("selectedColor", selectedColor);
			// Stores the style by name, the form the JSON constructor passes to
			// CaseStyle.fromName.
			json.putOpt("selectedMaterialType", selectedMaterialType != null ? selectedMaterialType.getName() : null);

			// Convert selectedPhotosNames field to json
			if (selectedPhotosNames != null) {
				JSONArray jsonPhotosNamesArray = new JSONArray();
				for (String photoName : selectedPhotosNames)
					jsonPhotosNamesArray.put(photoName);
				json.putOpt("selectedPhotosNames", jsonPhotosNamesArray);
			}

			// Convert selectedPhotosJson field to json
			if (selectedPhotosJson != null) {
				JSONArray jsonPhotosJsonArray = new JSONArray();
				for (String photoJson : selectedPhotosJson)
					jsonPhotosJsonArray.put(photoJson);
				json.putOpt("selectedPhotosJson", jsonPhotosJsonArray);
			}
			json.putOpt("productType", productType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(productId);
		out.writeString(productName);
		out.writeString(productImage);
		out.writeInt(quantity);
		out.writeDouble(price);
		out.writeParcelable(customizeProduct, 0);
		out.writeParcelable(product, 0);
		out.writeParcelable(productVariant, 0);
		out.writeInt(selectedColor);
		out.writeString(selectedMaterialType != null ? selectedMaterialType.getName() : null);
		out.writeStringList(selectedPhotosNames);
		out.writeStringList(selectedPhotosJson);
		out.writeInt(productType);
	}

}
