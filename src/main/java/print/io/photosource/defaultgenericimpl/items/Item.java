package print.io.photosource.defaultgenericimpl.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

/**
 * One cell of a photo source's grid: a folder, a photo or the back cell. Each kind makes its own
 * view and the holder that fills it.
 */
public abstract class Item {

	/**
	 * The kinds shown here inflate without attaching the view to parent.
	 */
	public abstract View createView(LayoutInflater inflater, ViewGroup parent);

	/**
	 * The holder keeps the adapter to reach the source, the thumbnail size, the folder icon and
	 * the selection.
	 */
	public abstract DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter);
}
