/*
 * A Dropbox photo source that holds the consumer key and secret and passes them to the static
 * helpers in Dropbox for login, logout and link status. For image downloads it gets an ApiSession
 * through Dropbox.ensureSession, blocking the download thread until any needed login ends, and
 * then signs each image URL with that session. oAuth is transient, so it is not stored with the
 * key and secret and is fetched again on the first download.
 */
package print.io.photosource.impl.dropbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;

import unnamed.ApiSession;
import unnamed.DropboxPhotoSourceNavigator;

public final class DropboxPhotoSource implements PhotoSource
{
	private static final long serialVersionUID = -5574565325289218557L;

	private String consumerKey;
	private String consumerSecret;

	/**
	 * Null until the first download obtains a session. It stays null after a cancelled or failed
	 * login.
	 */
	private transient ApiSession oAuth;

	@Override
	public PhotoSourceNavigator<DropboxPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder photoSourceNavigatorHolder)
	{
		return new DropboxPhotoSourceNavigator(this, photoSourceNavigatorHolder);
	}

	public String getConsumerKey()
	{
		return consumerKey;
	}

	public String getConsumerSecret()
	{
		return consumerSecret;
	}

	@Override
	public String getName(Context context)
	{
		return context.getString(R.string.dropbox);
	}

	@Override
	public Drawable getSelectImagesIcon(Context context)
	{
		return context.getResources().getDrawable(R.drawable.icon_dropbox_60);
	}

	@Override
	public int getServiceId()
	{
		return 21;
	}

	@Override
	public Drawable getSideMenuIcon(Context context)
	{
		// The icon depends only on whether a token is stored.
		return isAuthorized(context)
			? context.getResources().getDrawable(R.drawable.icon_dropbox_white)
			: context.getResources().getDrawable(R.drawable.icon_dropbox_transparent);
	}

	@Override
	public boolean isAuthorized(Context context)
	{
		return Dropbox.isLinked(context);
	}

	@Override
	public boolean isVisibleInSideMenu()
	{
		return true;
	}

	@Override
	public void login(Activity activity, AuthorizationCompleteCallback callback)
	{
		Dropbox.startAuthorization(activity, callback, consumerKey, consumerSecret);
	}

	@Override
	public void logout(Activity activity)
	{
		Dropbox.clearToken(activity);
	}

	@Override
	public HttpURLConnection openConnectionForImageDownload(Context context, String urlString) throws IOException
	{
		// The outer check skips the lock once a session exists. The inner check lets only one
		// thread at a time ask for one. If that attempt leaves oAuth null, the next caller starts
		// another.
		if (oAuth == null)
		{
			synchronized (this)
			{
				if (oAuth == null)
				{
					// Block until the session is available
					final CountDownLatch latch = new CountDownLatch(1);
					Dropbox.ensureSession(context, new ApiSession.Listener()
					{
						@Override
						public void onSession(ApiSession oAuth)
						{
							// With a stored token this runs on the calling thread before await, so
							// the count is already zero and await returns at once.
							DropboxPhotoSource.this.oAuth = oAuth;
							latch.countDown();
						}
					},
					consumerKey, consumerSecret);

					try
					{
						// Blocks the calling thread, so this must not run on the main thread. If
						// authorization is cancelled or fails, onSession runs with null.
						latch.await();
					}
					catch (InterruptedException e)
					{
						// The interrupt is kept for the caller; oAuth may still be null.
						Thread.currentThread().interrupt();
						e.printStackTrace();
					}
				}
			}
		}

		// A missing session surfaces to callers as an I/O failure.
		if (oAuth == null)
		{
			throw new IOException("No Dropbox session: the login was cancelled, failed or interrupted");
		}

		// The URL is signed by the session, and openConnection only builds the connection; it does
		// not send a request.
		return (HttpURLConnection)new URL(oAuth.signUrl(urlString)).openConnection();
	}

	public void setConsumerKey(String consumerKey)
	{
		this.consumerKey = consumerKey;
	}

	public void setConsumerSecret(String consumerSecret)
	{
		this.consumerSecret = consumerSecret;
	}
}
