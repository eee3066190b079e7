/*
 * Caches API responses in a map keyed by method name plus arguments, handing callers ResultCache
 * objects that read and write entries through getCached and putCached. Each lookup checks whether
 * the clear period has elapsed and, if so, starts a thread that drops entries whose isValid is
 * false; invalidate empties the whole map at once. All map access is synchronized on the entries
 * map.
 */
package unnamed;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ShipPriceEstimateResponse;

public class ApiResponseCache {
	private static final Logger LOG = new Logger(ApiResponseCache.class);
	/**
	 * Both durations are in milliseconds and may be overridden through SdkProperties; the defaults
	 * are 300000 and 600000.
	 */
	private final long clearPeriod = SdkProperties.getLong("API_CACHE_CLEAR_PERIOD", MILLISECONDS.convert(5, MINUTES)); // ms
	private final long entryValidity = SdkProperties.getLong("API_DEFAULT_ENTRY_VALIDITY_DURATION", MILLISECONDS.convert(10, MINUTES)); // ms
	private HashMap<String, CacheEntry> entries = new HashMap<String, CacheEntry>();
	private long lastClearTime = System.currentTimeMillis();
	private Runnable cleaner;

	{
		cleaner = new Runnable() { // Cleans the cache of old entries
			public void run() {
				synchronized (entries) {
					LOG.debug("Clearing outdated cache entries.");
					Iterator<Map.Entry<String, CacheEntry>> iterator = entries.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, CacheEntry> e = iterator.next();
						if (!e.getValue().isValid()) {
							iterator.remove();
						}
					}
				}
			}
		};
	}

	/** Creates a key based on the method name and its arguments. */
	private String buildKey(String methodName, Object... args) {
		// With no arguments the key is just the method name, e.g. getAllProducts.
		if (args == null || args.length == 0) {
			return methodName;
		}
		StringBuilder key = new StringBuilder(100);
		key.append(methodName);
		for (Object arg : args) {
			// Each argument follows the delimiter, so getProductVariants(42) gives the key
			// getProductVariants:)(:42, and a null argument becomes the text null.
			key.append(":)(:"); // Delimiter
			key.append(arg == null ? "null" : arg.toString());
		}
		return key.toString();
	}

	private void clearIfDue() {
		// This only schedules a sweep; getCached still returns an expired entry until the cleaner
		// thread has removed it.
		if (System.currentTimeMillis() > lastClearTime + clearPeriod) {
			// Set before the thread starts so that later lookups in the same period skip the
			// sweep.
			lastClearTime = System.currentTimeMillis();
			AppUtils.startThread(cleaner);
		}
	}

	public ResultCache<ProductVariantsResponse> getProductVariants(int prodId) {
		// The product id is part of the key, so each product's variants are cached separately.
		return new ResultCache<ProductVariantsResponse>(this, buildKey("getProductVariants", prodId), new RequestFactory.ProductVariantsRequest(prodId), entryValidity);
	}

	/**
	 * Retrieves an existing entry from the cache, if any.
	 * 
	 * @param key Entry key
	 * @return A cached entry, or null.
	 */
	protected CacheEntry getCached(String key) {
		clearIfDue();
		synchronized (entries) {
			return entries.get(key);
		}
	}

	/** Causes the cache to be completely emptied. */
	public void invalidate() {
		synchronized (entries) {
			LOG.debug("Cache invalidated.");
			entries.clear();
			// Since the map is already empty, resetting the timestamp pushes the next automatic
			// sweep a full clear period away.
			lastClearTime = System.currentTimeMillis();
		}
	}

	/**
	 * Inserts a new entry, overwriting the existing entry with that key, if any.
	 * 
	 * @param key Entry key
	 * @param cacheEntry Entry to cache
	 */
	protected void putCached(String key, CacheEntry cacheEntry) {
		synchronized (entries) {
			entries.put(key, cacheEntry);
		}
	}

	public ResultCache<ProductsResponse> getAllProducts() {
		return new ResultCache<ProductsResponse>(this, buildKey("getAllProducts"), RequestFactory.ALL_PRODUCTS, entryValidity);
	}

	public ResultCache<ShipPriceEstimateResponse> getShipPriceEstimate(int parentProductId) {
		// Only the parent product id goes into the key; the request is the shared
		// SHIP_PRICE_ESTIMATE constant.
		return new ResultCache<ShipPriceEstimateResponse>(this, buildKey("getShipPriceEstimate", parentProductId), RequestFactory.SHIP_PRICE_ESTIMATE, entryValidity);
	}

	public ResultCache<ProductBuildInfoResponse> getProductBuildInfo(String productSku) {
		return new ResultCache<ProductBuildInfoResponse>(this, buildKey("getProductBuildInfo", productSku), RequestFactory.PRODUCT_BUILD_INFO, entryValidity);
	}

	public ResultCache<CountriesResponse> getAllCountries() {
		return new ResultCache<CountriesResponse>(this, buildKey("getAllCountries"), RequestFactory.ALL_COUNTRIES, entryValidity);
	}

	public ResultCache<CurrenciesResponse> getAllCurrencies() {
		return new ResultCache<CurrenciesResponse>(this, buildKey("getAllCurrencies"), RequestFactory.ALL_CURRENCIES, entryValidity);
	}
}
