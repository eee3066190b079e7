package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 *<p>
 * Keeps bitmaps in an LRU cache.
 *</p>
 */

public class BitmapCache {
	
	/**
	 * Capacity is one eighth of the max heap, counted in bytes by sizeOf. Keys are URL hash codes,
	 * so URLs with equal hashCode share one entry.
	 */
	private static LruCache<Integer, CacheableBitmapDrawable> cache = 
			new LruCache<Integer, CacheableBitmapDrawable>( 
					(int)(Runtime.getRuntime().maxMemory()/8)) {
		@Override
		protected int sizeOf(Integer key, CacheableBitmapDrawable value) {
			return 10 + bitmapBytes(value); // every entry counts at least 10
		};
		@Override
		protected void entryRemoved(boolean evicted, Integer key,
				CacheableBitmapDrawable oldValue, CacheableBitmapDrawable newValue) {
			super.entryRemoved(evicted, key, oldValue, newValue);
			// The same drawable put again under its key is still held.
			if (oldValue != newValue)
				oldValue.setCached(false); // No longer held by the cache
		};
	};
							
	
	public static CacheableBitmapDrawable get(String url) {
		CacheableBitmapDrawable toReturn = null;
		if(url != null) {
			int key = url.hashCode();
			synchronized(cache) {
				toReturn = cache.get(key);
				if(toReturn == null) {
					// Drop the key when no value is cached
					cache.remove(key);
				}
			}
		}
		return toReturn;
	}
	
	public static void put(String url, CacheableBitmapDrawable value) {
		if(url != null) {
			int key = url.hashCode();
			// This is marked before the put. A replaced, different drawable is unmarked in
			// entryRemoved.
			value.setCached(true); // Held by the cache
			synchronized(cache) {
				cache.put(key, value);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private static int bitmapBytes(CacheableBitmapDrawable value) {
		int toReturn = 0;
		if(value != null) {
			Bitmap b = value.getBitmap();
			if(b != null) {
				// getByteCount needs API level 12; older versions compute row bytes times height.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ) {
					toReturn = b.getByteCount();
				} else {
					toReturn = b.getRowBytes() * b.getHeight();
				}
			}
		}
		return toReturn;
	}

	public static void remove(String url) {
		if(url != null) {
			int key = url.hashCode();
			synchronized(cache) {
				cache.remove(key);
			}
		}
		
	}
	
}
