package unnamed;

/** Handles the result of an operation whose payload may have to be loaded through a mapper.
 * Meant to be subclassed for every possible response type. */
public abstract class ResultHandler<T> {
	private boolean loaded;
	private boolean cached;
	private int code;
	private String key;
	
	/** 
	 * Called every time {@link #load} is called.
	 * @param loaded Whether the result is loaded.
	 * @param cached Whether the result is from cache.
	 * @param code Result code.
	 * @param payload The response object
	 */
	public abstract void onResult(boolean loaded, boolean cached, int code, T payload);
	
	/**
	 * Must be called before load; until then the result reads as not loaded, not cached, code 0
	 * and a null key.
	 */
	public void setResult(boolean loaded, boolean cached, int code, String key) {
		this.loaded = loaded;
		this.cached = cached;
		this.code = code;
		this.key = key;
	}

	public void load(StringMapper<T> mapper) {
		T payload = null;
		// A payload is fetched only for results that are both loaded and cached; in every other
		// case onResult receives null.
		if (loaded && cached) { // We need to load the result object from cache.
			payload = mapper.apply(key);
			if (payload == null) {
				// A null from the mapper marks the result as not cached, and the flag stays false
				// for later load calls.
				cached = false;
			}
		}
		onResult(loaded, cached, code, payload);
	}
	
	public String getKey() {
		return key;
	}
}
