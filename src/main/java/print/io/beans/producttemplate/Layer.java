package print.io.beans.producttemplate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.imageloader.MyImageView;
import print.io.superactivities.SuperActivityCustomizeProduct;

/**
 * One layer of a print space: a rectangle (X1,Y1)-(X2,Y2) in print pixels, either an IMAGE slot
 * that takes a photo (held in its container) or a DESIGN layer with background/overlay art.
 * JSON: {"Id","Type":"Image"|"Design","X1","Y1","X2","Y2","ZIndex","BackgroundImageUrl",
 * "OverlayImageUrl","IncludedInPrint"} plus "Container" once a photo is placed (written by toJson
 * so a cart item keeps its photos).
 */
public class Layer implements Parcelable {

	public enum LayerType {
		IMAGE, DESIGN;

		// The backend sends "Image" / "Design"; anything else counts as a design layer.
		static LayerType fromName(String name) {
			// The match ignores case, and a null name gives DESIGN.
			return "Image".equalsIgnoreCase(name) ? IMAGE : DESIGN;
		}
	}

	private String id;
	private LayerType type;
	private int x1;
	private int y1;
	private int x2;
	private int y2;
	private int zIndex;
	private String backgroundImageUrl;
	private String overlayImageUrl;
	private boolean includedInPrint;
	private LayerImageContainer container;

	public Layer(JSONObject jo) {
		id = jo.optString("Id");
		type = LayerType.fromName(jo.optString("Type"));
		x1 = jo.optInt("X1");
		y1 = jo.optInt("Y1");
		x2 = jo.optInt("X2");
		y2 = jo.optInt("Y2");
		zIndex = jo.optInt("ZIndex");
		// A missing or null URL stays null, so StringUtils.isNotEmpty tells layers without art apart.
		backgroundImageUrl = jo.isNull("BackgroundImageUrl") ? null : jo.optString("BackgroundImageUrl");
		overlayImageUrl = jo.isNull("OverlayImageUrl") ? null : jo.optString("OverlayImageUrl");
		// A layer without the flag is printed.
		includedInPrint = jo.optBoolean("IncludedInPrint", true);
		JSONObject jsonContainer = jo.optJSONObject("Container");
		if (jsonContainer != null) {
			container = new LayerImageContainer(jsonContainer);
		}
	}

	private Layer(Parcel in) {
		id = in.readString();
		// Only the ordinal is parcelled, so reordering the enum constants changes what existing
		// parcels decode to.
		type = LayerType.values()[in.readInt()];
		x1 = in.readInt();
		y1 = in.readInt();
		x2 = in.readInt();
		y2 = in.readInt();
		zIndex = in.readInt();
		backgroundImageUrl = in.readString();
		overlayImageUrl = in.readString();
		// Byte 1 means true, as writeToParcel writes it.
		includedInPrint = in.readByte() == 1;
		// The class loader lets readParcelable find LayerImageContainer.CREATOR. A null container
		// reads back as null.
		container = in.readParcelable(LayerImageContainer.class.getClassLoader());
	}

	/**
	 * Sorts in place, lowest ZIndex first, so later layers draw on top.
	 */
	public static void sortByZIndex(List<Layer> layers) {
		Collections.sort(layers, new Comparator<Layer>() {
			@Override
			public int compare(Layer lhs, Layer rhs) {
				// Collections.sort is stable, so layers with equal ZIndex keep their list order.
				return lhs.zIndex - rhs.zIndex;
			}
		});
	}

	/**
	 * The first layer of the given type in list order, or null.
	 */
	public static Layer findByType(List<Layer> layers, LayerType type) {
		for (Layer layer : layers) {
			if (layer.type == type) {
				return layer;
			}
		}
		return null;
	}

	/**
	 * Moves this layer's photo onto target; target's photo, if any, comes back here (a swap).
	 * Each preview is recut for its new slot size at the view scale.
	 */
	public void moveImageTo(Layer target, float scale) {
		LayerImageContainer moved = container;
		LayerImageContainer displaced = target.container;
		// The containers are swapped first. Only a container that holds a full bitmap gets its
		// preview recut; one without keeps its preview as it is.
		target.container = moved;
		container = displaced;
		if (moved != null && moved.fullBitmap != null) {
			moved.rescalePreviewBitmap(this, target, scale);
		}
		if (displaced != null && displaced.fullBitmap != null) {
			displaced.rescalePreviewBitmap(target, this, scale);
		}
	}

	/**
	 * Places the photo shown by imageView into this layer: the full bitmap is scaled to cover the
	 * slot (layer size times the view scale) and centred; the matrix maps the full bitmap into the
	 * slot.
	 */
	public void saveImage(MyImageView imageView, SuperActivityCustomizeProduct.PhotoItem photoItem, float scale) {
		Drawable drawable = imageView.getDrawable();
		// The layer keeps its current photo when the view has no bitmap to take.
		if (!(drawable instanceof BitmapDrawable)) {
			return;
		}
		Bitmap fullBitmap = ((BitmapDrawable) drawable).getBitmap();
		LayerImageContainer newContainer = new LayerImageContainer();
		// This is the photo item's own object, so setting the size below changes photoItem.photo
		// too.
		newContainer.photoData = photoItem.photo;
		newContainer.photoData.setWidth(fullBitmap.getWidth());
		newContainer.photoData.setHeight(fullBitmap.getHeight());
		newContainer.fullBitmap = fullBitmap;

		// Ceil keeps a fractional pixel from being cut off. For example, a 1000x800 layer at scale
		// 0.3 gives a 300x240 slot.
		float slotWidth = (float) Math.ceil(getWidth() * scale);
		float slotHeight = (float) Math.ceil(getHeight() * scale);
		// The larger ratio makes the bitmap fill the slot both ways and crops the overflow. A
		// 1200x800 bitmap in the 300x240 slot gets max(0.25, 0.3) = 0.3 and becomes 360x240.
		float coverScale = Math.max(slotWidth / fullBitmap.getWidth(), slotHeight / fullBitmap.getHeight());
		newContainer.matrix = new Matrix();
		newContainer.matrix.postScale(coverScale, coverScale);
		// Centring the example above gives (300 - 360) / 2 = -30, so 30 px are cropped on each
		// side and y stays 0.
		newContainer.matrix.postTranslate((slotWidth - fullBitmap.getWidth() * coverScale) / 2,
				(slotHeight - fullBitmap.getHeight() * coverScale) / 2);
		newContainer.isMatrixInitialized = true;
		newContainer.isPopulated = true;

		// The slot must have a positive width and height, since createBitmap rejects a zero size.
		newContainer.bitmap = Bitmap.createBitmap((int) slotWidth, (int) slotHeight, Bitmap.Config.ARGB_8888);
		new Canvas(newContainer.bitmap).drawBitmap(fullBitmap, newContainer.matrix, null);

		// The old container is cleared only after the new one is built, so a failure above leaves
		// the old photo in place.
		if (container != null) {
			container.clear();
		}
		container = newContainer;
	}

	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.putOpt("Id", id);
			// The canonical "Image" or "Design" is written, whatever casing was read.
			jo.put("Type", type == LayerType.IMAGE ? "Image" : "Design");
			jo.put("X1", x1);
			jo.put("Y1", y1);
			jo.put("X2", x2);
			jo.put("Y2", y2);
			jo.put("ZIndex", zIndex);
			jo.putOpt("BackgroundImageUrl", backgroundImageUrl);
			jo.putOpt("OverlayImageUrl", overlayImageUrl);
			jo.put("IncludedInPrint", includedInPrint);
			if (container != null) {
				jo.put("Container", container.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public LayerType getType() {
		return type;
	}

	public LayerImageContainer getContainer() {
		return container;
	}

	public void setContainer(LayerImageContainer container) {
		this.container = container;
	}

	public String getId() {
		return id;
	}

	public int getX1() {
		return x1;
	}

	public int getX2() {
		return x2;
	}

	public int getY1() {
		return y1;
	}

	public int getY2() {
		return y2;
	}

	public int getWidth() {
		// For example, X1 = 100 and X2 = 400 give 300. The value is negative when X2 < X1.
		return x2 - x1;
	}

	public int getHeight() {
		return y2 - y1;
	}

	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}

	public String getOverlayImageUrl() {
		return overlayImageUrl;
	}

	public boolean isIncludedInPrint() {
		return includedInPrint;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(type.ordinal());
		dest.writeInt(x1);
		dest.writeInt(y1);
		dest.writeInt(x2);
		dest.writeInt(y2);
		dest.writeInt(zIndex);
		dest.writeString(backgroundImageUrl);
		dest.writeString(overlayImageUrl);
		dest.writeByte((byte) (includedInPrint ? 1 : 0));
		// writeParcelable accepts a null container and writes it so that it reads back as null.
		dest.writeParcelable(container, 0);
	}

	public static final Creator<Layer> CREATOR = new Creator<Layer>() {
		@Override
		public Layer createFromParcel(Parcel in) {
			return new Layer(in);
		}

		@Override
		public Layer[] newArray(int size) {
			return new Layer[size];
		}
	};
}
