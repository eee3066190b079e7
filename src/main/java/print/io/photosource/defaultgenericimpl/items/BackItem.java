package print.io.photosource.defaultgenericimpl.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

/**
 * The first cell inside a folder: tapping it goes back up one level. Its layout holds the icon
 * and the label, so there is nothing to fill.
 */
public class BackItem extends Item {

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		// parent only supplies layout params; the view is not attached here.
		return inflater.inflate(R.layout.grid_item_image_upload_back, parent, false);
	}

	@Override
	public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
		return new DefaultPhotoSourceAdapter.ItemViewHolder() {
			@Override
			public boolean canUpdate(Item item) {
				// The back cell is the only kind this holder serves.
				return item instanceof BackItem;
			}

			// Every back cell looks the same, so there is nothing to refresh.
			@Override
			public void update(Item item) {
			}
		};
	}
}
