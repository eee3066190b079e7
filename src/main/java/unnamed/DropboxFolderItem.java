package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import print.io.R;
import print.io.imageloader.MyImageView;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Item;

/** A {@link Item} that represents a Dropbox folder. */
public class DropboxFolderItem extends Folder {
	/**
	 * The folder's path; the displayed name is stored separately in title.
	 */
	private String folderPath;
	/** @param path The path of the folder. */
	public DropboxFolderItem(String name, String path) {
		title = name;
		folderPath = path;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public View createView(LayoutInflater inflater, ViewGroup parent) {
		// Inflated without attaching; the parent only supplies layout parameters.
		return inflater.inflate(R.layout.grid_item_image_upload_dropbox, parent, false);
	}

	public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
		return new FolderViewHolder(view, adapter);
	}

	class FolderViewHolder implements DefaultPhotoSourceAdapter.ItemViewHolder {
		private TextView nameLabel;
		private Drawable folderDrawable;
		private MyImageView image;
		/** Grayout overlay */
		private View overlay;
		/** Used for displaying the selection index. */
		private TextView indexLabel;

		public FolderViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
			// The folder drawable is read from the adapter once and reused on every update.
			folderDrawable = adapter.getFolderDrawable();
			image = (MyImageView) view.findViewById(R.id.imageview_image);
			nameLabel = (TextView) view.findViewById(R.id.textview_dropbox_folder_name);
			overlay = view.findViewById(R.id.overlay_translucent);
			indexLabel = (TextView) view.findViewById(R.id.textview_image_index);
		}

		/** Returns true if the provided item can be used to update this view. */
		public boolean canUpdate(Item item) {
			return item instanceof DropboxFolderItem;
		}

		/**
		 * Updates the view with data represented by the specified item.
		 * The item must be one for which {@link #canUpdate(Item)} returns true.
		 * @param item A valid {@link Item} instance.
		 */
		public void update(Item item) {
			// Any item for which canUpdate returns false causes a ClassCastException here.
			DropboxFolderItem dropboxFolder = (DropboxFolderItem) item;
			// CENTER shows the folder icon at its own size instead of scaling it.
			image.setScaleType(ImageView.ScaleType.CENTER);
			image.setImageDrawable(folderDrawable);
			nameLabel.setText(dropboxFolder.title);
			// Folders are never greyed out or numbered. INVISIBLE hides these views but keeps
			// their layout space.
			overlay.setVisibility(View.INVISIBLE);
			indexLabel.setVisibility(View.INVISIBLE);
		}

	}
}
