package unnamed;

/**
 * The cache I/O of one request: its key in {@link ApiResponseCache}, how the response is rebuilt
 * from the stored JSON text, and how long a stored entry stays valid.
 */
public class ResultCache<R> {
	private final ApiResponseCache cache;
	private final String key;
	private final StringMapper<R> factory;
	private final long validity;
	private R result;

	public ResultCache(ApiResponseCache cache, String key, StringMapper<R> factory, long validity) {
		this.cache = cache;
		this.key = key;
		this.factory = factory;
		this.validity = validity;
	}

	/**
	 * Rebuilds the response from a valid entry. False when there is no entry, it has expired, or
	 * its text no longer gives a response.
	 */
	public boolean hasResult() {
		CacheEntry entry = cache.getCached(key);
		if (entry == null || !entry.isValid()) {
			return false;
		}
		// A stored text that no longer builds a bean sets result to null and makes this call
		// false.
		result = factory.apply(entry.getValue());
		return result != null;
	}

	/** The response rebuilt by the last successful {@link #hasResult()}. */
	public R getResult() {
		return result;
	}

	/**
	 * Keeps a response under this request's key.
	 * 
	 * @param json JSON text of the response, as RestClient hands it over in the result key
	 */
	public void store(String json) {
		// Every entry stored under this key gets the validity given to the constructor.
		cache.putCached(key, new CacheEntry(json, validity));
	}
}
