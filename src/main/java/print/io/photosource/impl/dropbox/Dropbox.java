/*
 * Runs a Dropbox login in a WebView activity in three steps (request token, authorize page, access
 * token) and keeps the resulting token, token secret and uid in the app preferences. Static
 * helpers let code without an activity start that login, build an HttpRequester from the stored
 * credentials and send metadata requests. The static session and authCallback are shared between
 * those helpers and the running activity. onCreate sends the request-token POST,
 * handleRequestTokenResponse opens the authorize page, the WebView client catches the redirect to
 * the callback URL, and handleAccessTokenResponse saves the credentials. Each ending path reports
 * through authCallback, clears it and finishes.
 */
package print.io.photosource.impl.dropbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import print.io.network.RestClient;
import print.io.photosource.PhotoSource;
import print.io.superactivities.SuperActivity;

import unnamed.ApiSession;
import unnamed.AppUtils;
import unnamed.DebugLog;
import unnamed.FlickrResponseListener;
import unnamed.HttpRequester;
import unnamed.StringUtils;

@SuppressLint("SetJavaScriptEnabled")
public class Dropbox extends SuperActivity
{
	/**
	 * Static so that startAuthorization, which has no activity instance, can hand it to the
	 * activity. Every path that ends the login calls it and then sets it to null, so a listener
	 * hears the outcome no more than once.
	 */
	private static PhotoSource.AuthorizationCompleteCallback authCallback;

	/**
	 * Replaced by onCreate with a requester built from the intent extras, and by loadSession after
	 * a stored or new login. The activity's handlers and the static helpers all use whichever
	 * instance was set last.
	 */
	private static HttpRequester session;
	private WebView webView;

	// Not getToken: Android's Context has a hidden public static getToken(Context) this would clash with.
	protected static String getSavedToken(Context context)
	{
		// Null when no token is stored, which isLinked reads as not linked.
		return AppUtils.getAppPreferences(context).getString(
			"com.picture.app.prefs.dropbox_token", null);
	}

	/**
	 * Reuses the cached session when there is one. Otherwise it goes through loadSession, which
	 * may open the login screen and answer only after the user finishes.
	 */
	protected static void ensureSession(Context context, final ApiSession.Listener listener, String consumerKey, String consumerSecret)
	{
		if (session == null)
		{
			loadSession(context, new HttpRequester.RequestSentListener()
			{
				public void onRequestSent(HttpRequester session2)
				{
					// Null when the login was cancelled or failed: the listener hears null.
					session = session2;
					listener.onSession(session == null ? null : session.getSession());
				}
			},
			consumerKey, consumerSecret);
		}
		else
		{
			listener.onSession(session.getSession());
		}
	}

	/**
	 * Always goes through loadSession, so a requester is rebuilt from the stored credentials on
	 * each call, or the login is started when no token is stored.
	 */
	public static void fetchMetadata(Context context, final String path,
		final FlickrResponseListener listener, String consumerKey, String consumerSecret)
	{
		loadSession(context, new HttpRequester.RequestSentListener()
		{
			public void onRequestSent(HttpRequester session)
			{
				if (session != null)
				{
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("locale", getLocale()));
					// A null path asks for the root folder's metadata; otherwise the given path is
					// used as the full request URL.
					session.send(HttpRequester.HttpMethod.POST, (path == null) ? "https://api.dropbox.com/1/metadata/dropbox" : path, nvps, listener);
				}
				else
				{
					// No session, because the login was cancelled or failed: the listener hears
					// failure with no body.
					listener.onResult(false, null);
				}
			}
		},
		consumerKey, consumerSecret);
	}

	/**
	 * With a stored token the session is built and the callback runs at once on the calling
	 * thread. Without one the login activity is started and the callback runs only when that login
	 * ends.
	 */
	protected static void loadSession(final Context context, final HttpRequester.RequestSentListener callback, final String consumerKey, final String consumerSecret)
	{
		SharedPreferences prefs = AppUtils.getAppPreferences(context);
		String token = prefs.getString("com.picture.app.prefs.dropbox_token", null);
		String tokenSecret = prefs.getString("com.picture.app.prefs.dropbox_token_secret", null);

		// No stored token means the user is not linked. On cancel or failure the callback gets
		// null, so a waiter is not left waiting.
		if (token == null)
		{
			startAuthorization(context, new PhotoSource.AuthorizationCompleteCallback()
			{
				public void call(boolean cancelled, boolean success, String message)
				{
					if (cancelled || !success)
					{
						// Handed on after the login screen has let go of this callback: the waiting
						// download may start the next login at once, and that stores its own.
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							public void run()
							{
								callback.onRequestSent(null);
							}
						});
						return;
					}

					// Read again here because handleAccessTokenResponse saves the new token and
					// secret before it calls this callback.
					SharedPreferences prefs = AppUtils.getAppPreferences(context);
					String token = prefs.getString("com.picture.app.prefs.dropbox_token", null);
					String tokenSecret = prefs.getString("com.picture.app.prefs.dropbox_token_secret", null);

					session = new HttpRequester(consumerKey, consumerSecret, token, tokenSecret);
					callback.onRequestSent(session);
				}
			},
			consumerKey, consumerSecret);
		}
		else
		{
			session = new HttpRequester(consumerKey, consumerSecret, token, tokenSecret);
			callback.onRequestSent(session);
		}
	}

	/**
	 * The callback is stored before the activity starts; the activity uses it only once a network
	 * reply or user action comes in.
	 */
	protected static void startAuthorization(final Context context, PhotoSource.AuthorizationCompleteCallback callback, String consumerKey, String consumerSecret)
	{
		// The key and secret travel as extras, and onCreate reads them back to build its own
		// requester.
		final Intent i = new Intent(context, Dropbox.class);
		i.putExtra("CONSUMER_KEY", consumerKey);
		i.putExtra("CONSUMER_SECRET", consumerSecret);
		// Replaces any callback still pending from an earlier login.
		authCallback = callback;
		// Started on the main thread: a download that needs the login comes from its own thread,
		// and starting an activity walks the views of the activity that starts it.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				context.startActivity(i);
			}
		});
	}

	/**
	 * A callback URL with not_approved=true ends the login as failed. Any other callback URL has
	 * its oauth_token exchanged for an access token. A URL that is not the callback URL also ends
	 * the login as failed.
	 */
	private void handleOAuthRedirect(Uri uri)
	{
		if ((uri != null) && uri.toString().startsWith("http://x-oauthflow-dropbox"))
		{
			FlickrResponseListener listener = new FlickrResponseListener()
			{
				public void onResult(boolean success, String response)
				{
					// A failed exchange is handled as an empty response: the login ends as failed.
					handleAccessTokenResponse(success ? response : null);
				}
			};

			String deniedPermission = uri.getQueryParameter("not_approved");

			// Comparing on the literal also covers a missing parameter, where getQueryParameter
			// gives null.
			if ("true".equals(deniedPermission))
			{
				if (authCallback != null)
				{
					authCallback.call(false, false, uri.toString());
					authCallback = null;
				}

				finish();
			}
			else
			{
				String oAuthToken = uri.getQueryParameter("oauth_token");

				session.addHeader(oAuthToken);
				session.send(HttpRequester.HttpMethod.POST, "https://api.dropbox.com/1/oauth/access_token", null, listener);
			}
		}
		else
		{
			if (authCallback != null)
			{
				authCallback.call(false, false, uri.toString());
				authCallback = null;
			}

			finish();
		}
	}

	/**
	 * Parses a form-style body into a Bundle: "oauth_token=a&oauth_token_secret=b" gives
	 * oauth_token=a and oauth_token_secret=b. An entry such as "k=" splits to one part and is
	 * dropped. For "k=v=w" only v is kept.
	 */
	private void handleRequestTokenResponse(String response)
	{
		boolean complete = false;
		Bundle bundle = new Bundle();

		if (response != null)
		{
			complete = true;

			String[] array = response.split("&");

			for (String entry : array)
			{
				if ((entry != null) && entry.contains("="))
				{
					String[] keyVal = entry.split("=");

					if (keyVal.length > 1)
					{
						bundle.putString(keyVal[0], keyVal[1]);
					}
				}
			}

			String oAuthToken = bundle.getString("oauth_token");
			String oAuthTokenSecret = bundle.getString("oauth_token_secret");

			session.addHeader(oAuthToken);
			session.removeHeader(oAuthTokenSecret);

			Bundle urlParams = new Bundle();
			urlParams.putString("oauth_token", oAuthToken);
			// The callback URL that shouldOverrideUrlLoading watches for, so the authorize page's
			// redirect comes back to handleOAuthRedirect.
			urlParams.putString("oauth_callback", "http://x-oauthflow-dropbox");
			urlParams.putString("locale", getLocale());

			String url = RestClient.createGetUrl(
				"https://www.dropbox.com/1/oauth/authorize", urlParams);

			webView.loadUrl(url);
			// Until this point the activity has shown no content. The WebView appears only once
			// the authorize page is requested.
			setContentView(webView);
		}

		if (!complete)
		{
			if (authCallback != null)
			{
				authCallback.call(false, false, response);
				authCallback = null;
			}

			finish();
		}
	}

	/**
	 * After these three removals getSavedToken returns null and isLinked is false.
	 */
	protected static void clearToken(Context context)
	{
		SharedPreferences prefs = AppUtils.getAppPreferences(context);
		prefs.edit().remove("com.picture.app.prefs.dropbox_uid").commit();
		prefs.edit().remove("com.picture.app.prefs.dropbox_token_secret")
			.commit();
		prefs.edit().remove("com.picture.app.prefs.dropbox_token").commit();
	}

	/**
	 * Parsed in the same way as the request-token reply. On success the token, secret and uid are
	 * saved before the callback runs, because loadSession's callback reads them straight back.
	 */
	private void handleAccessTokenResponse(String response)
	{
		boolean complete = false;
		Bundle bundle = new Bundle();

		if (response != null)
		{
			complete = true;
			String[] array = response.split("&");

			for (String entry : array)
			{
				if ((entry != null) && entry.contains("="))
				{
					String[] keyVal = entry.split("=");

					if (keyVal.length > 1)
					{
						bundle.putString(keyVal[0], keyVal[1]);
					}
				}
			}

			String oAuthToken = bundle.getString("oauth_token");
			String oAuthTokenSecret = bundle.getString("oauth_token_secret");
			String uid = bundle.getString("uid");

			saveToken(oAuthToken);
			saveTokenSecret(oAuthTokenSecret);
			saveUid(uid);

			// On success the listener's message is the uid, not the raw reply.
			response = uid;
		}

		if (authCallback != null)
		{
			authCallback.call(false, complete, response);
			authCallback = null;
		}

		finish();
	}

	private void saveToken(String token)
	{
		AppUtils.getAppPreferences(this).edit()
			.putString("com.picture.app.prefs.dropbox_token", token).commit();
	}

	protected static boolean isLinked(Context context)
	{
		return StringUtils.isNotEmpty(getSavedToken(context));
	}

	/**
	 * For English and Chinese the country is appended: English with US gives "en_US". Any other
	 * language is sent as the bare code, such as "fr".
	 */
	private static String getLocale()
	{
		String lang = Locale.getDefault().getLanguage();

		if (lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("zh"))
		{
			lang += "_" + Locale.getDefault().getCountry();
		}

		return lang;
	}

	private void saveTokenSecret(String tokenSecret)
	{
		AppUtils.getAppPreferences(this).edit()
			.putString("com.picture.app.prefs.dropbox_token_secret", tokenSecret)
			.commit();
	}

	private void saveUid(String uid)
	{
		AppUtils.getAppPreferences(this).edit()
			.putString("com.picture.app.prefs.dropbox_uid", uid).commit();
	}

	@Override
	public void onBackPressed()
	{
		if (authCallback != null)
		{
			// Reported as cancelled, the only path that passes true as the first argument.
			authCallback.call(true, false, null);
			authCallback = null;
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = AppUtils.getAppPreferences(this);
		String token = prefs.getString("com.picture.app.prefs.dropbox_token", null);
		String tokenSecret = prefs.getString("com.picture.app.prefs.dropbox_token_secret", null);

		// The token and secret may be null here on a first login. The login screen uses this new
		// requester for every step.
		session = new HttpRequester(getIntent().getStringExtra("CONSUMER_KEY"),
			getIntent().getStringExtra("CONSUMER_SECRET"), token, tokenSecret);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.requestFocus(View.FOCUS_DOWN);

		webView.setWebViewClient(new WebViewClient()
		{
			// Any page load error ends the login as failed, with the error description as the
			// message.
			@Override
			public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
			{
				DebugLog.errorWithTag("PictureApp", "Error:" + errorCode + ":" + description
					+ ":" + failingUrl);

				if (authCallback != null)
				{
					authCallback.call(false, false, description);
					authCallback = null;
				}

				finish();
			}

			// Returns true for every URL. The callback URL is never loaded but handed to
			// handleOAuthRedirect, and every other URL is loaded in this same WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url.startsWith("http://x-oauthflow-dropbox"))
				{
					handleOAuthRedirect(Uri.parse(url));
				}
				else
				{
					view.loadUrl(url);
				}

				return true;
			}
		});

		FlickrResponseListener listener = new FlickrResponseListener()
		{
			public void onResult(boolean success, String response)
			{
				// Once the user has backed out, the login has ended and its late answer is dropped:
				// the shared session went with it or belongs to a newer login.
				if (isFinishing())
				{
					return;
				}
				if (success)
				{
					handleRequestTokenResponse(response);
				}
				else
				{
					if (authCallback != null)
					{
						authCallback.call(false, false, response);
						authCallback = null;
					}

					finish();
				}
			}
		};

		// Starts the login. The reply reaches the listener above, which passes it to
		// handleRequestTokenResponse.
		session.send(HttpRequester.HttpMethod.POST, "https://api.dropbox.com/1/oauth/request_token",
			null, listener);
	}
}
