package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.Constants;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.beans.producttemplate.SpaceResponse;

import unnamed.AppUtils;

/**
 * The product being designed: its pages (spaces) and a blank template space. List products (the
 * sticker book screen's products, and coasters of type 4) start with no pages and get one copy
 * of the template per photo; every other product gets one page per space of its build option.
 */
public class CustomizeProduct implements Parcelable {

	private List<Space> spaces = new ArrayList<Space>();
	private Space spaceTemplate;

	public CustomizeProduct(List<SpaceResponse> spaceResponses, int productId, int coastersType) {
		// An empty list throws here. The template is a Space separate from the first page, so
		// designing that page leaves the template blank.
		spaceTemplate = new Space(spaceResponses.get(0));
		// This rule must match PIOActivity.getProductScreen's sticker-book rule, or list products
		// would start with pages.
		boolean listProduct = AppUtils.isSecondaryOption(productId)
				|| (productId == Constants.ProductIds.COASTERS && coastersType == 4);
		if (!listProduct) {
			for (SpaceResponse spaceResponse : spaceResponses) {
				spaces.add(new Space(spaceResponse));
			}
		}
	}

	public CustomizeProduct(JSONObject json) {
		// Missing "Spaces" gives a product with no pages. Missing "SpaceTemplate" leaves the
		// template null.
		JSONArray jsonSpaces = json.optJSONArray("Spaces");
		if (jsonSpaces != null) {
			for (int i = 0; i < jsonSpaces.length(); i++) {
				spaces.add(new Space(jsonSpaces.optJSONObject(i)));
			}
		}
		JSONObject jsonTemplate = json.optJSONObject("SpaceTemplate");
		if (jsonTemplate != null) {
			spaceTemplate = new Space(jsonTemplate);
		}
	}

	private CustomizeProduct(Parcel in) {
		// Reads in the order writeToParcel writes: the pages, then the template.
		spaces = in.createTypedArrayList(Space.CREATOR);
		spaceTemplate = in.readParcelable(Space.class.getClassLoader());
	}

	public List<Space> getSpaces() {
		return spaces;
	}

	public Space getSpaceTemplate() {
		return spaceTemplate;
	}

	public int getTotalImageLayersCount() {
		int count = 0;
		for (Space space : spaces) {
			count += space.getImageLayersCount();
		}
		return count;
	}

	/**
	 * A product with no pages gives 0.
	 */
	public int getTotalQuantity() {
		int quantity = 0;
		for (Space space : spaces) {
			quantity += space.getQuantity();
		}
		return quantity;
	}

	/**
	 * Drops every bitmap held by the layers' containers, so the product can be stored in the
	 * cart (and parcelled) without image data. Photos, matrices and scales stay.
	 */
	public void stripBitmaps() {
		// Works on a copy, so adding the template never changes the product's page list.
		List<Space> all = new ArrayList<Space>(spaces);
		if (spaceTemplate != null) {
			all.add(spaceTemplate);
		}
		for (Space space : all) {
			for (Layer layer : space.getLayers()) {
				LayerImageContainer container = layer.getContainer();
				if (container != null) {
					container.bitmap = null;
					container.fullBitmap = null;
				}
			}
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// A JSON error is only logged. The returned object may then lack "Spaces" or
		// "SpaceTemplate".
		try {
			JSONArray jsonSpaces = new JSONArray();
			for (Space space : spaces) {
				jsonSpaces.put(space.toJson());
			}
			json.put("Spaces", jsonSpaces);
			if (spaceTemplate != null) {
				json.put("SpaceTemplate", spaceTemplate.toJson());
			}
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
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(spaces);
		dest.writeParcelable(spaceTemplate, 0);
	}

	public static final Creator<CustomizeProduct> CREATOR = new Creator<CustomizeProduct>() {
		@Override
		public CustomizeProduct createFromParcel(Parcel in) {
			return new CustomizeProduct(in);
		}

		@Override
		public CustomizeProduct[] newArray(int size) {
			return new CustomizeProduct[size];
		}
	};
}
