package print.io.photosource.defaultgenericimpl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.items.Item;
import print.io.piopublic.PhotoData;

import unnamed.AppUtils;

/**
 * Grid adapter of a {@link DefaultPhotoSourceNavigator}: each item makes its own view and holder,
 * and the holders read the selection, the folder icon and the source from here.
 */
public class DefaultPhotoSourceAdapter<T extends PhotoSource> extends BaseAdapter {

	/** Fills an item's view; kept as the view's tag so the view can be reused for a like item. */
	public static interface ItemViewHolder {
		public boolean canUpdate(Item item);

		public void update(Item item);
	}

	/** The grid shows this many columns (see photo_source_grid). */
	private static final int COLUMNS = 3;

	private final LayoutInflater inflater;
	private final T photoSource;
	/**
	 * This is the navigator's own list, not a copy. Every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private final List<Item> items;
	private final Drawable folderDrawable;
	private final int thumbnailSize;
	/**
	 * Replaced whole by setSelectedUrls and never changed in place here.
	 */
	private List<String> selectedUrls = new ArrayList<String>();

	/**
	 * @param items the navigator's listing, read as it is when the grid draws.
	 */
	public DefaultPhotoSourceAdapter(Context context, T photoSource, List<Item> items) {
		this.inflater = LayoutInflater.from(context);
		this.photoSource = photoSource;
		this.items = items;
		this.folderDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_gallery);
		// On a 1080-pixel-wide screen this gives 360-pixel thumbnails. Integer division drops any
		// remainder.
		this.thumbnailSize = AppUtils.getScreenWidth(context) / COLUMNS;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a different item after the listing changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = items.get(position);
		// A recycled view is reused only when its holder accepts this item. Otherwise a new view
		// and holder are made and the old view is dropped.
		ItemViewHolder holder = convertView != null ? (ItemViewHolder) convertView.getTag() : null;
		if (holder == null || !holder.canUpdate(item)) {
			convertView = item.createView(inflater, parent);
			holder = item.createViewHolder(convertView, this);
			convertView.setTag(holder);
		}
		holder.update(item);
		return convertView;
	}

	public Drawable getFolderDrawable() {
		return folderDrawable;
	}

	public T getPhotoSource() {
		return photoSource;
	}

	/** Size in pixels thumbnails are loaded at: one column of the grid. */
	public int getThumbnailSize() {
		return thumbnailSize;
	}

	/** @return the photo's position in the selection, or -1 when it is not selected. */
	public int getSelectedIndex(PhotoData photo) {
		// Matched by image URL, so two items with the same URL share one selection state.
		return selectedUrls.indexOf(photo.getImageUrl());
	}

	/** Image URLs of the selected photos, in selection order. */
	void setSelectedUrls(List<String> selectedUrls) {
		this.selectedUrls = selectedUrls;
		// Redraws the grid so each cell picks up its new selection index.
		notifyDataSetChanged();
	}
}
