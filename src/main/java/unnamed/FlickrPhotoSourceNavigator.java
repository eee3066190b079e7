/*
 * Loads one page of media for a navigator from Flickr. The top level lists photo sets, a photo set
 * lists its own photos, and any other folder lists the results of a photo search. Each loader
 * starts an asynchronous Flickr call and passes it a listener. The listener parses the JSON reply
 * into items, sets hasMoreMedia and calls ready() on an AsyncLoadMediaResult, and the loader
 * returns that waiter's waitOnResult(). The two parsers turn single JSON entries into items and
 * drop entries that fail to parse or whose format is not supported.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Album;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.flickr.Flickr;
import print.io.photosource.impl.flickr.FlickrPhotoSource;

public class FlickrPhotoSourceNavigator extends DefaultPhotoSourceNavigator<FlickrPhotoSource> {
	/**
	 * Original formats that parsePhoto accepts once the value has passed through
	 * StringUtils.normalize; a photo in any other format is left out of the page but still counts
	 * toward hasMoreMedia.
	 */
	private static final List<String> SUPPORTED_FORMATS = Arrays.asList("jpg", "jpeg", "png", "bmp");
	
	public FlickrPhotoSourceNavigator(FlickrPhotoSource photoSource, PhotoSourceNavigatorHolder navigatorHolder) {
		super(photoSource, navigatorHolder);
	}

	/**
	 * Returns null for a null entry, or when id, photos or title is missing or has the wrong type,
	 * because those getX calls throw JSONException; the optional keys fall back to empty strings
	 * and only leave gaps in the thumbnail URL.
	 */
	private FlickrAlbum parseAlbum(JSONObject photoset) {
		if (photoset != null) {
			try {
				FlickrAlbum album = new FlickrAlbum();
				album.setId(photoset.getString("id"));
				
				String primary = photoset.optString("primary");
				String secret = photoset.optString("secret");
				String server = photoset.optString("server");
				String farm = photoset.optString("farm");
				
				album.setPhotosCount(photoset.getInt("photos"));
				JSONObject title = photoset.getJSONObject("title");
				if (title != null) {
					album.setTitle(title.getString("_content"));
					
				}
				String thumbUrl = String.format("http://farm%s.staticflickr.com/%s/%s_%s_", farm, server, primary, secret);
				album.setThumbnailUrl(thumbUrl + "m.jpg");
				return album;			
				
			} catch (JSONException e) {
			}		
		}
		return null;
	}
	
	/**
	 * Returns null for a null entry or an unsupported format; every other field is read with opt
	 * calls, so a missing one becomes an empty string, or 0 for width and height, instead of
	 * failing.
	 */
	private Photo parsePhoto(JSONObject photo) {
		if (photo != null) {
			String originalformat = photo.optString("originalformat");
			if (SUPPORTED_FORMATS.contains(StringUtils.normalize(originalformat))) {
				String farm = photo.optString("farm");
				String server = photo.optString("server");
				String id = photo.optString("id");
				String secret = photo.optString("secret");
				
				String thumbUrl = String.format("http://farm%s.staticflickr.com/%s/%s_%s_", farm, server, id, secret);
				String originalUrl = photo.optString("url_o");
				return new Photo(originalUrl, thumbUrl + "m.jpg", photo.optInt("width_o"), photo.optInt("height_o"));
			}		
		}
		return null;
	}	
	
	private LoadMediaResult loadAlbums(final int offset, final int count) {
		final AsyncLoadMediaResult waiter = new AsyncLoadMediaResult();
		// The first argument is offset + 1, so offset 0 is sent as 1.
		Flickr.getPhotosetList(offset + 1, count, activity, new FlickrResponseListener() {
			@Override
			public void onResult(boolean success, String result) {
				// Holds the raw entry count, not the number of albums kept; hasMoreMedia uses it,
				// so a full page of 20 entries with two unparseable ones yields 18 albums and
				// still reports more media.
				int albumCount = 0;
				if (success) {
					List<Album> items = new ArrayList<Album>();
					// A Photostream entry with a null id heads only the first page; it is a plain
					// Album, not a FlickrAlbum, so onLoadMedia later sends it to loadPhotos.
					if (offset == 0) {
						items.add(new Album(null, "Photostream"));	
					}
					try {
						JSONObject json = new JSONObject(result);
						if ("ok".equals(json.optString("stat"))) {
							JSONObject photosets = json.optJSONObject("photosets");
							if (photosets != null) {
								JSONArray photoset = photosets.optJSONArray("photoset");
								if (photoset != null) {
									albumCount = photoset.length();
									for (int i = 0; i < albumCount; i++) {
										JSONObject jsonObject = photoset.optJSONObject(i);
										if (jsonObject != null) {
											FlickrAlbum flickrAlbum = parseAlbum(jsonObject);
											if (flickrAlbum != null) {
												items.add(flickrAlbum);
											}
										}
									}
								}
							}				
						}
					} catch (JSONException ex) {
						// If parsing fails partway, the albums added so far are kept and still
						// published below.
						ex.printStackTrace();
					}			
					waiter.setItems(items);
					waiter.setHasMoreMedia(albumCount == count);
				} else {
					waiter.setMessage(activity.getString(R.string.please_try_again));
				}
				// ready() runs on both the success and the failure branch, so the waiting loader
				// is released even after a failed call.
				waiter.ready();
			}
		}, photoSource.getConsumerKey(), photoSource.getConsumerSecret());
		return waiter.waitOnResult();	
	}
	
	private LoadMediaResult loadPhotos(final int offset, final int count) {
		final AsyncLoadMediaResult waiter = new AsyncLoadMediaResult();
		Flickr.searchPhotos(offset + 1, count, activity, new FlickrResponseListener() {
			@Override
			public void onResult(boolean success, String result) {
				int photosCount = 0;
				if (success) {
					List<Photo> items = new ArrayList<Photo>();
					try {
						JSONObject  json = new JSONObject(result);
						if ("ok".equals(json.optString("stat"))) {
							JSONObject photos = json.optJSONObject("photos");
							if (photos != null) {
								JSONArray photo = photos.optJSONArray("photo");
								if (photo != null) {
									photosCount = photo.length();
									for (int i = 0; i < photosCount; i++) {
										JSONObject photoJson = photo.optJSONObject(i);
										// parsePhoto handles a null entry itself, so this loop
										// needs no null check.
										Photo supportedPhoto = parsePhoto(photoJson);
										if (supportedPhoto != null) {
											items.add(supportedPhoto);
										}
									}
								}
							}				
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}			
					waiter.setItems(items);
					// Compares the raw photo count with count, so unsupported photos that were
					// skipped do not end paging early.
					waiter.setHasMoreMedia(photosCount == count);
				} else {
					waiter.setMessage(activity.getString(R.string.please_try_again));
				}
				waiter.ready();
			}
		}, photoSource.getConsumerKey(), photoSource.getConsumerSecret());	
		return waiter.waitOnResult();	
	}	
	
	private LoadMediaResult loadPhotosetPhotos(final String photosetId, final int offset, final int count) {
		final AsyncLoadMediaResult waiter = new AsyncLoadMediaResult();
		// Same flow as loadPhotos, but limited to one photo set, and the photos are read from the
		// reply's photoset object.
		Flickr.getPhotosetPhotos(photosetId, offset + 1, count, activity, new FlickrResponseListener() {
			@Override
			public void onResult(boolean success, String result) {
				int photosCount = 0;
				if (success) {
					List<Photo> items = new ArrayList<Photo>();
					try {
						JSONObject  json = new JSONObject(result);
						if ("ok".equals(json.optString("stat"))) {
							JSONObject photoset = json.optJSONObject("photoset");
							if (photoset != null) {
								JSONArray photo = photoset.optJSONArray("photo");
								if (photo != null) {
									photosCount = photo.length();
									for (int i = 0; i < photosCount; i++) {
										JSONObject photoJson = photo.optJSONObject(i);
										Photo supportedPhoto = parsePhoto(photoJson);
										if (supportedPhoto != null) {
											items.add(supportedPhoto);
										}
									}
								}
							}				
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}			
					waiter.setItems(items);
					waiter.setHasMoreMedia(photosCount == count);
				} else {
					waiter.setMessage(activity.getString(R.string.please_try_again));
				}
				waiter.ready();
			}
		}, photoSource.getConsumerKey(), photoSource.getConsumerSecret());	
		return waiter.waitOnResult();	
	}	
	
	/**
	 * Picks the loader by folder: null means the album list, a FlickrAlbum means its photo set,
	 * and any other folder, including the Photostream entry, means the photo search.
	 */
	@Override
	protected LoadMediaResult onLoadMedia(Folder folder, int offset, int count) {
		if (folder == null) {
			return loadAlbums(offset, count);
		} else if (folder instanceof FlickrAlbum) {
			FlickrAlbum album = (FlickrAlbum)folder;
			return loadPhotosetPhotos(album.getId(), offset, count);
		} else {
			return loadPhotos(offset, count);
		}
	}

}
