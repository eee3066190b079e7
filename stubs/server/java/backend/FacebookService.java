package backend;

import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.PhotoServicesServer.Reply;
import backend.PhotoServicesServer.Request;

/**
 * Facebook as the SDK calls it, for the account of the data file: the login dialog that the
 * Facebook SDK's web login opens (OAuth 2.0, redirect to "fbconnect://success" with the token and
 * the granted permissions in the fragment), the Graph API's "me/albums" (for the user_photos
 * permission) and "{album-id}/photos" with "limit" and "offset" and a "paging.next" link while more
 * follow, and the images. An unknown or expired token gets Graph's OAuthException (code 190).
 */
public class FacebookService extends OAuth2Service {

	static final String IMAGE_HOST = "scontent.xx.fbcdn.net";
	private static final String GRAPH = "https://graph.facebook.com";
	private static final Pattern EDGE = Pattern.compile("/(me/albums|(\\d+)/photos)");
	private static final Pattern IMAGE = Pattern.compile("/(\\d+)/(\\d+)(_s)?\\.png");

	private final List<Object> albums;

	FacebookService(Map<String, Object> data) {
		// The SDK's web login sends no app id: any app may sign in.
		super(null);
		albums = list(data.get("Albums"));
	}

	@Override
	String denied(String redirectUri) {
		return redirectUri + "?error=access_denied&error_code=200&error_description=Permissions+error&error_reason=user_denied#_=_";
	}

	@Override
	public Reply answer(Request r) throws IOException {
		if (r.host.equals(IMAGE_HOST)) {
			Matcher m = IMAGE.matcher(r.path);
			List<Object> photos = m.matches() && album(m.group(1)) != null ? list(album(m.group(1)).get("Photos")) : new ArrayList<Object>();
			int i = photos.isEmpty() ? -1 : Integer.parseInt(m.group(2));
			return i >= 0 && i < photos.size() ? Reply.image(str(photos.get(i))) : Reply.text(404, "Not found");
		}
		if (r.host.equals("m.facebook.com"))
			return r.path.equals("/dialog/oauth") ? authorizePage(r, "The app would like to access your public profile and photos.")
					: Reply.text(404, "Not found");
		String token = r.query.get("access_token");
		if (!valid(token, null))
			return Reply.json(400, map("error", map("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
		Matcher m = EDGE.matcher(r.path);
		Map<String, Object> album = m.matches() && m.group(2) != null ? album(m.group(2)) : null;
		// An unknown edge or album answers 404 here; the Graph API answers such errors with status
		// 400.
		if (!m.matches() || (m.group(2) != null && album == null))
			return Reply.json(404, map("error", map("message", "Unsupported get request.", "type", "GraphMethodException", "code", 100)));
		// Without user_photos the user's albums are not shown to the app.
		List<Object> all = new ArrayList<Object>();
		if (album != null) {
			for (int i = 0; i < list(album.get("Photos")).size(); i++) {
				int[] size = FlickrService.pngSize(str(list(album.get("Photos")).get(i)));
				all.add(map("id", album.get("Id") + "" + i, "picture", url(album, i, "_s"), "source", url(album, i, ""),
						"width", size[0], "height", size[1]));
			}
		} else if (valid(token, "user_photos")) {
			for (Object a : albums) {
				int count = list(obj(a).get("Photos")).size();
				all.add(map("id", obj(a).get("Id"), "name", obj(a).get("Name"), "count", count,
						"picture", count == 0 ? null : map("data", map("url", url(obj(a), 0, "_s")))));
			}
		}
		int limit = r.query.containsKey("limit") ? Integer.parseInt(r.query.get("limit")) : 25;
		int offset = r.query.containsKey("offset") ? Integer.parseInt(r.query.get("offset")) : 0;
		List<Object> data = new ArrayList<Object>(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
		Map<String, Object> paging = map();
		if (offset + limit < all.size())
			paging.put("next", GRAPH + r.path + "?access_token=" + PhotoServicesServer.encode(token) + "&limit=" + limit
					+ "&offset=" + (offset + limit));
		return Reply.json(200, map("data", data, "paging", paging));
	}

	private Map<String, Object> album(String id) {
		for (Object a : albums)
			if (obj(a).get("Id").equals(id))
				return obj(a);
		return null;
	}

	/** The URL of photo i of the album, its thumbnail ("_s") or in full (""). */
	private static String url(Map<String, Object> album, int i, String size) {
		return "https://" + IMAGE_HOST + "/" + album.get("Id") + "/" + i + size + ".png";
	}
}
