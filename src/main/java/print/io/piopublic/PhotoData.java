package print.io.piopublic;

/**
 * A photo offered by a photo source: its full size image, its thumbnail and its size in pixels
 * (0 when the source does not tell).
 */
public interface PhotoData {

	public String getImageUrl();

	public String getThumbnailUrl();

	/**
	 * Check both for 0 before using them, for example to divide for an aspect ratio.
	 */
	public int getWidth();

	public int getHeight();
}
