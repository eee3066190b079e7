package backend;

import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.PhotoServicesServer.Reply;
import backend.PhotoServicesServer.Request;

/**
 * Photobucket's API v2 as the SDK's Photobucket source calls it: the user's albums with their
 * image counts, an album's images with limit and offset, the refresh of an access token (for the
 * host's client id and secret), and the images. The login itself goes through the SDK backend
 * ({@link #login}), which answers this API's base URL and the tokens. The user names, passwords and
 * albums come from the data file; every album belongs to its one user.
 */
public class PhotobucketService implements PhotoServicesServer.Service {

	/** The API's base URL as the backend's login answers it. */
	static final String BASE_API_URL = "https://api.photobucket.com";
	private static final String IMAGES = "https://i.photobucket.com/albums/";
	private static final Pattern ALBUMS = Pattern.compile("/v2/users/([^/]+)/albums(?:/([^/]+)/media)?");
	private static final Pattern IMAGE = Pattern.compile("/albums/([^/]+)/(th_)?(\\d+)\\.png");

	private final Map<String, Object> clients;
	private final Map<String, Object> users;
	private final List<Object> albums;
	/** Access token -> user name; refresh token -> user name. */
	private final Map<String, String> accessTokens = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, String> refreshTokens = Collections.synchronizedMap(new HashMap<String, String>());

	PhotobucketService(Map<String, Object> data) {
		clients = obj(data.get("Clients"));
		users = obj(data.get("Users"));
		albums = list(data.get("Albums"));
	}

	/** The backend's login answer: the account and fresh tokens, or an error for a wrong password. */
	Map<String, Object> login(String username, String password) {
		if (username == null || password == null || !password.equals(users.get(username)))
			return map("HadError", true, "Errors", Collections.singletonList(map("Message", "Wrong username or password")));
		Map<String, Object> answer = tokens(username);
		answer.put("HadError", false);
		answer.put("username", username);
		answer.put("base_api_url", BASE_API_URL);
		return answer;
	}

	/** Ends every access token issued so far, as time does; the refresh tokens stay good. */
	public void expireAccessTokens() {
		accessTokens.clear();
	}

	private Map<String, Object> tokens(String username) {
		String access = PhotoServicesServer.randomToken();
		String refresh = PhotoServicesServer.randomToken();
		accessTokens.put(access, username);
		refreshTokens.put(refresh, username);
		return map("access_token", access, "refresh_token", refresh, "token_type", "bearer", "expires_in", 3600);
	}

	@Override
	public Reply answer(Request r) throws IOException {
		if (r.host.equals("i.photobucket.com")) {
			Matcher m = IMAGE.matcher(r.path);
			Map<String, Object> album = m.matches() ? album(m.group(1)) : null;
			int index = album == null ? -1 : Integer.parseInt(m.group(3));
			List<Object> images = album == null ? Collections.emptyList() : list(album.get("Images"));
			return index >= 0 && index < images.size() ? Reply.image(str(images.get(index))) : Reply.text(404, "Not found");
		}
		if (r.path.equals("/v2/oauth/token") && r.method.equals("POST")) {
			String username = refreshTokens.get(r.form.get("refresh_token"));
			String clientId = r.form.get("client_id");
			if (clientId == null || !clients.containsKey(clientId) || !clients.get(clientId).equals(r.form.get("client_secret")))
				return Reply.json(401, map("error", "invalid_client"));
			if (!"refresh_token".equals(r.form.get("grant_type")) || username == null)
				return Reply.json(400, map("error", "invalid_grant"));
			// A refresh token is good once.
			refreshTokens.remove(r.form.get("refresh_token"));
			return Reply.json(200, tokens(username));
		}
		Matcher m = ALBUMS.matcher(r.path);
		if (!m.matches() || !r.method.equals("GET"))
			return Reply.json(404, map("status", "error", "message", "Not found"));
		String auth = r.authorization == null ? "" : r.authorization.replaceFirst("^Bearer ", "");
		if (!m.group(1).equals(accessTokens.get(auth)))
			return Reply.json(401, map("status", "error", "message", "Invalid or expired access token"));
		if (m.group(2) == null) {
			List<Object> out = new ArrayList<Object>();
			for (Object a : albums) {
				Map<String, Object> album = obj(a);
				int count = list(album.get("Images")).size();
				out.add(map("id", album.get("Id"), "title", album.get("Title"),
						"thumbnailUrl", count == 0 ? "" : imageUrl(album, 0, true), "stats", map("imageCount", count)));
			}
			return Reply.json(200, map("albums", out));
		}
		Map<String, Object> album = album(m.group(2));
		if (album == null)
			return Reply.json(404, map("status", "error", "message", "No album " + m.group(2)));
		// The offset counts from 1 (0 also means the first image).
		int images = list(album.get("Images")).size();
		int from = Math.min(images, Math.max(0, number(r.query.get("offset")) - 1));
		int limit = r.query.containsKey("limit") ? number(r.query.get("limit")) : images;
		List<Object> media = new ArrayList<Object>();
		for (int i = from; i < Math.min(images, from + limit); i++)
			media.add(map("title", str(list(album.get("Images")).get(i)).replace(".png", ""), "mediaType", "image",
					"originalUrl", imageUrl(album, i, false), "thumbnailUrl", imageUrl(album, i, true)));
		return Reply.json(200, map("media", media, "total", images));
	}

	private Map<String, Object> album(String id) {
		for (Object a : albums)
			if (obj(a).get("Id").equals(id))
				return obj(a);
		return null;
	}

	private static String imageUrl(Map<String, Object> album, int index, boolean thumbnail) {
		return IMAGES + album.get("Id") + "/" + (thumbnail ? "th_" : "") + index + ".png";
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
