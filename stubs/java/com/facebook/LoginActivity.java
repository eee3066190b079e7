/*
 * Stand-in for com.facebook.LoginActivity of the Facebook Android SDK 3.x: the SDK's web login,
 * Facebook's login dialog in a WebView. It asks for the permissions the session gives it and
 * answers the session (see Session.onActivityResult): RESULT_OK with the access token and the
 * granted permissions when the dialog ends at its redirect URI with a token (the user allowed),
 * RESULT_CANCELED when it ends with an error (the user refused) or the user goes back.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Facebook's login dialog for the active session.
 */
public class LoginActivity extends Activity {

	static final String EXTRA_PERMISSIONS = "com.facebook.LoginActivity.permissions";
	static final String EXTRA_ACCESS_TOKEN = "com.facebook.LoginActivity.accessToken";

	private static final String REDIRECT_URI = "fbconnect://success";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(REDIRECT_URI)) {
					return false;
				}
				// The token and the granted permissions come in the fragment.
				Uri answer = Uri.parse(url.replaceFirst("#", url.contains("?") ? "&" : "?"));
				String token = answer.getQueryParameter("access_token");
				if (token != null) {
					Intent data = new Intent();
					data.putExtra(EXTRA_ACCESS_TOKEN, token);
					String granted = answer.getQueryParameter("granted_scopes");
					data.putStringArrayListExtra(EXTRA_PERMISSIONS,
						new ArrayList<String>(Arrays.asList(granted == null ? new String[0] : TextUtils.split(granted, ","))));
					setResult(RESULT_OK, data);
				}
				finish();
				return true;
			}
		});
		webView.loadUrl("https://m.facebook.com/dialog/oauth?display=touch&response_type=token&return_scopes=true"
			+ "&redirect_uri=" + Uri.encode(REDIRECT_URI)
			+ "&scope=" + Uri.encode(TextUtils.join(",", getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS))));
		setContentView(webView);
	}
}
