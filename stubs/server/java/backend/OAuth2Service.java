package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.PhotoServicesServer.Reply;
import backend.PhotoServicesServer.Request;

/**
 * A service signing in with OAuth 2.0's implicit grant (Instagram, Google for Picasa, Facebook's
 * web login): its authorize page asks the user to allow an app, then sends the browser to the app's
 * redirect URI with an access token in the fragment, or with the service's error when the user
 * denies. The apps (client id -> registered redirect URI) come from the data file; the tokens are
 * issued and kept in memory with the scopes granted.
 */
abstract class OAuth2Service extends PhotoServicesServer.AuthorizingService {

	/** Client id -> redirect URI; null where the service asks for no client id (Facebook's web login). */
	private final Map<String, Object> apps;
	/** Access token -> the scopes granted with it. */
	private final Map<String, List<String>> tokens = Collections.synchronizedMap(new HashMap<String, List<String>>());

	OAuth2Service(Map<String, Object> apps) {
		this.apps = apps;
	}

	/** The redirect to the app when the user denies, in the service's own shape. */
	abstract String denied(String redirectUri);

	/**
	 * The authorize page: GET shows what the app asks for with "Allow" and "Deny", POST (the user's
	 * answer) sends the browser on to the app. An unknown app or redirect URI is refused.
	 */
	Reply authorizePage(Request r, String question) throws IOException {
		Map<String, String> query = r.method.equals("POST") ? r.form : r.query;
		if (!known(query))
			return Reply.text(400, "Invalid client_id, redirect_uri or response_type");
		if (r.method.equals("POST"))
			return Reply.redirect(decide(query, query.containsKey("allow")));
		StringBuilder page = new StringBuilder("<html><body><p>" + question + "</p><form method='post'>");
		for (Map.Entry<String, String> e : query.entrySet())
			page.append("<input type='hidden' name='").append(e.getKey()).append("' value='").append(e.getValue()).append("'>");
		page.append("<button name='allow'>Allow</button><button name='deny'>Deny</button></form></body></html>");
		return new Reply(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
	}

	private boolean known(Map<String, String> query) {
		String redirect = query.get("redirect_uri");
		return redirect != null && "token".equals(query.get("response_type"))
				&& (apps == null || redirect.equals(apps.get(query.get("client_id"))));
	}

	/** Allowing issues a token for the scopes asked (comma or space separated). */
	@Override
	String decide(Map<String, String> authorizeQuery, boolean allowed) {
		if (!known(authorizeQuery))
			throw new IllegalArgumentException("Invalid client_id, redirect_uri or response_type: " + authorizeQuery);
		String redirect = authorizeQuery.get("redirect_uri");
		if (!allowed)
			return denied(redirect);
		List<String> scopes = new ArrayList<String>();
		for (String scope : String.valueOf(authorizeQuery.get("scope")).split("[, ]"))
			if (!scope.isEmpty() && !scope.equals("null"))
				scopes.add(scope);
		String token = PhotoServicesServer.randomToken();
		tokens.put(token, scopes);
		return redirect + "#access_token=" + token + "&token_type=bearer&expires_in=3600&granted_scopes="
				+ PhotoServicesServer.encode(String.join(",", scopes));
	}

	/** Whether the token was issued (and has not expired) with the scope, or with any when null. */
	boolean valid(String token, String scope) {
		List<String> scopes = token == null ? null : tokens.get(token);
		return scopes != null && (scope == null || scopes.contains(scope));
	}

	/** Ends every token issued so far, as time does. */
	public void expireTokens() {
		tokens.clear();
	}
}
