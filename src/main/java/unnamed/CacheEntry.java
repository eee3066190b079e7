package unnamed;

/**
 * One value kept by {@link ApiResponseCache}: the JSON text of a response and the moment it stops
 * being valid.
 */
public class CacheEntry {
	private final String value;
	private final long expiresAt;

	/**
	 * @param value JSON text of the response
	 * @param validity How long the entry stays valid, in milliseconds
	 */
	public CacheEntry(String value, long validity) {
		this.value = value;
		// Fixed at creation. A validity of 0 or less makes the entry invalid at once.
		this.expiresAt = System.currentTimeMillis() + validity;
	}

	public boolean isValid() {
		// The expiry moment itself already counts as expired.
		return System.currentTimeMillis() < expiresAt;
	}

	public String getValue() {
		return value;
	}
}
