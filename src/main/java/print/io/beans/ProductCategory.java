package print.io.beans;

import org.json.JSONObject;

/**
 * A catalogue category, e.g. {"Id":2,"Name":"Wall Decor"}. Two categories are equal when their ids
 * are, so a set of them holds each category once.
 */
public class ProductCategory {

	/**
	 * The name plays no part in equality. Two categories with the same id but different names
	 * count as one.
	 */
	private int id;
	private String name;

	public ProductCategory(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public ProductCategory(JSONObject json) {
		// A missing Id gives 0, and a missing Name gives "".
		this(json.optInt("Id"), json.optString("Name"));
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ProductCategory && ((ProductCategory) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
