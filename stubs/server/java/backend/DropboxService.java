/*
 * Answers Dropbox API v1's OAuth 1.0 flow, folder metadata and image downloads from a fixed map of
 * file paths, with an access-token check before any metadata or file call.
 */
package backend;

import static backend.BackendServer.map;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.PhotoServicesServer.Reply;
import backend.PhotoServicesServer.Request;

/**
 * Dropbox's API v1 as the SDK's Dropbox source calls it, for the account of the data file: OAuth 1.0
 * (request token, authorize page, access token), folder metadata, and the files and thumbnails of
 * its image files. The account's folders are those its file paths name.
 */
public class DropboxService extends PhotoServicesServer.OAuthService {

	private static final String METADATA = "/1/metadata/dropbox";

	private final Map<String, Object> account;
	/** File path -> image of backend/images/ (null for a file that is no image). */
	private final Map<String, Object> files;

	DropboxService(Map<String, Object> data) {
		super(obj(data.get("Apps")));
		account = obj(data.get("Account"));
		files = obj(data.get("Files"));
	}

	@Override
	public Reply answer(Request r) throws IOException {
		if (r.path.equals("/1/oauth/request_token")) {
			Map<String, String> token = newRequestToken(r);
			return token == null ? error(401, "Unauthorized: bad consumer key or signature")
					: Reply.form(200, "oauth_token_secret", token.get("secret"), "oauth_token", token.get("token"));
		}
		if (r.path.equals("/1/oauth/authorize")) {
			if (!requestTokens.containsKey(r.param("oauth_token")))
				return Reply.text(400, "Unknown request token");
			if (r.method.equals("POST"))
				return Reply.redirect(decide(r.form, r.form.containsKey("allow")));
			return new Reply(200, "text/html; charset=utf-8", ("<html><body><p>The app would like to see the photos of your Dropbox.</p><form method='post'>"
					+ "<input type='hidden' name='oauth_token' value='" + r.param("oauth_token") + "'>"
					+ "<input type='hidden' name='oauth_callback' value='" + r.param("oauth_callback") + "'>"
					+ "<button name='allow'>Allow</button><button name='deny'>Deny</button></form></body></html>").getBytes("UTF-8"));
		}
		if (r.path.equals("/1/oauth/access_token")) {
			String[] access = newAccessToken(r);
			return access == null ? error(401, "Unauthorized: the request token is not approved or the signature is bad")
					: Reply.form(200, "oauth_token_secret", access[1], "oauth_token", access[0], "uid", str(account.get("Uid")));
		}
		if (verify(r, accessTokens) == null)
			return error(401, "Unauthorized");
		if (r.path.startsWith(METADATA))
			return metadata(r.path.substring(METADATA.length()));
		// Both prefixes give the same full image, whereas Dropbox scales a thumbnail down.
		for (String prefix : new String[] { "/1/files/dropbox", "/1/thumbnails/dropbox" })
			if (r.path.startsWith(prefix) && files.get(r.path.substring(prefix.length())) != null)
				return Reply.image(str(files.get(r.path.substring(prefix.length()))));
		return error(404, "Path '" + r.path + "' not found");
	}

	@Override
	String decide(Map<String, String> authorizeQuery, boolean allowed) {
		Map<String, String> token = requestTokens.get(authorizeQuery.get("oauth_token"));
		String callback = authorizeQuery.get("oauth_callback");
		if (!allowed)
			return callback + "?not_approved=true";
		token.put("approved", "true");
		return callback + "?uid=" + str(account.get("Uid")) + "&oauth_token=" + token.get("token");
	}

	/** The entry of a file or folder; a folder lists what it holds: its files and sub-folders. */
	private Reply metadata(String path) {
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		if (files.containsKey(path))
			return Reply.json(200, entry(path, false));
		Map<String, Object> contents = new LinkedHashMap<String, Object>();
		for (String file : files.keySet()) {
			if (!file.startsWith(path + "/"))
				continue;
			int slash = file.indexOf('/', path.length() + 1);
			String child = slash < 0 ? file : file.substring(0, slash);
			contents.putIfAbsent(child, entry(child, slash >= 0));
		}
		if (contents.isEmpty() && !path.isEmpty())
			return error(404, "Path '" + path + "' not found");
		Map<String, Object> folder = entry(path.isEmpty() ? "/" : path, true);
		folder.put("contents", new ArrayList<Object>(contents.values()));
		return Reply.json(200, folder);
	}

	private Map<String, Object> entry(String path, boolean folder) {
		boolean image = !folder && files.get(path) != null;
		// Entries carry no size, revision or modification time, unlike the metadata Dropbox
		// returns.
		Map<String, Object> entry = map("path", path, "is_dir", folder, "thumb_exists", image, "root", "dropbox",
				"icon", folder ? "folder" : image ? "page_white_picture" : "page_white_text");
		if (!folder)
			entry.put("mime_type", image ? "image/png" : "text/plain");
		return entry;
	}

	private static Reply error(int status, String message) {
		return Reply.json(status, map("error", message));
	}
}
