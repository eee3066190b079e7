package print.io.photosource.defaultgenericimpl;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import print.io.photosource.PhotoSource;

/**
 * Base of the photo sources whose images are plain URLs that need no signing: it opens the
 * download connection directly. Subclasses supply the rest.
 */
public abstract class DefaultPhotoSource implements PhotoSource {

	private static final long serialVersionUID = 1L;

	@Override
	public HttpURLConnection openConnectionForImageDownload(Context context, String url) throws IOException {
		// The cast holds for http and https URLs. A URL with another scheme gives another
		// connection type and throws ClassCastException.
		return (HttpURLConnection) new URL(url).openConnection();
	}
}
