/*
 * Holds one photo's full image URL, thumbnail URL and pixel size, and draws it as a grid cell.
 * createView inflates the same cell layout that Folder uses, and createViewHolder wires a
 * PhotoViewHolder to that view once. The adapter then calls update on each bind, reusing the
 * holder for any Photo that canUpdate accepts. update loads the thumbnail through the adapter's
 * photo source at the adapter's thumbnail size, then asks the adapter for the photo's selection
 * index to decide on the overlay and number.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import print.io.R;
import print.io.imageloader.MyImageView;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.piopublic.PhotoData;

import unnamed.ImageLoader;
import unnamed.StringUtils;

/**
 * A photo cell: tapping it selects or unselects the photo. Width and height are 0 when the
 * source does not tell them.
 */
public class Photo extends Item implements PhotoData {

	private String imageUrl;
	private String thumbnailUrl;
	private int width;
	private int height;

	public Photo() {
	}

	/**
	 * Width and height stay 0 here, the value for a size the source does not tell.
	 */
	public Photo(String imageUrl, String thumbnailUrl) {
		this.imageUrl = imageUrl;
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * Chains to the two URL constructor, so only the size is set in this one.
	 */
	public Photo(String imageUrl, String thumbnailUrl, int width, int height) {
		this(imageUrl, thumbnailUrl);
		this.width = width;
		this.height = height;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	@Override
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.grid_item_image_upload, parent, false);
	}

	@Override
	public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
		return new PhotoViewHolder(view, adapter);
	}

	/** Shows the thumbnail; a selected photo is greyed out and shows its selection number. */
	protected static class PhotoViewHolder implements DefaultPhotoSourceAdapter.ItemViewHolder {
		private final DefaultPhotoSourceAdapter<?> adapter;
		private final MyImageView image;
		private final View overlay;
		private final TextView indexLabel;

		public PhotoViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
			this.adapter = adapter;
			image = (MyImageView) view.findViewById(R.id.imageview_image);
			image.setLoadingView((ProgressBar) view.findViewById(R.id.progress));
			overlay = view.findViewById(R.id.overlay_translucent);
			indexLabel = (TextView) view.findViewById(R.id.textview_image_index);
			// The layout is shared with folder cells, so the folder name label is hidden once
			// here; update never shows it again.
			view.findViewById(R.id.textview_folder_name).setVisibility(View.GONE);
		}

		@Override
		public boolean canUpdate(Item item) {
			return item instanceof Photo;
		}

		@Override
		public void update(Item item) {
			Photo photo = (Photo) item;
			// Sources without thumbnails get the full image, scaled down by the loader.
			String url = StringUtils.isEmpty(photo.thumbnailUrl) ? photo.imageUrl : photo.thumbnailUrl;
			ImageLoader.displayWithSource(adapter.getPhotoSource(), image.getContext(), url, image, ScaleType.CENTER_CROP, 0,
					null, adapter.getThumbnailSize(), null);

			// A negative index means the photo is not selected.
			int index = adapter.getSelectedIndex(photo);
			if (index >= 0) {
				// Numbers start at 1 for the first photo picked.
				indexLabel.setText(String.valueOf(index + 1));
				overlay.setVisibility(View.VISIBLE);
				indexLabel.setVisibility(View.VISIBLE);
			} else {
				// Both labels are reset because a recycled view may still show the overlay and
				// number of a selected photo it held before.
				overlay.setVisibility(View.INVISIBLE);
				indexLabel.setVisibility(View.INVISIBLE);
			}
		}
	}
}
