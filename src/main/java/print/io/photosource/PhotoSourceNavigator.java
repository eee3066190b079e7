package print.io.photosource;

import android.view.ViewGroup;

/**
 * Browses one photo source inside the photo selection screen: shows its folders and photos in
 * a preview area and reports picked photos to its {@link PhotoSourceNavigatorHolder}.
 */
public interface PhotoSourceNavigator<T extends PhotoSource> {

	/** Stops loading more media, e.g. while another source is shown or a login runs. */
	public void pause();

	/**
	 * Undoes pause without loading anything. A skipped page loads on the next scroll to the end or
	 * on the next listing.
	 */
	public void resume();

	/** @return true when the current listing holds something the user can open or pick. */
	public boolean hasPrintableMedia();

	/** Shows the navigator's content in the given area and starts loading the source's root. */
	public void showPreview(ViewGroup previewArea);

	/** @return true when the back press was used, e.g. to leave a folder. */
	public boolean onNavigateBack();

	/** Reads the holder's selection again, e.g. after the screen cleared it. */
	public void updateSelectedPhotos();

	/** Runs the holder's select all / deselect all button for the current listing. */
	public void selectionButtonOnClick();
}
