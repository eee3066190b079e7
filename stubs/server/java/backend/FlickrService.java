/*
 * Plays Flickr's OAuth 1.0a flow, REST methods and static image host over a fixed photo list.
 * Photo ids count up from a base number and secrets are computed from the id, so an image URL can
 * be checked without stored state.
 */
package backend;

import static backend.BackendServer.fmt;
import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.PhotoServicesServer.Reply;
import backend.PhotoServicesServer.Request;

/**
 * Flickr as the SDK's Flickr source calls it, for the account of the data file: OAuth 1.0a
 * (request token, authorize page, access token with the verifier), the REST methods
 * flickr.photosets.getList, flickr.photosets.getPhotos and flickr.photos.search with Flickr's
 * 1-based paging, and the static image host. Photo i of the data file's list has the id
 * 52400000000 + i; its secrets derive from the id.
 */
public class FlickrService extends PhotoServicesServer.OAuthService {

	private static final long FIRST_ID = 52400000000L;
	private static final Pattern IMAGE = Pattern.compile("/(\\w+)/(\\d+)_([0-9a-f]+)(?:_([a-z]))?\\.(jpg|png)");

	private final Map<String, Object> account;
	private final String farm;
	private final String server;
	/** The user's photos, in the order of the photostream: each an image of backend/images/. */
	private final List<Object> photos;
	private final List<Object> photosets;

	FlickrService(Map<String, Object> data) {
		super(obj(data.get("Apps")));
		account = obj(data.get("Account"));
		farm = fmt(data.get("Farm"));
		server = str(data.get("Server"));
		photos = list(data.get("Photos"));
		photosets = list(data.get("Photosets"));
	}

	/** The host name of the static images. */
	String imageHost() {
		return "farm" + farm + ".staticflickr.com";
	}

	@Override
	public Reply answer(Request r) throws IOException {
		if (r.host.equals(imageHost()))
			return image(r.path);
		if (r.path.equals("/services/oauth/request_token")) {
			Map<String, String> token = newRequestToken(r);
			if (token == null)
				return Reply.form(401, "oauth_problem", "signature_invalid");
			if (token.get("callback") == null)
				return Reply.form(400, "oauth_problem", "parameter_absent", "oauth_parameters_absent", "oauth_callback");
			return Reply.form(200, "oauth_callback_confirmed", "true", "oauth_token", token.get("token"),
					"oauth_token_secret", token.get("secret"));
		}
		if (r.path.equals("/services/oauth/authorize")) {
			if (!requestTokens.containsKey(r.param("oauth_token")))
				return Reply.text(400, "Oops! Flickr can't find a valid callback URL.");
			if (r.method.equals("POST"))
				return Reply.redirect(decide(r.form, r.form.containsKey("allow")));
			return new Reply(200, "text/html; charset=utf-8", ("<html><body><p>The app would like to link to your Flickr "
					+ "account.</p><form method='post'><input type='hidden' name='oauth_token' value='" + r.param("oauth_token")
					+ "'><button name='allow'>OK, I'll authorize it</button><button name='deny'>No thanks</button></form></body></html>")
					.getBytes("UTF-8"));
		}
		if (r.path.equals("/services/oauth/access_token")) {
			String[] access = newAccessToken(r);
			if (access == null)
				return Reply.form(401, "oauth_problem", "token_rejected");
			return Reply.form(200, "fullname", str(account.get("Fullname")), "oauth_token", access[0], "oauth_token_secret",
					access[1], "user_nsid", str(account.get("Nsid")), "username", str(account.get("Username")));
		}
		if (r.path.equals("/services/rest/") || r.path.equals("/services/rest"))
			return rest(r);
		return Reply.text(404, "Not found");
	}

	/**
	 * Allowing sends the browser to the callback with the token and a verifier; refusing leaves it
	 * on Flickr's home page, as Flickr does.
	 */
	@Override
	String decide(Map<String, String> authorizeQuery, boolean allowed) {
		Map<String, String> token = requestTokens.get(authorizeQuery.get("oauth_token"));
		if (!allowed)
			return "https://www.flickr.com/";
		token.put("approved", "true");
		token.put("verifier", PhotoServicesServer.randomToken());
		return token.get("callback") + "?oauth_token=" + token.get("token") + "&oauth_verifier=" + token.get("verifier");
	}

	private Reply rest(Request r) throws IOException {
		Map<String, Object> answer;
		if (verify(r, accessTokens) == null) {
			answer = fail(98, "Invalid auth token");
		} else {
			int page = Math.max(1, number(r.param("page"), 1));
			int perPage = number(r.param("per_page"), 100);
			String method = String.valueOf(r.param("method"));
			if (method.equals("flickr.photosets.getList")) {
				List<Object> sets = new ArrayList<Object>();
				for (Object s : photosets) {
					Map<String, Object> set = obj(s);
					String primary = id((int) BackendServer.num(list(set.get("Photos")).get(0)));
					sets.add(map("id", set.get("Id"), "primary", primary, "secret", secret(primary, "s"), "server", server,
							"farm", farm, "photos", list(set.get("Photos")).size(), "videos", 0,
							"title", map("_content", set.get("Title")), "description", map("_content", "")));
				}
				answer = map("photosets", page(sets, page, perPage, "photoset"), "stat", "ok");
			} else if (method.equals("flickr.photosets.getPhotos")) {
				Map<String, Object> set = null;
				for (Object s : photosets)
					if (obj(s).get("Id").equals(r.param("photoset_id")))
						set = obj(s);
				if (set == null) {
					answer = fail(1, "Photoset not found");
				} else {
					List<Object> setPhotos = new ArrayList<Object>();
					for (Object index : list(set.get("Photos")))
						setPhotos.add(photo((int) BackendServer.num(index)));
					Map<String, Object> out = page(setPhotos, page, perPage, "photo");
					out.put("id", set.get("Id"));
					out.put("title", set.get("Title"));
					out.put("owner", account.get("Nsid"));
					answer = map("photoset", out, "stat", "ok");
				}
			} else if (method.equals("flickr.photos.search")) {
				// Search arguments are ignored and the whole photostream comes back, where Flickr
				// filters by them.
				List<Object> all = new ArrayList<Object>();
				for (int i = 0; i < photos.size(); i++)
					all.add(photo(i));
				answer = map("photos", page(all, page, perPage, "photo"), "stat", "ok");
			} else {
				answer = fail(112, "Method \"" + method + "\" not found");
			}
		}
		// Plain JSON only when asked for; JSONP otherwise.
		Reply reply = Reply.json(200, answer);
		// The format parameter is not read, so a call without nojsoncallback=1 gets JSONP even
		// where Flickr would answer in XML.
		return "1".equals(r.param("nojsoncallback")) ? reply
				: Reply.text(200, "jsonFlickrApi(" + PhotoServicesServer.json(answer) + ")");
	}

	/** The given page (from 1) of the items under the given name, with Flickr's paging fields. */
	private static Map<String, Object> page(List<Object> items, int page, int perPage, String name) {
		int from = Math.min(items.size(), (page - 1) * perPage);
		return map("page", page, "pages", (items.size() + perPage - 1) / perPage, "perpage", perPage, "total",
				items.size(), name, new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + perPage))));
	}

	/** Photo i with the extras the SDK asks for: original format, original size and URL. */
	private Map<String, Object> photo(int i) throws IOException {
		String id = id(i);
		String image = str(photos.get(i));
		int[] size = pngSize(image);
		return map("id", id, "owner", account.get("Nsid"), "secret", secret(id, "s"), "server", server, "farm", farm,
				"title", image.replace(".png", ""), "ispublic", 0, "originalformat", "png",
				"url_o", "http://" + imageHost() + "/" + server + "/" + id + "_" + secret(id, "o") + "_o.png",
				"width_o", size[0], "height_o", size[1]);
	}

	/** A static image: sizes with the photo's secret, the original ("_o") with its own. */
	private Reply image(String path) throws IOException {
		Matcher m = IMAGE.matcher(path);
		if (m.matches() && m.group(1).equals(server)) {
			long i = Long.parseLong(m.group(2)) - FIRST_ID;
			// Every size letter gets the same full image, where Flickr serves each size scaled.
			boolean original = "o".equals(m.group(4));
			if (i >= 0 && i < photos.size() && m.group(3).equals(secret(m.group(2), original ? "o" : "s")))
				return Reply.image(str(photos.get((int) i)));
		}
		return Reply.text(404, "Not found");
	}

	private static String id(int i) {
		return Long.toString(FIRST_ID + i);
	}

	private static String secret(String id, String kind) {
		// Secrets come from the string hash of id and kind, not at random as Flickr's do, so the
		// same id always gives the same secret.
		return Integer.toHexString((id + kind).hashCode());
	}

	/** Width and height from the PNG's header. */
	static int[] pngSize(String image) throws IOException {
		try (InputStream in = FlickrService.class.getResourceAsStream("/backend/images/" + image)) {
			byte[] head = in.readNBytes(24);
			return new int[] { ((head[16] & 0xff) << 24) | ((head[17] & 0xff) << 16) | ((head[18] & 0xff) << 8) | (head[19] & 0xff),
					((head[20] & 0xff) << 24) | ((head[21] & 0xff) << 16) | ((head[22] & 0xff) << 8) | (head[23] & 0xff) };
		}
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null ? otherwise : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Map<String, Object> fail(int code, String message) {
		return map("stat", "fail", "code", code, "message", message);
	}
}
