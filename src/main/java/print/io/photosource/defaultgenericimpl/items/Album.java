/*
 * Album is a folder item that also holds the service's id for it, a photo count and a cover
 * thumbnail URL. Its view holder starts from the folder holder's view, then adjusts the label and
 * the cover for the album.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.view.View;
import android.widget.ImageView.ScaleType;

import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

import unnamed.ImageLoader;
import unnamed.StringUtils;

/**
 * A folder of a photo service with an id the service knows it by, a photo count and a cover
 * thumbnail.
 */
public class Album extends Folder {

	private String id;
	private int photosCount;
	private String thumbnailUrl;

	public Album() {
	}

	public Album(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public Album(String id, String title, int photosCount) {
		this(id, title);
		this.photosCount = photosCount;
	}

	/**
	 * The constructors chain down to the two-argument one, so id and title are set first, then the
	 * count, then the thumbnail URL.
	 */
	public Album(String id, String title, String thumbnailUrl, int photosCount) {
		this(id, title, photosCount);
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPhotosCount() {
		return photosCount;
	}

	public void setPhotosCount(int photosCount) {
		this.photosCount = photosCount;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	@Override
	public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
		return new AlbumViewHolder(view, adapter);
	}

	/** Shows the cover (the folder icon while there is none) and "title (count)". */
	protected static class AlbumViewHolder extends FolderViewHolder {

		public AlbumViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
			super(view, adapter);
		}

		@Override
		public boolean canUpdate(Item item) {
			// Any Album passes, so a recycled album view is reused for another album and rebuilt
			// for other item types.
			return item instanceof Album;
		}

		@Override
		public void update(Item item) {
			super.update(item);
			Album album = (Album) item;
			// A count of 0, as from the two-argument constructor, keeps the label the folder
			// holder set. A title "Trip" with 12 photos shows "Trip (12)".
			if (album.photosCount > 0) {
				nameLabel.setText(album.title + " (" + album.photosCount + ")");
			}
			// A null or empty URL skips loading. Otherwise the cover is loaded center-cropped at
			// one grid column's width.
			if (StringUtils.isNotEmpty(album.thumbnailUrl)) {
				ImageLoader.displayWithSource(adapter.getPhotoSource(), image.getContext(), album.thumbnailUrl, image,
						ScaleType.CENTER_CROP, 0, null, adapter.getThumbnailSize(), null);
			}
		}
	}
}
