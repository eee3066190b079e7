/*
 * Runs Flickr's three-legged OAuth in a `WebView` activity and sends signed Flickr REST calls. One
 * static `HttpRequester` is shared between the activity and the static API methods. `onCreate`
 * builds it and asks for a request token; `handleOAuthResult` loads the authorize page; the
 * `WebView` client catches the redirect to the callback URL; `handleOAuthRedirect` exchanges the
 * verifier; and `handleAccessToken` saves token, secret, nsid and username in app preferences. The
 * static `pendingCallback` hears the outcome, and each ending path calls it and then clears it.
 * `getClient` and the three API methods build the client from those preferences, or start this
 * login when no token is stored.
 */
package print.io.photosource.impl.flickr;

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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import print.io.network.RestClient;
import print.io.photosource.PhotoSource;
import print.io.superactivities.SuperActivity;

import unnamed.AppUtils;
import unnamed.DebugLog;
import unnamed.FlickrResponseListener;
import unnamed.HttpRequester;
import unnamed.StringUtils;

@SuppressLint("SetJavaScriptEnabled")
public class Flickr extends SuperActivity {
    /**
     * Set by the static starter and read by the activity instance; each path that ends the login
     * calls it and then sets it to null, so the caller is told once.
     */
    private static PhotoSource.AuthorizationCompleteCallback pendingCallback;
    /**
     * Static so that the API methods and the activity share one signer. `onCreate` replaces it and
     * `clearCredentials` nulls it.
     */
    private static HttpRequester oauthClient;
    private WebView webView;

    /**
     * Returns null when no token was ever saved; `isLoggedIn` treats that, like an empty string,
     * as logged out.
     */
    protected static String getSavedToken(final Context context) {
        return AppUtils.getAppPreferences(context).getString(
                "com.picture.app.prefs.flickr_token",
                null
        );
    }

    /**
     * Reuses the cached client, or builds one from the stored token and secret. With no stored
     * token it starts the login instead and returns null; the client is built only when that login
     * succeeds.
     */
    private static HttpRequester getClient(
            final Context context,
            final String consumerKey,
            final String consumerSecret
    ) {
        if (oauthClient == null) {
            final SharedPreferences settings = AppUtils.getAppPreferences(context);
            final String token = settings.getString("com.picture.app.prefs.flickr_token", null);
            final String tokenSecret = settings.getString(
                    "com.picture.app.prefs.flickr_token_secret",
                    null
            );
            if (token != null) {
                oauthClient = new HttpRequester(
                        consumerKey,
                        consumerSecret,
                        token,
                        tokenSecret
                );
            } else {
                // No stored token yet: start the login and build the client once it succeeds
                startAuthorization(
                        context,
                        new PhotoSource.AuthorizationCompleteCallback() {
                            @Override
                            public final void call(
                                    final boolean cancelled, final boolean success, final String error
                            ) {
                                if (!cancelled && success) {
                                    final SharedPreferences settings = AppUtils.getAppPreferences(context);
                                    final String token = settings.getString(
                                            "com.picture.app.prefs.flickr_token",
                                            null
                                    );
                                    final String tokenSecret = settings.getString(
                                            "com.picture.app.prefs.flickr_token_secret",
                                            null
                                    );
                                    oauthClient = new HttpRequester(
                                            consumerKey,
                                            consumerSecret,
                                            token,
                                            tokenSecret
                                    );
                                }
                            }
                        },
                        consumerKey,
                        consumerSecret
                );
            }
        }
        return oauthClient;
    }

    /**
     * Asks for one page of the user's photosets, handing the reply to `listener` through
     * `client.send`. `page` and `perPage` pass through as strings, so page 2 with 50 per page
     * sends `page=2` and `per_page=50`. `nojsoncallback=1` with `format=json` asks for bare JSON.
     */
    public static void getPhotosetList(
            final int page,
            final int perPage,
            final Context context,
            final FlickrResponseListener listener,
            final String consumerKey,
            final String consumerSecret) {
        final List<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.add(new BasicNameValuePair("method", "flickr.photosets.getList"));
        getParams.add(new BasicNameValuePair("format", "json"));
        getParams.add(new BasicNameValuePair("nojsoncallback", "1"));
        getParams.add(new BasicNameValuePair("page", Integer.toString(page)));
        getParams.add(new BasicNameValuePair("per_page", Integer.toString(perPage)));
        final HttpRequester client = getClient(context, consumerKey, consumerSecret);
        if (client == null) {
            // The login has just started: this call fails, and the user tries again after it.
            listener.onResult(false, null);
            return;
        }
        client.send(
                HttpRequester.HttpMethod.POST,
                "https://api.flickr.com/services/rest/",
                getParams,
                listener
        );
    }

    /**
     * Lists the photos of one set. `media=photos` leaves out videos, and `extras` asks for each
     * photo's original format, original dimensions and original URL.
     */
    public static void getPhotosetPhotos(
            final String photosetId,
            final int page,
            final int perPage,
            final Context context,
            final FlickrResponseListener listener,
            final String consumerKey,
            final String consumerSecret) {
        final List<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.add(new BasicNameValuePair("method", "flickr.photosets.getPhotos"));
        getParams.add(new BasicNameValuePair("format", "json"));
        getParams.add(new BasicNameValuePair("nojsoncallback", "1"));
        getParams.add(new BasicNameValuePair("photoset_id", photosetId));
        getParams.add(new BasicNameValuePair("page", Integer.toString(page)));
        getParams.add(new BasicNameValuePair("per_page", Integer.toString(perPage)));
        getParams.add(new BasicNameValuePair("media", "photos"));
        getParams.add(new BasicNameValuePair("extras", "original_format,o_dims,url_o"));
        final HttpRequester client = getClient(context, consumerKey, consumerSecret);
        // Same early failure as in `getPhotosetList` when the login has only just been started.
        if (client == null) {
            listener.onResult(false, null);
            return;
        }
        client.send(HttpRequester.HttpMethod.POST, "https://api.flickr.com/services/rest/", getParams, listener);
    }

    /**
     * `user_id=me` limits the search to the signed-in user's own photos, which gives a paged view
     * of their whole photostream.
     */
    public static void searchPhotos(
            final int page,
            final int perPage,
            final Context context,
            final FlickrResponseListener listener,
            final String consumerKey,
            final String consumerSecret) {
        final List<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.add(new BasicNameValuePair("method", "flickr.photos.search"));
        getParams.add(new BasicNameValuePair("format", "json"));
        getParams.add(new BasicNameValuePair("nojsoncallback", "1"));
        getParams.add(new BasicNameValuePair("user_id", "me"));
        getParams.add(new BasicNameValuePair("page", Integer.toString(page)));
        getParams.add(new BasicNameValuePair("per_page", Integer.toString(perPage)));
        getParams.add(new BasicNameValuePair("media", "photos"));
        getParams.add(new BasicNameValuePair("extras", "original_format,o_dims,url_o"));
        final HttpRequester client = getClient(context, consumerKey, consumerSecret);
        if (client == null) {
            listener.onResult(false, null);
            return;
        }
        client.send(HttpRequester.HttpMethod.POST, "https://api.flickr.com/services/rest/", getParams, listener);
    }

    /**
     * Only the token key is checked, not the secret.
     */
    protected static boolean isLoggedIn(final Context context) {
        return StringUtils.isNotEmpty(getSavedToken(context));
    }

    /**
     * Removes the four stored keys, each in its own committed edit.
     */
    protected static void clearCredentials(final Context context) {
        final SharedPreferences settings = AppUtils.getAppPreferences(context);
        settings.edit().remove("com.picture.app.prefs.flickr_username").commit();
        settings.edit().remove("com.picture.app.prefs.flickr_user_nsid").commit();
        settings.edit().remove("com.picture.app.prefs.flickr_token_secret").commit();
        settings.edit().remove("com.picture.app.prefs.flickr_token").commit();
        // The cached client signs with the removed token: the next call builds one anew, or logs in.
        oauthClient = null;
    }

    /**
     * The activity reads the callback only from later events; it is stored before the activity
     * starts.
     */
    protected static void startAuthorization(
            final Context context,
            final PhotoSource.AuthorizationCompleteCallback callback,
            final String consumerKey,
            final String consumerSecret
    ) {
        // The consumer key and secret travel as extras because `onCreate` builds the client from
        // the intent.
        final Intent intent = new Intent(context, Flickr.class);
        intent.putExtra("CONSUMER_KEY", consumerKey);
        intent.putExtra("CONSUMER_SECRET", consumerSecret);
        pendingCallback = callback;
        // Started on the main thread: API calls come from loader threads, and starting an activity
        // walks the views of the activity that starts it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only the callback URL carries `oauth_token` and `oauth_verifier`. Anything else ends the
     * login as failed, with the URL as the error text.
     */
    private void handleOAuthRedirect(final Uri uri) {
        if (uri == null || !uri.toString().startsWith("http://x-oauthflow-flickr")) {
            if (pendingCallback != null) {
                pendingCallback.call(
                        false,
                        false,
                        uri.toString()
                );
                pendingCallback = null;
            }
            finish();
            return;
        }
        final FlickrResponseListener listener = new FlickrResponseListener() {
            @Override
            public final void onResult(final boolean ok, final String text) {
                // A failed exchange is handled as no response: the login ends as failed.
                handleAccessToken(ok ? text : null);
            }
        };
        final String oauthToken = uri.getQueryParameter("oauth_token");
        final String verifier = uri.getQueryParameter("oauth_verifier");
        final List<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.add(new BasicNameValuePair("oauth_verifier", verifier));
        // The request token from the redirect is put on the shared client, so the access-token
        // request is signed with it.
        oauthClient.addHeader(oauthToken);
        oauthClient.send(
                HttpRequester.HttpMethod.POST,
                "https://www.flickr.com/services/oauth/access_token",
                getParams,
                listener
        );
    }

    /**
     * Parses the form-encoded reply:
     * `oauth_token=a&oauth_token_secret=b&user_nsid=c&username=d&fullname=e` gives five bundle
     * entries. A pair with no value, such as `x=`, splits to one part and is skipped, and from
     * `a=b=c` only `b` is stored under `a`.
     */
    private void handleAccessToken(final String text) {
        final Bundle bundle = new Bundle();
        boolean ok = false;
        if (text != null) {
            for (final String param : text.split("&")) {
                if (param != null && param.contains("=")) {
                    final String[] parts = param.split("=");
                    if (parts.length > 1) {
                        bundle.putString(parts[0], parts[1]);
                    }
                }
            }
            final String token = bundle.getString("oauth_token");
            final String tokenSecret = bundle.getString("oauth_token_secret");
            final String userNsid = bundle.getString("user_nsid");
            final String username = bundle.getString("username");
            saveToken(token);
            saveTokenSecret(tokenSecret);
            saveUserNsid(userNsid);
            saveUsername(username);
            // getClient keeps handing out this client, so it signs with the access token from now
            // on rather than with the request token.
            oauthClient.addHeader(token);
            oauthClient.removeHeader(tokenSecret);
            // Success here means only that a reply arrived; which keys it held is not checked.
            ok = true;
        }
        if (pendingCallback != null) {
            pendingCallback.call(
                    false,
                    ok,
                    ok ? bundle.getString("fullname") : text
            );
            pendingCallback = null;
        }
        finish();
    }

    /**
     * Pressing back is the only path that reports `cancelled` as true.
     */
    @Override
    public void onBackPressed() {
        if (pendingCallback != null) {
            pendingCallback.call(
                    true,
                    false,
                    null
            );
            pendingCallback = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The client is rebuilt from the stored token and secret, possibly null, with the consumer
        // pair taken from the intent. The request-token call starts at once, and the `WebView` is
        // shown only after `handleOAuthResult` has the authorize URL.
        super.onCreate(savedInstanceState);
        final SharedPreferences settings = AppUtils.getAppPreferences(this);
        final String token = settings.getString("com.picture.app.prefs.flickr_token", null);
        final String tokenSecret = settings.getString(
                "com.picture.app.prefs.flickr_token_secret",
                null
        );
        oauthClient = new HttpRequester(
                getIntent().getStringExtra("CONSUMER_KEY"),
                getIntent().getStringExtra("CONSUMER_SECRET"),
                token,
                tokenSecret
        );
        webView = new WebView(this);
        // JavaScript is needed by the Flickr login page; the annotation on the class silences the
        // lint warning this raises.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onReceivedError(
                    final WebView view,
                    final int errorCode,
                    final String description,
                    final String failingUrl
            ) {
                DebugLog.warnWithTag(
                        "PictureApp",
                        "Error:"
                                + errorCode
                                + ":"
                                + description
                                + ":"
                                + failingUrl
                );
                // Any page-load error ends the login as failed, passing the error description.
                if (pendingCallback != null) {
                    pendingCallback.call(false, false, description);
                    pendingCallback = null;
                }
                finish();
            }

            @Override
            public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Catching the callback URL keeps the `WebView` from loading that host. Every
                // other URL loads in the same view, and returning `true` marks the URL as handled
                // here.
                if (url.startsWith("http://x-oauthflow-flickr")) {
                    handleOAuthRedirect(Uri.parse(url));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        final FlickrResponseListener listener = new FlickrResponseListener() {
            @Override
            public final void onResult(final boolean ok, final String result) {
                if (ok) {
                    handleOAuthResult(result);
                } else {
                    if (pendingCallback != null) {
                        pendingCallback.call(
                                false,
                                false,
                                result
                        );
                        pendingCallback = null;
                    }
                    finish();
                }
            }
        };
        final List<NameValuePair> getParams = new ArrayList<NameValuePair>();
        // This is the URL Flickr redirects to after approval; `shouldOverrideUrlLoading` and
        // `handleOAuthRedirect` match it by prefix.
        getParams.add(new BasicNameValuePair("oauth_callback", "http://x-oauthflow-flickr"));
        oauthClient.send(
                HttpRequester.HttpMethod.POST,
                "https://www.flickr.com/services/oauth/request_token",
                getParams,
                listener
        );
    }

    /**
     * Splits the request-token reply the same way as `handleAccessToken`. Only
     * `oauth_callback_confirmed=true` counts as success, for example in
     * `oauth_callback_confirmed=true&oauth_token=t&oauth_token_secret=s`.
     */
    private void handleOAuthResult(final String result) {
        final Bundle bundle = new Bundle();
        boolean ok = false;
        if (result != null) {
            for (final String param : result.split("&")) {
                if (param != null && param.contains("=")) {
                    final String[] parts = param.split("=");
                    if (parts.length > 1) {
                        bundle.putString(parts[0], parts[1]);
                    }
                }
            }
        }
        if ("true".equals(bundle.getString("oauth_callback_confirmed"))) {
            ok = true;
            final String token = bundle.getString("oauth_token");
            final String secret = bundle.getString("oauth_token_secret");
            oauthClient.addHeader(token);
            oauthClient.removeHeader(secret);
            final Bundle getParams = new Bundle();
            getParams.putString("oauth_token", token);
            // Builds the authorize URL with the request token as its query parameter.
            final String redirectUrl = RestClient.createGetUrl(
                    "https://www.flickr.com/services/oauth/authorize",
                    getParams
            );
            webView.loadUrl(redirectUrl);
            // The `WebView` becomes the content only here, so on failure the activity finishes
            // without ever showing it.
            setContentView(webView);
        }
        if (!ok) {
            if (pendingCallback != null) {
                pendingCallback.call(
                        false,
                        false,
                        result
                );
                pendingCallback = null;
            }
            finish();
        }
    }

    /**
     * `commit` writes at once, so these values are stored before `pendingCallback` runs, and the
     * callback from `getClient` then reads them back.
     */
    private void saveToken(final String token) {
        final SharedPreferences.Editor editor = AppUtils.getAppPreferences(this).edit();
        editor.putString("com.picture.app.prefs.flickr_token", token).commit();
    }

    private void saveTokenSecret(final String tokenSecret) {
        final SharedPreferences.Editor editor = AppUtils.getAppPreferences(this).edit();
        editor.putString("com.picture.app.prefs.flickr_token_secret", tokenSecret).commit();
    }

    private void saveUserNsid(final String userNsid) {
        final SharedPreferences.Editor editor = AppUtils.getAppPreferences(this).edit();
        editor.putString("com.picture.app.prefs.flickr_user_nsid", userNsid).commit();
    }

    private void saveUsername(final String username) {
        final SharedPreferences.Editor editor = AppUtils.getAppPreferences(this).edit();
        editor.putString("com.picture.app.prefs.flickr_username", username).commit();
    }
}
