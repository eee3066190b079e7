package unnamed;

import print.io.photosource.defaultgenericimpl.items.Photo;

/**
 * An image file of a Dropbox folder: its file and thumbnail URLs (signed when they are opened)
 * and its file name.
 */
public class DropboxImageItem extends Photo {

	/**
	 * Stored as passed in and never checked, so it may be null or empty.
	 */
	private final String fileName;

	public DropboxImageItem(String imageUrl, String thumbnailUrl, String fileName) {
		super(imageUrl, thumbnailUrl);
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
