package backend;

import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.PhotoServicesServer.Reply;
import backend.PhotoServicesServer.Request;

/**
 * Picasa Web Albums' data API as the SDK's Picasa source calls it, for the account of the data
 * file: Google's sign-in (OAuth 2.0, token in the redirect's fragment, for the scope {@link #SCOPE}),
 * the feed of the user's albums and the feed of an album's photos in GData's JSON ("alt=json"),
 * both for "Authorization: OAuth token" only, and the images. A token that is unknown, expired or
 * not for Picasa gets Picasa's plain "Token invalid" answer.
 */
public class PicasaService extends OAuth2Service {

	static final String IMAGE_HOST = "lh3.googleusercontent.com";
	static final String SCOPE = "https://picasaweb.google.com/data/";
	private static final Pattern FEED = Pattern.compile("/data/feed/api/user/default(?:/albumid/([^/]+))?");
	private static final Pattern IMAGE = Pattern.compile("/([^/]+)/(\\d+)/(?:s\\d+/)?[^/]+");

	private final List<Object> albums;

	PicasaService(Map<String, Object> data) {
		super(obj(data.get("Apps")));
		albums = list(data.get("Albums"));
	}

	@Override
	String denied(String redirectUri) {
		return redirectUri + "#error=access_denied";
	}

	@Override
	public Reply answer(Request r) throws IOException {
		if (r.host.equals(IMAGE_HOST)) {
			Matcher m = IMAGE.matcher(r.path);
			List<Object> photos = m.matches() && album(m.group(1)) != null ? list(album(m.group(1)).get("Photos")) : Collections.emptyList();
			int i = photos.isEmpty() ? -1 : Integer.parseInt(m.group(2));
			return i >= 0 && i < photos.size() ? Reply.image(str(photos.get(i))) : Reply.text(404, "Not found");
		}
		if (r.host.equals("accounts.google.com"))
			return r.path.equals("/o/oauth2/auth") ? authorizePage(r, "The app would like to view your Picasa Web Albums.")
					: Reply.text(404, "Not found");
		Matcher m = FEED.matcher(r.path);
		if (!m.matches())
			return Reply.text(404, "Not found");
		String auth = r.authorization == null ? "" : r.authorization.replaceFirst("^OAuth ", "");
		if (!valid(auth, SCOPE))
			return Reply.text(403, "Token invalid - Invalid token: Token not found");
		// Picasa answers the Atom XML feed when alt is absent; this stub serves only alt=json and
		// answers 400 otherwise.
		if (!"json".equals(r.query.get("alt")))
			return Reply.text(400, "Only alt=json is served here");
		List<Object> entries = new ArrayList<Object>();
		if (m.group(1) == null) {
			for (Object a : albums) {
				Map<String, Object> album = obj(a);
				List<Object> photos = list(album.get("Photos"));
				entries.add(map("title", map("$t", album.get("Title")), "gphoto$id", map("$t", album.get("Id")),
						"gphoto$numphotos", map("$t", photos.size()), "media$group",
						map("media$thumbnail", photos.isEmpty() ? Collections.emptyList()
								: Collections.singletonList(map("url", url(album, 0, "s160/"), "width", 160, "height", 160)))));
			}
		} else {
			Map<String, Object> album = album(m.group(1));
			if (album == null)
				return Reply.text(404, "No album found.");
			List<Object> photos = list(album.get("Photos"));
			for (int i = 0; i < photos.size(); i++) {
				String name = str(photos.get(i));
				// A non-image (a video) keeps its own file name; only images are served.
				int[] size = name.endsWith(".png") ? FlickrService.pngSize(name) : new int[] { 640, 480 };
				List<Object> thumbnails = new ArrayList<Object>();
				for (String s : new String[] { "s72/", "s144/", "s288/" })
					thumbnails.add(map("url", url(album, i, s), "width", 0, "height", 0));
				entries.add(map("gphoto$id", map("$t", album.get("Id") + "" + i), "title", map("$t", name),
						"content", map("type", name.endsWith(".png") ? "image/png" : "video/mpeg4", "src", url(album, i, "")),
						"gphoto$width", map("$t", size[0]), "gphoto$height", map("$t", size[1]), "media$group",
						map("media$thumbnail", thumbnails)));
			}
		}
		return Reply.json(200, map("version", "1.0", "encoding", "UTF-8", "feed", map("entry", entries)));
	}

	private Map<String, Object> album(String id) {
		for (Object a : albums)
			if (obj(a).get("Id").equals(id))
				return obj(a);
		return null;
	}

	/** The URL of photo i of the album, at a thumbnail size ("s144/") or in full (""). */
	private static String url(Map<String, Object> album, int i, String size) {
		return "https://" + IMAGE_HOST + "/" + album.get("Id") + "/" + i + "/" + size + str(list(album.get("Photos")).get(i));
	}
}
