package print.io.photosource.defaultgenericimpl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import print.io.network.RestClient;
import print.io.photosource.PhotoSource;
import print.io.superactivities.SuperActivity;

/**
 * Login of a photo service that signs in with OAuth 2.0's implicit grant (Instagram, Picasa): the
 * service's authorize page in a WebView, which ends at the app's callback URI ("redirect_uri")
 * with the access token in the fragment when the user allows, or with an error when the user
 * refuses. The callback hears the token as its message on success; back cancels.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebPhotoSourceLogin extends SuperActivity {

	/**
	 * Static so the callback set by start survives into the activity; cleared once told, so it
	 * fires at most once.
	 */
	private static PhotoSource.AuthorizationCompleteCallback authCallback;

	/**
	 * Opens the authorize page with the query parameters (client_id, redirect_uri, ...; the
	 * response type is added).
	 */
	public static void start(Context context, String authorizeUrl, Bundle params, PhotoSource.AuthorizationCompleteCallback callback) {
		// Changes the caller's Bundle, which keeps this entry afterwards. "token" asks the service
		// to answer with the access token in the URI fragment.
		params.putString("response_type", "token");
		Intent i = new Intent(context, WebPhotoSourceLogin.class);
		i.putExtra("AUTHORIZE_URL", RestClient.createGetUrl(authorizeUrl, params));
		// Read from the same params, so the prefix watched for is exactly the redirect_uri the
		// service was sent.
		i.putExtra("CALLBACK_URI", params.getString("redirect_uri"));
		// Set before the activity starts, so it is in place when the activity reports. A second
		// start before the first reports replaces it.
		authCallback = callback;
		context.startActivity(i);
	}

	private void report(boolean cancelled, boolean success, String message) {
		// Taken and cleared before the call. A page error followed by the redirect, or back after
		// an answer, then reports only once.
		PhotoSource.AuthorizationCompleteCallback callback = authCallback;
		authCallback = null;
		if (callback != null) {
			callback.call(cancelled, success, message);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String callbackUri = getIntent().getStringExtra("CALLBACK_URI");

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A page that fails to load ends the login as a failure, not a cancel.
				report(false, false, description);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The service's own pages load in the WebView; its answer goes to the callback URI.
				if (!url.startsWith(callbackUri)) {
					// false lets the WebView load the service's pages itself.
					return false;
				}
				// The token comes in the fragment, an error in the query or the fragment.
				Uri answer = Uri.parse(url.replaceFirst("#", url.contains("?") ? "&" : "?"));
				String token = answer.getQueryParameter("access_token");
				String error = answer.getQueryParameter("error_description");
				// The message is the token on success. Otherwise it is error_description, then the
				// bare error code, then null.
				report(false, token != null, token != null ? token : error != null ? error : answer.getQueryParameter("error"));
				// true: the callback URI itself is never loaded in the WebView.
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("AUTHORIZE_URL"));
		setContentView(webView);
	}

	@Override
	public void onBackPressed() {
		// Back ends the login at once. It does not step back through the WebView's history.
		report(true, false, null);
	}
}
