package print.io.beans.producttemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One build option (layout) of a product variant, from the build info's "Options" list.
 * Expected JSON:
 * {"Name": "4 Photos", "ImageUrl": "http://.../layout.png",
 *  "Spaces": [{"Id": "front", "Layers": [{"Id", "Type": "Image"|"Design", "X1", "Y1", "X2", "Y2",
 *              "ZIndex", "BackgroundImageUrl", "OverlayImageUrl", "IncludedInPrint"}, ...]}, ...]}
 * Each entry of "Spaces" is one page of the product.
 */
public class ProductBuildOption {

	private String name;
	private String imageUrl;
	private List<SpaceResponse> spaceResponses = new ArrayList<SpaceResponse>();

	public ProductBuildOption(JSONObject json) {
		// A missing Name gives "", so findByName never meets a null name.
		name = json.optString("Name");
		imageUrl = json.optString("ImageUrl");
		JSONArray spaces = json.optJSONArray("Spaces");
		// A missing "Spaces" leaves the list empty, never null.
		if (spaces != null) {
			for (int i = 0; i < spaces.length(); i++) {
				spaceResponses.add(new SpaceResponse(spaces.optJSONObject(i)));
			}
		}
	}

	/**
	 * The first option with exactly this name, or null.
	 */
	public static ProductBuildOption findByName(List<ProductBuildOption> options, String name) {
		for (ProductBuildOption option : options) {
			// The match is case-sensitive, and a null name matches nothing. options must not be
			// null.
			if (option.name.equals(name)) {
				return option;
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * The list itself, not a copy: AppUtils.buildCustomizeProduct appends to it.
	 */
	public List<SpaceResponse> getSpaceResponses() {
		return spaceResponses;
	}
}
