package unnamed;

import print.io.photosource.defaultgenericimpl.items.Album;

/** A Photobucket album; the media requests name it by its id. */
public class PhotobucketAlbum extends Album {

	public PhotobucketAlbum(String id, String title, String thumbnailUrl, int photosCount) {
		// The id is passed on unchanged; the media requests name the album by it.
		super(id, title, thumbnailUrl, photosCount);
	}
}
