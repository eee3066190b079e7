package print.io.beans;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One section of a product's description: "Text" sections hold paragraphs, "List" sections hold
 * rows shown under their key, e.g. {"Key":"Sizes","ContentType":"List","Content":["8x10","11x14"]}.
 */
public class ProductInfo {

	private String key;
	private String contentType;
	private String[] content;

	public ProductInfo(JSONObject json) {
		// A missing key stays null, which the details screen reads as "no key".
		key = json.optString("Key", null);
		// Unlike the key, a missing ContentType gives "".
		contentType = json.optString("ContentType");
		JSONArray ja = json.optJSONArray("Content");
		// A missing "Content" gives an empty array, never null.
		content = new String[ja != null ? ja.length() : 0];
		for (int i = 0; i < content.length; i++)
			content[i] = ja.optString(i);
	}

	public String getKey() {
		return key;
	}

	public String getContentType() {
		return contentType;
	}

	public String[] getContent() {
		return content;
	}
}
