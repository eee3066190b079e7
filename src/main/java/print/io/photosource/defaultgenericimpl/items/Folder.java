package print.io.photosource.defaultgenericimpl.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import print.io.R;
import print.io.imageloader.MyImageView;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

import unnamed.ImageLoader;

/**
 * A cell that opens a level of the source when tapped; the navigator then asks the source for
 * this folder's content.
 */
public class Folder extends Item {

	protected String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		// Same layout as a photo cell; each holder hides the parts its kind does not use.
		return inflater.inflate(R.layout.grid_item_image_upload, parent, false);
	}

	@Override
	public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
		return new FolderViewHolder(view, adapter);
	}

	/** Shows the adapter's folder icon and the title; folders are never picked, so never marked. */
	protected static class FolderViewHolder implements DefaultPhotoSourceAdapter.ItemViewHolder {
		protected final DefaultPhotoSourceAdapter<?> adapter;
		protected final MyImageView image;
		protected final TextView nameLabel;

		public FolderViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
			this.adapter = adapter;
			image = (MyImageView) view.findViewById(R.id.imageview_image);
			nameLabel = (TextView) view.findViewById(R.id.textview_folder_name);
			// INVISIBLE keeps the space these views take, so folder and photo cells lay out alike.
			view.findViewById(R.id.overlay_translucent).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.textview_image_index).setVisibility(View.INVISIBLE);
		}

		@Override
		public boolean canUpdate(Item item) {
			// Also matches subclasses such as Album.
			return item instanceof Folder;
		}

		@Override
		public void update(Item item) {
			// An empty URL stops a load still running for what this recycled view showed before.
			ImageLoader.displayDefault(image.getContext(), null, image, 0, 0, null);
			// Set on every update: an album shown earlier in this view left CENTER_CROP, which
			// would crop the icon.
			image.setScaleType(ImageView.ScaleType.CENTER);
			image.setImageDrawable(adapter.getFolderDrawable());
			nameLabel.setText(((Folder) item).title);
			nameLabel.setVisibility(View.VISIBLE);
		}
	}
}
