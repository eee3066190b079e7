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
 * Instagram's API v1 as the SDK's Instagram source calls it, for the account of the data file:
 * the sign-in (OAuth 2.0, token in the redirect's fragment), the user's recent media newest first
 * in pages ("count", default 20) that "pagination.next_url" links (with max_id), and the images.
 * Media i of the data file's list has the id "i_userid"; the indexes in "Videos" are videos.
 */
public class InstagramService extends OAuth2Service {

	static final String IMAGE_HOST = "scontent.cdninstagram.com";
	private static final String RECENT = "https://api.instagram.com/v1/users/self/media/recent";
	private static final Pattern IMAGE = Pattern.compile("/media/(\\d+)(_s)?\\.png");

	private final Map<String, Object> account;
	private final List<Object> media;
	private final List<Object> videos;

	InstagramService(Map<String, Object> data) {
		super(obj(data.get("Apps")));
		account = obj(data.get("Account"));
		media = list(data.get("Media"));
		videos = list(data.get("Videos"));
	}

	@Override
	String denied(String redirectUri) {
		return redirectUri + "?error_reason=user_denied&error=access_denied&error_description=The+user+denied+your+request.";
	}

	@Override
	public Reply answer(Request r) throws IOException {
		if (r.host.equals(IMAGE_HOST)) {
			Matcher m = IMAGE.matcher(r.path);
			int i = m.matches() ? Integer.parseInt(m.group(1)) : -1;
			return i >= 0 && i < media.size() ? Reply.image(str(media.get(i))) : Reply.text(404, "Not found");
		}
		if (r.path.equals("/oauth/authorize") || r.path.equals("/oauth/authorize/"))
			return authorizePage(r, "The app would like to access your Instagram photos.");
		if (!r.path.equals("/v1/users/self/media/recent"))
			return Reply.json(404, map("meta", map("error_type", "APINotFoundError", "code", 404, "error_message", "this endpoint does not exist")));
		if (!valid(r.query.get("access_token"), null))
			return Reply.json(400, map("meta", map("error_type", "OAuthAccessTokenException", "code", 400,
					"error_message", "The access_token provided is invalid.")));
		int count = r.query.containsKey("count") ? Integer.parseInt(r.query.get("count")) : 20;
		// Newest first: the last of the data file's list comes first; max_id is the last one seen.
		int from = media.size() - 1;
		if (r.query.containsKey("max_id"))
			from = Integer.parseInt(r.query.get("max_id").split("_")[0]) - 1;
		List<Object> data = new ArrayList<Object>();
		for (int i = from; i >= 0 && i > from - count; i--)
			data.add(entry(i));
		Map<String, Object> pagination = map();
		int last = from - count + 1;
		if (last > 0) {
			String nextId = id(last);
			pagination.put("next_max_id", nextId);
			pagination.put("next_url", RECENT + "?access_token=" + PhotoServicesServer.encode(r.query.get("access_token"))
					+ (r.query.containsKey("count") ? "&count=" + count : "") + "&max_id=" + nextId);
		}
		return Reply.json(200, map("pagination", pagination, "meta", map("code", 200), "data", data));
	}

	private String id(int i) {
		return i + "_" + str(account.get("Id"));
	}

	private Map<String, Object> entry(int i) throws IOException {
		int[] size = FlickrService.pngSize(str(media.get(i)));
		String url = "https://" + IMAGE_HOST + "/media/" + i;
		boolean video = videos.contains((double) i);
		return map("id", id(i), "type", video ? "video" : "image", "user", map("id", account.get("Id"), "username", account.get("Username")),
				"images", map("thumbnail", map("url", url + "_s.png", "width", 150, "height", 150),
						"standard_resolution", map("url", url + ".png", "width", size[0], "height", size[1])));
	}
}
