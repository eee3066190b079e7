/*
 * Loads one page of the Facebook browser through the Graph API. With no folder it lists the user's
 * albums as TaggedAlbums whose tag is the path of their photos; with an album it lists that
 * album's photos. RestClient runs the request asynchronously, its callback fills an
 * AsyncLoadMediaResult and calls ready, and onLoadMedia returns what waitOnResult gives back.
 */
package unnamed;

import android.os.Bundle;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.network.RestClient;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Item;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.facebook.FacebookPhotoSource;

/**
 * Browses Facebook over the Graph API with the active session's access token: the user's albums,
 * then the photos of one, a page at a time while Graph links a next page.
 */
public class FacebookPhotoSourceNavigator extends DefaultPhotoSourceNavigator<FacebookPhotoSource> {

	public FacebookPhotoSourceNavigator(FacebookPhotoSource photoSource, PhotoSourceNavigatorHolder holder) {
		super(photoSource, holder);
	}

	@Override
	protected LoadMediaResult onLoadMedia(final Folder folder, int pageIndex, int pageSize) {
		final AsyncLoadMediaResult result = new AsyncLoadMediaResult();

		Bundle params = new Bundle();
		params.putString("access_token", Session.getActiveSession().getAccessToken());
		params.putString("fields", folder == null ? "id,name,picture" : "id,picture,source,width,height");
		params.putString("limit", String.valueOf(pageSize));
		// Graph pages by offset, so page 2 with a page size of 20 asks for items from offset 40.
		params.putString("offset", String.valueOf(pageIndex * pageSize));
		// An album's tag is the Graph path of its photos.
		String path = folder == null ? "me/albums" : ((TaggedAlbum) folder).getTag();

		RestClient.asyncGet("https://graph.facebook.com/" + path, params, new FlickrResponseListener() {
			@Override
			public void onResult(boolean success, String body) {
				try {
					// A failed request leaves the object null, so it takes the same retry-message
					// branch as a body that has no data array.
					JSONObject object = success ? new JSONObject(body) : null;
					JSONArray data = object == null ? null : object.optJSONArray("data");
					if (data == null) {
						// Graph answers an error object instead, e.g. for an expired token.
						result.setMessage(activity.getString(R.string.please_try_again));
					} else {
						List<Item> items = new ArrayList<Item>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject entry = data.getJSONObject(i);
							if (folder == null) {
								// The tag is the album id plus "/photos", e.g. "123/photos", which
								// a later call for this album appends to the Graph base URL.
								TaggedAlbum album = new TaggedAlbum(entry.getString("id") + "/photos", entry.optString("name"),
										entry.getString("id"));
								JSONObject picture = entry.optJSONObject("picture");
								// An album cover sits at picture.data.url; an album without one
								// gets no thumbnail here.
								if (picture != null && picture.optJSONObject("data") != null) {
									album.setThumbnailUrl(picture.optJSONObject("data").optString("url"));
								}
								items.add(album);
							} else {
								// Width and height become 0 when Graph leaves them out, but a
								// missing source throws JSONException and ends the page.
								items.add(new Photo(entry.getString("source"), entry.optString("picture"), entry.optInt("width"),
										entry.optInt("height")));
							}
						}
						result.setItems(items);
						JSONObject paging = object.optJSONObject("paging");
						// More pages are offered only while Graph returns a paging.next link.
						result.setHasMoreMedia(paging != null && paging.has("next"));
					}
				} catch (JSONException e) {
					// A missing id or source throws before setItems, so the page carries only the
					// message.
					result.setMessage(activity.getString(R.string.please_try_again));
				}
				// Called after both the parsing branch and the JSONException branch, so the result
				// is marked ready either way.
				result.ready();
			}
		});
		return result.waitOnResult();
	}
}
