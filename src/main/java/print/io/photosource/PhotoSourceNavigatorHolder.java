package print.io.photosource;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import print.io.piopublic.PhotoData;

/**
 * The screen that hosts a {@link PhotoSourceNavigator}: it keeps the selected photos, the
 * selection limit, the progress dialog and the select all button.
 */
public interface PhotoSourceNavigatorHolder {

	/** What the select all button offers for the listing shown. */
	public static enum SelectionButtonMode {
		/**
		 * NONE is chosen when the current listing holds no photos.
		 */
		SELECT_ALL, DESELECT_ALL, NONE
	}

	/**
	 * DefaultPhotoSourceNavigator pairs each dismiss with one showProgressDialog per page load.
	 */
	public void dismissProgressDialog();

	public void showProgressDialog();

	public FragmentActivity getActivity();

	/** @return a copy of the selected photos, in selection order. */
	public List<PhotoData> getSelectedPhotos();

	/**
	 * Select all checks this before each photo and stops adding once it is true.
	 */
	public boolean isMaxPhotosSelected();

	/** @return the index given to the photo, or -1 when the limit is reached and it was not added. */
	public int onPhotoSelected(PhotoData photoData);

	/**
	 * Photos are identified by image URL, the same key the navigator uses for its selection.
	 */
	public void onPhotoUnselected(String imageUrl);

	/** The navigator's listing changed. */
	public void onPreviewChanged();

	public void setSelectionButtonMode(SelectionButtonMode mode);

	public DialogFragment showInformationDialog(String message);
}
