package unnamed;

/**
 * Result of ImageLoader.loadAsync / loadAsyncThread, delivered on the loading thread.
 */
public interface ImageLoadCallback {

	/**
	 * image is null when nothing could be loaded; sampleSize is then -1.
	 */
	void onLoaded(CacheableBitmapDrawable image, int sampleSize);
}
