/*
 * Signs in to a remote photo API, keeps the returned session values in the app's
 * SharedPreferences, and lists the user's albums and the photos of an album. login posts username
 * and password, then saves the username, base API URL, access token and refresh token. The list
 * requests read those values back, falling back to the photo source's own values, and run on a new
 * thread that reports through a callback. On a 401, 400 or 404 response a list request refreshes
 * the access token and calls itself again with one fewer retry. The stored tokens are therefore
 * state shared by login, refresh and every request.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.network.RestClient;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.photobucket.PhotobucketAccess;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;

public class PhotobucketHelper {
	
	/**
	 * A false result with statusCode -1 means a stored value was missing. A statusCode of 0 means
	 * the request threw before any status arrived.
	 */
	public interface AlbumListCallback {
		void onResult(boolean success, int statusCode, List<PhotobucketAlbum> result);
	}
	
	public interface PhotoListCallback {
		void onResult(boolean success, int statusCode, List<Photo> result);
	}
	
	/**
	 * Removes the base URL, access token and username, each with its own synchronous commit.
	 */
	public static void clearCredentials(Context context) {
		SharedPreferences prefs = AppUtils.getAppPreferences(context);
		prefs.edit().remove("com.picture.app.prefs.photobucket_base_api_url").commit();
		prefs.edit().remove("com.picture.app.prefs.photobucket_access_token").commit();
		prefs.edit().remove("com.picture.app.prefs.photobucket_username").commit();
		
	}
	
	/**
	 * True when the stored access token, or defaultVal if none is stored, passes
	 * StringUtils.isNotEmpty.
	 */
	public static boolean hasAccessToken(Context context, String defaultVal) {
		return StringUtils.isNotEmpty(PhotobucketHelper.getAccessToken(context,defaultVal));
	}
	
	@SuppressWarnings("deprecation")
	public static boolean login(Context context, String username, String password) {
		boolean result = false;
		
		try {
			String url = RestClient.createPrintIOApiUrl("photobucketv2");
			
			HttpPost httpPost = new HttpPost(url);
			// The credentials go in the form body: a URL, query and all, ends up in server and proxy logs.
			List<NameValuePair> credentials = new ArrayList<NameValuePair>();
			credentials.add(new BasicNameValuePair("username", username));
			credentials.add(new BasicNameValuePair("password", password));
			httpPost.setEntity(new UrlEncodedFormEntity(credentials, "UTF-8"));
			AndroidHttpClient httpClient = RestClient.getThreadSafeClient();
			HttpResponse response = httpClient.execute(httpPost);
			String jsonString = EntityUtils.toString(response.getEntity());
			PhotobucketAccess access = PhotobucketAccess.fromJson(jsonString);

					
			// A null result, or one flagged with an error, leaves the stored values untouched.
			if (access != null && !access.isHadError()) {
				PhotobucketHelper.saveUsername(context, access.getUsername());
				PhotobucketHelper.saveBaseApiUrl(context, access.getBase_api_url());
				PhotobucketHelper.saveAccessToken(context, access.getAccess_token());
				PhotobucketHelper.saveRefreshToken(context, access.getRefresh_token());
				result = true;
			}
			
		} catch (ClientProtocolException impossible) {
			impossible.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AccessParseException e) {
			e.printStackTrace();
		}
		
	
		return result;
	}
	
	/**
	 * Starts with two retries. If every try gets 401, that means three requests and two token
	 * refreshes before the callback gets false with 401.
	 */
	protected static void fetchAlbums(Context context, AlbumListCallback cb, PhotobucketPhotoSource photoSource) {
		PhotobucketHelper.requestAlbums(context, cb, 2,photoSource);
	}
	
	/**
	 * limit and offset page through the album's images and go into the query string as given.
	 */
	protected static void fetchAlbumPhotos(Context context, String albumId, int limit, int offset, PhotoListCallback cb, PhotobucketPhotoSource photoSource) {
		PhotobucketHelper.requestAlbumPhotos(context, albumId, limit, offset, cb, 2, photoSource);
	}
	
	private static void saveUsername(Context context, String username) {
		AppUtils.getAppPreferences(context)
				.edit()
				.putString("com.picture.app.prefs.photobucket_username", username)
				.commit();
	}
	
	/**
	 * In each getter, the second argument is what comes back when the key has never been saved.
	 */
	private static String getUsername(Context context, String username) {
		return AppUtils.getAppPreferences(context)
				.getString("com.picture.app.prefs.photobucket_username", username);
	}
	
	private static void saveBaseApiUrl(Context context, String baseApiUrl) {
		AppUtils.getAppPreferences(context)
				.edit()
				.putString("com.picture.app.prefs.photobucket_base_api_url", baseApiUrl)
				.commit();
	}
	
	private static String getBaseApiUrl(Context context, String baseApiUrl) {
		return AppUtils.getAppPreferences(context)
				.getString("com.picture.app.prefs.photobucket_base_api_url", baseApiUrl);
	}
	
	private static void saveAccessToken(Context context, String accessToken) {
		AppUtils.getAppPreferences(context)
				.edit()
				.putString("com.picture.app.prefs.photobucket_access_token", accessToken)
				.commit();
	}
	
	private static String getAccessToken(Context context, String defaultVal) {
		return AppUtils.getAppPreferences(context)
				.getString("com.picture.app.prefs.photobucket_access_token", defaultVal);
	}
	
	private static void saveRefreshToken(Context context, String refreshToken) {
		AppUtils.getAppPreferences(context)
				.edit()
				.putString("com.picture.app.prefs.photobucket_refresh_token", refreshToken)
				.commit();
	}
	
	private static String getRefreshToken(Context context, String defaultVal) {
		return AppUtils.getAppPreferences(context)
				.getString("com.picture.app.prefs.photobucket_refresh_token", defaultVal);
	}
	
	/**
	 * Returns at once. If the base URL, token, username or album id is missing, the callback runs
	 * on the calling thread with -1 and an empty list. Otherwise a new thread makes the request
	 * and calls back from that thread.
	 */
	private static void requestAlbumPhotos(Context context, String albumId, int limit, int offset, PhotoListCallback cb, int requestsLeft, PhotobucketPhotoSource photoSource) {
		final PhotoListCallback callback = cb;
		final Context appContext = context;
		final String albumID = albumId;
		final int rowLimit = limit;
		final int startIndex = offset;
		final int allowedRequests = requestsLeft;
		final List<Photo> result = new ArrayList<Photo>();
		// Stored preferences take precedence; the photo source's values apply only for keys never
		// saved.
		final String username = PhotobucketHelper.getUsername(context, photoSource.getUsername());
		final String baseApiUrl = PhotobucketHelper.getBaseApiUrl(context, photoSource.getBaseApiUrl());
		final String accessToken = PhotobucketHelper.getAccessToken(context, photoSource.getAccessToken());
		final PhotobucketPhotoSource pbSource = photoSource;
		
		if (baseApiUrl == null || accessToken == null || username == null || albumID == null) {
			callback.onResult(false, -1, result);
			return;
		}
		
		Thread t = new Thread() {
			@SuppressLint("DefaultLocale")
			@Override
			public void run() {

				// For example, base URL B, user u, album a, limit 20 and offset 40 give
				// B/v2/users/u/albums/a/media?filter=image&limit=20&offset=40.
				String url = String.format("%s/v2/users/%s/albums/%s/media?filter=image&limit=%d&offset=%d", baseApiUrl, username, albumID, rowLimit, startIndex);
				HttpGet httpGet = new HttpGet(url);
				httpGet.addHeader("Authorization", "Bearer " + accessToken);
				// Stays 0 when execute throws, for example with no network, so the callback then
				// gets false and 0.
				int statusCode = 0;
				boolean success = false;
				
				AndroidHttpClient httpClient = RestClient.getThreadSafeClient();
				
				try {
					HttpResponse response = httpClient.execute(httpGet);
					statusCode = response.getStatusLine().getStatusCode();
				
					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						try {
							JSONObject jsonObj = new JSONObject(EntityUtils.toString(response.getEntity()));
							
							// A missing media array or a photo without originalUrl stops parsing
							// here. Success is still set below, so the callback gets true with the
							// photos read so far.
							try {
								JSONArray albumMedia = jsonObj.getJSONArray("media");
								
								for (int i = 0; i < albumMedia.length(); i++) {
									JSONObject photo = albumMedia.getJSONObject(i);
									// optString gives an empty string when thumbnailUrl is absent,
									// while a missing originalUrl throws.
									String thumbnailPhoto = photo.optString("thumbnailUrl");
									String imagePhoto = photo.getString("originalUrl");
									result.add(new Photo(imagePhoto, thumbnailPhoto));
								}
							} catch(JSONException jsonException) {
								//options: Maybe JsonArray was null, so nothing to parse
								jsonException.printStackTrace();
							}
							
							success = true;
						} catch (JSONException e) {
							// Reached only when the body is not a JSON object, in which case
							// success stays false and the list is empty.
							e.printStackTrace();
						}					
						break;
					case HttpURLConnection.HTTP_UNAUTHORIZED:
					case HttpURLConnection.HTTP_BAD_REQUEST:
					case HttpURLConnection.HTTP_NOT_FOUND:
						// The refresh runs on this worker thread, and the retried call reloads the
						// token from preferences, so a newly saved token is used. This thread
						// returns without calling back and leaves the callback to the retried
						// call, which starts its own thread.
						if (allowedRequests > 0) {
							PhotobucketHelper.refreshAccessToken(appContext,pbSource);
							PhotobucketHelper.requestAlbumPhotos(appContext, albumID, rowLimit, startIndex, callback, allowedRequests - 1, pbSource);
							return;
						} 
						// With no retries left, the callback gets false and the error status.
						break;
					default:
						break;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	
				if(callback != null) {
					callback.onResult(success, statusCode, result);			
				}
			}
		};
		
		t.start();
	}
	
	/**
	 * Same flow as requestAlbumPhotos, without an album id and with album entries instead of
	 * photos.
	 */
	private static void requestAlbums(Context context, AlbumListCallback cb, int requestsLeft, PhotobucketPhotoSource photoSource) {
		final AlbumListCallback callback = cb;
		final Context appContext = context;
		final int allowedRequests = requestsLeft;
		final List<PhotobucketAlbum> result = new ArrayList<PhotobucketAlbum>();
		final String username = PhotobucketHelper.getUsername(context, photoSource.getUsername());
		final String baseApiUrl = PhotobucketHelper.getBaseApiUrl(context, photoSource.getBaseApiUrl());
		final String accessToken = PhotobucketHelper.getAccessToken(context, photoSource.getAccessToken());
		final PhotobucketPhotoSource pbSource = photoSource;
		
		if (baseApiUrl == null || accessToken == null || username == null) {
			callback.onResult(false, -1, result);
			return;
		}
		
		Thread t = new Thread() {
			@Override
			public void run() {
				String url = baseApiUrl + "/v2/users/" + username + "/albums?a=stats";
				HttpGet httpGet = new HttpGet(url);
				httpGet.addHeader("Authorization", "Bearer " + accessToken);
				int statusCode = 0;
				boolean success = false;
				
				AndroidHttpClient httpClient = RestClient.getThreadSafeClient();
				
				try {
					HttpResponse response = httpClient.execute(httpGet);
					statusCode = response.getStatusLine().getStatusCode();
				
					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						try {
							JSONObject jsonObj = new JSONObject(EntityUtils.toString(response.getEntity()));
							
							JSONArray albums = jsonObj.getJSONArray("albums");
							
							for (int i = 0; i < albums.length(); i++) {
								JSONObject album = albums.getJSONObject(i);
								// An album without a stats object or imageCount throws and ends
								// the loop.
								JSONObject albumStats = album.getJSONObject("stats");
								int imageCount = albumStats.getInt("imageCount");
								// Empty albums are skipped. For example, albums with 3 and 0
								// images yield one entry.
								if (imageCount > 0) {
									String name = album.optString("title");
									// An absent or empty title becomes the fixed label.
									if (StringUtils.isEmpty(name)) {
										name = "Your Bucket";
									}
									String photo = album.optString("thumbnailUrl");
									String id = album.getString("id");
									result.add(new PhotobucketAlbum(id, name, photo, imageCount));
								} 
							}
						} catch (JSONException e) {
							// Any JSON error, even from one album, ends the loop. Success is still
							// set below, so the callback gets true with the albums parsed before
							// the error.
							e.printStackTrace();
						}					
						
						success = true;
						break;
					case HttpURLConnection.HTTP_UNAUTHORIZED:
					case HttpURLConnection.HTTP_BAD_REQUEST:
					case HttpURLConnection.HTTP_NOT_FOUND:
						if (allowedRequests > 0) {
							PhotobucketHelper.refreshAccessToken(appContext,pbSource);
							PhotobucketHelper.requestAlbums(appContext, callback, allowedRequests - 1,pbSource);
							return;
						} 
						break;
					default:
						break;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	
				if(callback != null) {
					callback.onResult(success, statusCode, result);			
				}
			}
		};
		
		t.start();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	private static boolean refreshAccessToken(Context context, PhotobucketPhotoSource pbSource) {
		String baseApiUrl = PhotobucketHelper.getBaseApiUrl(context, pbSource.getBaseApiUrl());
		String refreshToken = PhotobucketHelper.getRefreshToken(context, pbSource.getRefreshToken());
		String clientSecret = pbSource.getClientSecret(); 
		String clientId = pbSource.getClientId();
		
		if(clientId == null || clientSecret == null || baseApiUrl == null || refreshToken == null) {
			return false;
		}
		
		boolean success = false;
		
		try {
			String url = String.format("%s%s", baseApiUrl, "/v2/oauth/token");
			HttpPost httpPost = new HttpPost(url);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("grant_type", "refresh_token"));
			nameValuePairs.add(new BasicNameValuePair("refresh_token", refreshToken));
			nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
			nameValuePairs.add(new BasicNameValuePair("client_secret", clientSecret));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			AndroidHttpClient httpClient = RestClient.getThreadSafeClient();
			
			HttpResponse response = httpClient.execute(httpPost);
			String jsonString = EntityUtils.toString(response.getEntity());
			PhotobucketAccess access = PhotobucketAccess.fromJson(jsonString);
	
					
			if (access != null && !access.isHadError()) {
				PhotobucketHelper.saveAccessToken(context, access.getAccess_token());
				PhotobucketHelper.saveRefreshToken(context, access.getRefresh_token());
				success = true;
			}
			
		} catch (ClientProtocolException impossible) {
			impossible.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AccessParseException e) {
			e.printStackTrace();
		}
		
		return success;
	}

}
