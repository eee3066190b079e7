package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A decoded image as ImageLoader returns it: the bitmap, the sample size it was decoded with and
 * the path or URL it came from. BitmapCache marks the drawables it holds.
 */
public class CacheableBitmapDrawable extends BitmapDrawable {

	private final int sampleSize;
	private final String source;
	/**
	 * Starts false. Only setCached changes it.
	 */
	private boolean cached;

	/**
	 * The sample size and source stay fixed for the drawable's life, even if the bitmap is reused
	 * elsewhere.
	 */
	public CacheableBitmapDrawable(Resources res, Bitmap bitmap, int sampleSize, String source) {
		super(res, bitmap);
		this.sampleSize = sampleSize;
		this.source = source;
	}

	/**
	 * 1 for a full-size decode, 2 for half width and height, and so on.
	 */
	public int getSampleSize() {
		return sampleSize;
	}

	public String getSource() {
		return source;
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}
}
