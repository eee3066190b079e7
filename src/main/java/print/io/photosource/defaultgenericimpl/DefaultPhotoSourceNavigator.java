package print.io.photosource.defaultgenericimpl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.PhotoSourceNavigatorHolder.SelectionButtonMode;
import print.io.photosource.defaultgenericimpl.items.BackItem;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Item;
import print.io.piopublic.PhotoData;

import unnamed.AppUtils;

/**
 * Grid navigator of a photo source: shows the folders and photos of one level, opens a folder on
 * tap (with a back cell and the back key to go up), loads the next page when the grid is scrolled
 * to its end, and selects or unselects photos through the holder. Subclasses only fetch a level's
 * content in {@link #onLoadMedia}, which runs off the main thread.
 */
public abstract class DefaultPhotoSourceNavigator<T extends PhotoSource> implements PhotoSourceNavigator<T> {

	/** What one {@link #onLoadMedia} call found. */
	public static class LoadMediaResult {
		private List<? extends Item> items;
		private String message;
		private boolean hasMoreMedia;

		public List<? extends Item> getItems() {
			return items;
		}

		public void setItems(List<? extends Item> items) {
			this.items = items;
		}

		/** Text shown to the user once the load ends, e.g. an error; null for none. */
		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		/** Whether a next page of this level may follow. */
		public boolean hasMoreMedia() {
			return hasMoreMedia;
		}

		public void setHasMoreMedia(boolean hasMoreMedia) {
			this.hasMoreMedia = hasMoreMedia;
		}
	}

	/** Number of items asked for per page. */
	private static final int PAGE_SIZE = 60;

	protected final Activity activity;
	protected final T photoSource;
	protected final PhotoSourceNavigatorHolder navigatorHolder;
	/** Set while the screen shows something else; no more pages are loaded meanwhile. */
	protected volatile boolean isPaused;

	/** The opened folders from the root down; the last one is shown, none means the root. */
	private final LinkedList<Folder> openFolders = new LinkedList<Folder>();
	private final List<Item> items = new ArrayList<Item>();
	private final DefaultPhotoSourceAdapter<T> adapter;
	private List<String> selectedUrls = new ArrayList<String>();
	/**
	 * The index the next load asks for. Only a load that is still current raises it.
	 */
	private int nextPage;
	/**
	 * Set from the last current page. It gates the scroll trigger.
	 */
	private boolean hasMoreMedia;
	/**
	 * True from the start of a page load until its result is taken or the listing is cleared. This
	 * keeps one load at a time per listing.
	 */
	private boolean loading;
	/**
	 * Counts the listings started; a load that ends after the user moved to another level (or
	 * after a reload) finds a newer number and is dropped.
	 */
	private int listing;

	public DefaultPhotoSourceNavigator(T photoSource, PhotoSourceNavigatorHolder navigatorHolder) {
		this.photoSource = photoSource;
		this.navigatorHolder = navigatorHolder;
		this.activity = navigatorHolder.getActivity();
		// The adapter reads the items list directly, so changes show only after
		// notifyDataSetChanged.
		this.adapter = new DefaultPhotoSourceAdapter<T>(activity, photoSource, items);
	}

	/**
	 * Fetches one page of a level. Runs off the main thread and may block.
	 * @param folder the folder to list, or null for the root.
	 * @param pageIndex 0 for the first page.
	 * @param pageSize the number of items asked for.
	 */
	protected abstract LoadMediaResult onLoadMedia(Folder folder, int pageIndex, int pageSize);

	/** The cell that leads back up, first in every folder. */
	protected BackItem createBackItem() {
		return new BackItem();
	}

	@Override
	public void showPreview(ViewGroup previewArea) {
		GridView gridView = (GridView) activity.getLayoutInflater().inflate(R.layout.photo_source_grid, previewArea, false);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(adapter.getItem(position));
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last row in sight asks for the next page.
				if (hasMoreMedia && firstVisibleItem + visibleItemCount >= totalItemCount - gridView.getNumColumns()) {
					// onScroll fires often. loadNextPage ignores calls while a load runs or while
					// paused. With 60 items and 3 columns, the trigger point is 57 visible-through
					// items.
					loadNextPage();
				}
			}
		});
		previewArea.addView(gridView);

		// Read first, so the first cells are drawn with the holder's current selection.
		readSelection();
		startListing();
	}

	/**
	 * Starts over at the root, e.g. after the source lost its authorization; logs in again first
	 * when the source is no longer authorized. Can be called from any thread.
	 */
	protected void reloadNavigator() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Emptying the folder list makes startListing list the root.
				openFolders.clear();
				if (photoSource.isAuthorized(activity)) {
					startListing();
				} else {
					// Empties the grid while the login runs and drops any load still in flight.
					clearListing();
					photoSource.login(activity, new PhotoSource.AuthorizationCompleteCallback() {
						@Override
						public void call(boolean cancelled, final boolean success, String message) {
							// The login callback may come on any thread, so grid state is only
							// changed on the main thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (success) {
										startListing();
									} else if (!isPaused) {
										navigatorHolder.onPreviewChanged();
									}
								}
							});
						}
					});
				}
			}
		});
	}

	/** Empties the grid and drops any load still running for it. */
	private void clearListing() {
		// Any load started before this point finds a different number in onMediaLoaded and is
		// dropped.
		listing++;
		// Cleared so the new listing can load at once, even while a dropped load is still running.
		loading = false;
		hasMoreMedia = false;
		nextPage = 0;
		items.clear();
		adapter.notifyDataSetChanged();
	}

	/** Shows the current level from its first page. */
	private void startListing() {
		clearListing();
		if (!openFolders.isEmpty()) {
			// The back cell goes first, so page items follow it.
			items.add(createBackItem());
		}
		adapter.notifyDataSetChanged();
		loadNextPage();
	}

	private void loadNextPage() {
		if (loading || isPaused) {
			return;
		}
		loading = true;
		// Captured so the result can be matched to the listing it was asked for.
		final int loadListing = listing;
		// At the root this is null, which onLoadMedia takes as the root.
		final Folder folder = openFolders.peekLast();
		final int page = nextPage;

		navigatorHolder.showProgressDialog();
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				LoadMediaResult result = null;
				try {
					// If this throws, result stays null. The page then counts as loaded, with no
					// items and no further pages, and the exception ends the worker thread.
					result = onLoadMedia(folder, page, PAGE_SIZE);
				} finally {
					// Posted even when the load threw, so the progress dialog always goes away.
					final LoadMediaResult loaded = result;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							navigatorHolder.dismissProgressDialog();
							onMediaLoaded(loadListing, loaded);
						}
					});
				}
			}
		});
	}

	private void onMediaLoaded(int loadListing, LoadMediaResult result) {
		// A result for an older listing is dropped, and loading stays as the new listing set it.
		if (loadListing != listing) {
			return;
		}
		loading = false;
		// The page counts as used even when it failed or came back empty.
		nextPage++;
		hasMoreMedia = result != null && result.hasMoreMedia();
		if (result != null && result.getItems() != null) {
			// A null item list adds nothing.
			items.addAll(result.getItems());
		}
		adapter.notifyDataSetChanged();

		// A paused navigator's screen shows another source: leave its views alone.
		if (!isPaused) {
			if (result != null && result.getMessage() != null) {
				navigatorHolder.showInformationDialog(result.getMessage());
			}
			navigatorHolder.onPreviewChanged();
			updateSelectionButton();
		}
	}

	private void onItemClicked(Item item) {
		if (item instanceof BackItem) {
			onNavigateBack();
		} else if (item instanceof Folder) {
			// Pushing the folder before startListing makes it the shown level and gives it a back
			// cell.
			openFolders.add((Folder) item);
			startListing();
		} else if (item instanceof PhotoData) {
			PhotoData photo = (PhotoData) item;
			if (selectedUrls.contains(photo.getImageUrl())) {
				navigatorHolder.onPhotoUnselected(photo.getImageUrl());
			} else {
				// The holder refuses (and says so) once its limit is reached.
				navigatorHolder.onPhotoSelected(photo);
			}
			// Reads the selection back from the holder instead of editing selectedUrls, so a
			// refusal at the limit shows correctly.
			updateSelectedPhotos();
		}
	}

	/** The photos of the current listing. */
	private List<PhotoData> getListedPhotos() {
		List<PhotoData> photos = new ArrayList<PhotoData>();
		for (Item item : items) {
			if (item instanceof PhotoData) {
				photos.add((PhotoData) item);
			}
		}
		return photos;
	}

	private boolean areAllSelected(List<PhotoData> photos) {
		for (PhotoData photo : photos) {
			if (!selectedUrls.contains(photo.getImageUrl())) {
				return false;
			}
		}
		return true;
	}

	private void readSelection() {
		List<String> urls = new ArrayList<String>();
		for (PhotoData photo : navigatorHolder.getSelectedPhotos()) {
			urls.add(photo.getImageUrl());
		}
		selectedUrls = urls;
		adapter.setSelectedUrls(urls);
	}

	/** Offers deselect all when every listed photo is selected, select all otherwise. */
	private void updateSelectionButton() {
		List<PhotoData> photos = getListedPhotos();
		if (photos.isEmpty()) {
			navigatorHolder.setSelectionButtonMode(SelectionButtonMode.NONE);
		} else if (areAllSelected(photos)) {
			navigatorHolder.setSelectionButtonMode(SelectionButtonMode.DESELECT_ALL);
		} else {
			navigatorHolder.setSelectionButtonMode(SelectionButtonMode.SELECT_ALL);
		}
	}

	@Override
	public void pause() {
		isPaused = true;
	}

	@Override
	public void resume() {
		isPaused = false;
	}

	@Override
	public boolean hasPrintableMedia() {
		// A folder that holds only the back cell counts as empty.
		for (Item item : items) {
			if (!(item instanceof BackItem)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onNavigateBack() {
		// At the root, returning false leaves the back press to the holder.
		if (openFolders.isEmpty()) {
			return false;
		}
		openFolders.removeLast();
		startListing();
		return true;
	}

	@Override
	public void updateSelectedPhotos() {
		readSelection();
		updateSelectionButton();
	}

	@Override
	public void selectionButtonOnClick() {
		List<PhotoData> photos = getListedPhotos();
		// An empty listing counts as all selected, so nothing is unselected.
		if (areAllSelected(photos)) {
			for (PhotoData photo : photos) {
				navigatorHolder.onPhotoUnselected(photo.getImageUrl());
			}
		} else {
			// Picks the listed photos in grid order until the holder's limit is reached.
			for (PhotoData photo : photos) {
				// Checked before each add, so this button never takes the selection past the
				// limit.
				if (navigatorHolder.isMaxPhotosSelected()) {
					break;
				}
				// Photos already picked are skipped, so the holder never gets one twice.
				if (!selectedUrls.contains(photo.getImageUrl())) {
					navigatorHolder.onPhotoSelected(photo);
				}
			}
		}
		// The selection and the button are refreshed once, after all the holder calls.
		updateSelectedPhotos();
	}
}
