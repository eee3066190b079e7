/*
 * Sends one HTTP request per send call on an AsyncTask, through a shared AndroidHttpClient and an
 * ApiSession built from the four credential strings. The background step builds a GET, POST, PUT
 * or DELETE request, passes it with its params to the session's prepareRequest, executes it and
 * reads the body as a string. The UI-thread step hands the success flag and the body to the
 * listener. Each exception is printed and reported as false.
 */
package unnamed;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.EntityUtils;

import print.io.network.RestClient;

public class HttpRequester {

	// The SDK's shared client: Apache's DefaultHttpClient cannot open TLS connections next to the
	// older org.apache.http classes the platform still carries.
	AndroidHttpClient httpClient = RestClient.getThreadSafeClient();
	ApiSession session;

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	};

	public interface RequestSentListener {
		public void onRequestSent(HttpRequester httpRequest);
	}
	
	public HttpRequester(
			String apiKey, 
			String secret,
			String token,
			String tokenSecret) {
		session = new ApiSession(apiKey, secret, token, tokenSecret);
	}

	public ApiSession getSession() {
		return session;
	}

	public void addHeader(String header){
		session.setToken(header);
	}

	public void send(final HttpMethod method, final String url, 
			final List<NameValuePair> params,
			final FlickrResponseListener listener) {

		// Each call creates a new task, so responseBody, request and statusCode belong to that
		// single request.
		new AsyncTask<Void, Void, Boolean>() {
			private String responseBody;
			private HttpUriRequest request;
			private int statusCode;

			protected Boolean executeRequest(Void... v) {
				String paramsString = "";
				switch(method){
				case GET:
					// GET and DELETE put the params in the URL, UTF-8 form-encoded and joined to
					// url with '&'; with null params the url is used unchanged.
					paramsString = (params != null) ? ('&' + URLEncodedUtils.format(params, "utf-8")) : "";
					request = new HttpGet(url + paramsString);
					break;
				case POST:
					request = new HttpPost(url);
					// POST and PUT send the params as a form-encoded body; if encoding fails the
					// error is only printed and the request goes out without a body.
					if(params != null)
						try {
							((HttpPost) request).setEntity(new UrlEncodedFormEntity(params));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					break;
				case PUT:
					request = new HttpPut(url);
					if(params != null)
						try {
							((HttpPut) request).setEntity(new UrlEncodedFormEntity(params));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					break;
				case DELETE:
					paramsString = (params != null) ? ('&' + URLEncodedUtils.format(params, "utf-8")) : "";
					request = new HttpDelete(url + paramsString);
					break;
				}
				session.prepareRequest(request, params);
				HttpResponse response;
				try {
					response = httpClient.execute(request);
					// A null response, or a response without an entity, counts as failure, and the
					// listener then gets false with a null body.
					if (response == null) {
						return false;
					}
					StatusLine status = response.getStatusLine();
					if (status != null) {
						statusCode = status.getStatusCode();
					}
					try {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							responseBody = EntityUtils.toString(entity);
						} else {
							return false;
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} catch (NullPointerException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			protected void deliverResult(Boolean result) {
				// The listener is optional; with null the result is dropped.
				if (listener != null) {
					listener.onResult(result, responseBody);
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return executeRequest(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the UI thread, so the listener is always called there.
				deliverResult(result);
			}

		}.execute((Void) null);
	}
	
	public void removeHeader(String name){
		session .setTokenSecret(name);
	}
}
