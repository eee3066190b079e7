package unnamed;

import java.util.ArrayList;
import java.util.List;

import print.io.PIO;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.preselected.PreselectedPhotoSource;

/**
 * Shows the photos the host app passed in PIOConfig's image URIs, one flat level, in their order.
 */
public class PreselectedPhotoSourceNavigator extends DefaultPhotoSourceNavigator<PreselectedPhotoSource> {

	public PreselectedPhotoSourceNavigator(PreselectedPhotoSource photoSource, PhotoSourceNavigatorHolder navigatorHolder) {
		super(photoSource, navigatorHolder);
	}

	@Override
	protected LoadMediaResult onLoadMedia(Folder folder, int pageIndex, int pageSize) {
		// Empty URIs are skipped, as the selection screen does when it preselects them.
		List<Photo> photos = new ArrayList<Photo>();
		// Rebuilt from the config for each page, so a changed URI list shows up on the next page.
		List<String> uris = PIO.getConfig().getImageUris();
		if (uris != null) {
			for (String url : uris) {
				if (StringUtils.isNotEmpty(url)) {
					photos.add(new Photo(url, url));
				}
			}
		}

		// Both ends are clamped, so a page past the end is empty rather than an error: with 25
		// photos, pageIndex 3 and pageSize 10 give from 25 and to 25.
		int from = Math.min(pageIndex * pageSize, photos.size());
		int to = Math.min(from + pageSize, photos.size());
		LoadMediaResult result = new LoadMediaResult();
		// Copied, because subList is only a view of the local list.
		result.setItems(new ArrayList<Photo>(photos.subList(from, to)));
		// More pages exist only while this page ends before the last photo.
		result.setHasMoreMedia(to < photos.size());
		return result;
	}
}
