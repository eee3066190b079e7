package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.piopublic.PhotoData;

/**
 * A photo the user picked: where it comes from (image URL and the service id of its photo
 * source), its place in the selection, its size and the local thumbnail made of it. It travels
 * in intents and is kept as JSON in cart items.
 */
public class GenericPhoto implements PhotoData, Parcelable {

	/** Derived from the image URL; names the downloaded file (<id>.jpg) and keys the photo. */
	private int id;
	private String imageUrl;
	private String thumbnailUrl;
	private int width;
	private int height;
	/** Service id of the photo source the photo is downloaded through. */
	private int service;
	private int indexOfPhoto;
	private String localThumbnailUrl;

	/**
	 * @param service service id of the photo source, e.g. 160 for the host's preselected photos.
	 * @param indexOfPhoto place in the selection, from 0.
	 */
	public GenericPhoto(String imageUrl, String thumbnailUrl, int width, int height, int service, int indexOfPhoto) {
		// The id is recomputed from the URL in every constructor, so it is neither written to JSON
		// nor parcelled. A null URL gives 0, and photos with the same URL share an id.
		this.id = idFor(imageUrl);
		this.imageUrl = imageUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.width = width;
		this.height = height;
		this.service = service;
		this.indexOfPhoto = indexOfPhoto;
	}

	public GenericPhoto(PhotoData photoData, int service, int indexOfPhoto) {
		this(photoData.getImageUrl(), photoData.getThumbnailUrl(), photoData.getWidth(), photoData.getHeight(), service,
				indexOfPhoto);
	}

	public GenericPhoto(JSONObject json) {
		this(json.optString("ImageUrl", null), json.optString("ThumbnailUrl", null), json.optInt("Width"),
				json.optInt("Height"), json.optInt("Service"), json.optInt("IndexOfPhoto"));
		// Set after this(...) because the main constructor takes no local thumbnail.
		this.localThumbnailUrl = json.optString("LocalThumbnailUrl", null);
	}

	private GenericPhoto(Parcel in) {
		// Java evaluates arguments left to right, so these reads follow writeToParcel's order:
		// image URL, thumbnail URL, width, height, service, index.
		this(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
		this.localThumbnailUrl = in.readString();
	}

	private static int idFor(String imageUrl) {
		return imageUrl != null ? imageUrl.hashCode() : 0;
	}

	/** @return the first photo with the given image URL, or null. */
	public static GenericPhoto findByImageUrl(List<GenericPhoto> photos, String imageUrl) {
		for (GenericPhoto photo : photos) {
			// A null imageUrl argument matches no photo. A null list throws.
			if (photo.imageUrl != null && photo.imageUrl.equals(imageUrl)) {
				return photo;
			}
		}
		return null;
	}

	public int getId() {
		return id;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * The URL the print service fetches the image from. Photos are not uploaded anywhere, so it
	 * is the image URL of the photo's source.
	 */
	public String getUploadedImageUrl() {
		return imageUrl;
	}

	public int getService() {
		return service;
	}

	public int getIndexOfPhoto() {
		return indexOfPhoto;
	}

	/**
	 * Changing the index leaves the id unchanged.
	 */
	public void setIndexOfPhoto(int indexOfPhoto) {
		this.indexOfPhoto = indexOfPhoto;
	}

	public String getLocalThumbnailUrl() {
		return localThumbnailUrl;
	}

	public void setLocalThumbnailUrl(String localThumbnailUrl) {
		this.localThumbnailUrl = localThumbnailUrl;
	}

	@Override
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// putOpt leaves out null values, and the JSON constructor reads absent keys back as
			// null.
			json.putOpt("ImageUrl", imageUrl);
			json.putOpt("ThumbnailUrl", thumbnailUrl);
			// Absent ints read back as 0 in the JSON constructor.
			json.put("Width", width);
			json.put("Height", height);
			json.put("Service", service);
			json.put("IndexOfPhoto", indexOfPhoto);
			json.putOpt("LocalThumbnailUrl", localThumbnailUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static final Parcelable.Creator<GenericPhoto> CREATOR = new Parcelable.Creator<GenericPhoto>() {
		public GenericPhoto createFromParcel(Parcel in) {
			return new GenericPhoto(in);
		}

		public GenericPhoto[] newArray(int size) {
			return new GenericPhoto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/** Writes in the order the Parcel constructor reads. */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(imageUrl);
		out.writeString(thumbnailUrl);
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(service);
		out.writeInt(indexOfPhoto);
		out.writeString(localThumbnailUrl);
	}
}
