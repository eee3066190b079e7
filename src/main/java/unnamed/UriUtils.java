package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Tells images on the device from images on a server, and finds the file behind a device URI.
 */
public class UriUtils {

	/**
	 * @return true for URIs of images on the device: content: and file: URIs and plain file
	 *         paths (no scheme); false for server URLs and null.
	 */
	public static boolean isContentUri(String uri) {
		if (uri == null) {
			return false;
		}
		String scheme = Uri.parse(uri).getScheme();
		return scheme == null || "content".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
	}

	/**
	 * @return the file path of a device URI; for a content: URI the media store's file path, or
	 *         null when the provider has none.
	 */
	public static String resolvePath(Context context, Uri uri) {
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read, and an empty cursor gives null. The cursor is closed on
			// every path once the query has returned it.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
