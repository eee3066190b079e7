package print.io.beans.producttemplate;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.GenericPhoto;

import unnamed.AppUtils;

/**
 * Photo placed in a template layer: the full bitmap, a cropped preview bitmap and the matrix that
 * maps between them. Bitmaps are kept only in the Parcel form, not in the JSON.
 */
public class LayerImageContainer implements Parcelable, Cloneable {

	public Bitmap bitmap;

	public int bitmapManagerScale;

	public boolean isMatrixInitialized;

	public boolean isPopulated;

	public Bitmap fullBitmap;

	public Matrix matrix;

	public GenericPhoto photoData;

	public double scale;

	public LayerImageContainer() {
		this.clear();
	}

	public LayerImageContainer(JSONObject json) {
		this.isPopulated = json.optBoolean("isPopulated");
		// -1 is the same "no scale yet" value that clear() and rescalePreviewBitmap set.
		this.scale = json.optDouble("scale", -1);
		this.bitmapManagerScale = json.optInt("bitmapManagerScale");
		this.isMatrixInitialized = json.optBoolean("isMatrixInitialized");
		// The matrix is rebuilt only for populated containers; otherwise it stays null even though
		// toJson always writes one.
		if (isPopulated) {
			this.matrix = new Matrix();
			JSONArray jsonMatrix = json.optJSONArray("matrix");
			if (jsonMatrix != null) {
				// An android Matrix always has 9 values; missing entries read as NaN from
				// optDouble.
				float[] matrixFloats = new float[9];
				for (int i = 0; i < matrixFloats.length; i++)
					matrixFloats[i] = (float) jsonMatrix.optDouble(i);
				this.matrix.setValues(matrixFloats);
			}
		}
		JSONObject jsonPhotoData = json.optJSONObject("photoData");
		if (jsonPhotoData != null)
			this.photoData = new GenericPhoto(jsonPhotoData);
	}

	/**
	 * Fields must be read in the same order writeToParcel writes them.
	 */
	private LayerImageContainer(Parcel p) {
		this.isPopulated = p.readByte() == 1;
		this.fullBitmap = p.readParcelable(Bitmap.class.getClassLoader());
		this.scale = p.readDouble();
		this.bitmapManagerScale = p.readInt();
		this.bitmap = p.readParcelable(Bitmap.class.getClassLoader());
		// The array must be exactly 9 long, as readFloatArray requires the written length to
		// match.
		float[] matrixFloats = new float[9];
		p.readFloatArray(matrixFloats);
		this.matrix = new Matrix();
		this.matrix.setValues(matrixFloats);
		this.isMatrixInitialized = p.readByte() == 1;

		this.photoData = p.readParcelable(GenericPhoto.class.getClassLoader());
	}

	public void clear() {
		this.isPopulated = false;
		this.fullBitmap = null;
		this.scale = -1;
		this.bitmap = null;
		this.matrix = new Matrix();
		this.isMatrixInitialized = false;
		this.photoData = null;
		this.bitmapManagerScale = 1;
	}

	/**
	 * Takes over every field of other; the matrix is copied so later edits of one do not move the
	 * other. Copying a container onto itself leaves it as it is.
	 */
	public void copyFrom(LayerImageContainer other) {
		this.bitmap = other.bitmap;
		this.bitmapManagerScale = other.bitmapManagerScale;
		this.isMatrixInitialized = other.isMatrixInitialized;
		this.isPopulated = other.isPopulated;
		this.fullBitmap = other.fullBitmap;
		this.matrix = other.matrix != null ? new Matrix(other.matrix) : null;
		this.photoData = other.photoData;
		this.scale = other.scale;
	}

	@Override
	public Object clone() {
		return AppUtils.deepCopyParcelable(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Needs fullBitmap to be non-null. It rebuilds the preview crop and matrix only when the
	 * scaled size of comparedLayer differs from that of layer.
	 */
	public void rescalePreviewBitmap(Layer layer, Layer comparedLayer, float bitmapManagerScale) {
		// We want to compare layer dimensions in pixels of the bitmap area
		// rather than in absolute pixels
		// hence we calculate the scaled values of width and height
		double layerScaledWidth = Math.ceil(layer.getWidth() * bitmapManagerScale);
		double layerScaledHeight = Math.ceil(layer.getHeight() * bitmapManagerScale);

		double comparedLayerScaledWidth = Math.ceil(comparedLayer.getWidth() * bitmapManagerScale);
		double comparedLayerScaledHeight = Math.ceil(comparedLayer.getHeight() * bitmapManagerScale);

		// Nothing to do if none of those preview area sizes has been changed
		if ((layerScaledWidth != comparedLayerScaledWidth) || (layerScaledHeight != comparedLayerScaledHeight)) {

			int originalWidth = fullBitmap.getWidth();
			int originalHeight = fullBitmap.getHeight();
			scale = -1;
			// Scale factor needed to properly set up the Matrix for the new bitmap
			float mScaleFactor = (float) Math.max(comparedLayerScaledWidth / originalWidth, comparedLayerScaledHeight / originalHeight);
			Bitmap mScaledBitmap;
			int offsetX, offsetY;

			if (comparedLayerScaledWidth / originalWidth >= comparedLayerScaledHeight / originalHeight) {
				// Width is the constraining dimension
				// Width of the bitmap will be made equal to the ScaledWidth
				mScaledBitmap = Bitmap.createScaledBitmap(fullBitmap, (int) (originalWidth * comparedLayerScaledWidth / originalWidth),
						(int) (originalHeight * comparedLayerScaledWidth / originalWidth), true);
				// The offset equals half the amount of pixels
				// that the bitmap extends beyond the slot dimensions
				offsetX = (int) (((originalWidth * comparedLayerScaledWidth / originalWidth) - comparedLayerScaledWidth) / 2);
				offsetY = (int) (((originalHeight * comparedLayerScaledWidth / originalWidth) - comparedLayerScaledHeight) / 2);
			} else {
				// Height is the constraining dimension
				// Height of the bitmap will be made equal to the ScaledHeight
				mScaledBitmap = Bitmap.createScaledBitmap(fullBitmap, (int) (originalWidth * comparedLayerScaledHeight / originalHeight),
						(int) (originalHeight * comparedLayerScaledHeight / originalHeight), true);
				// The offset equals half the amount of pixels
				// that the bitmap extends beyond the slot dimensions
				offsetX = (int) (((originalWidth * comparedLayerScaledHeight / originalHeight) - comparedLayerScaledWidth) / 2);
				offsetY = (int) (((originalHeight * comparedLayerScaledHeight / originalHeight) - comparedLayerScaledHeight) / 2);

			}
			Log.i("RescalePreviewBitmap", "Scaled bitmap : " + mScaledBitmap.getWidth() + " x " + mScaledBitmap.getHeight());
			Log.i("RescalePreviewBitmap", "Offset: x=" + offsetX + " y=" + offsetY);

			Log.i("RescalePreviewBitmap", "Slot size: " + (int) comparedLayerScaledWidth + " x " + (int) comparedLayerScaledHeight);
			// The crop only stays inside mScaledBitmap because cover scaling makes it at least as
			// large as the slot on both sides; int truncation can make it one pixel short.
			bitmap = Bitmap.createBitmap(mScaledBitmap, offsetX, offsetY, (int) comparedLayerScaledWidth, (int) comparedLayerScaledHeight);

			matrix = new Matrix();
			// Translate back by the crop offset, scaled down by mScaleFactor since the scale is applied afterwards
			matrix.setTranslate(-offsetX / mScaleFactor, -offsetY / mScaleFactor);
			matrix.postScale(mScaleFactor, mScaleFactor);
			AppUtils.logMatrix(matrix, "afterRescaling");

			isMatrixInitialized = true;
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("isPopulated", this.isPopulated);
			json.putOpt("scale", this.scale);
			json.putOpt("bitmapManagerScale", this.bitmapManagerScale);
			json.putOpt("isMatrixInitialized", this.isMatrixInitialized);
			if (this.matrix != null) {
				JSONArray jsonMatrix = new JSONArray();
				float[] matrixFloats = new float[9];
				this.matrix.getValues(matrixFloats);
				for (float f : matrixFloats)
					jsonMatrix.put(f);
				json.putOpt("matrix", jsonMatrix);
			}
			if (this.photoData != null)
				json.putOpt("photoData", this.photoData.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte((byte) (isPopulated ? 1 : 0));
		out.writeParcelable(fullBitmap, 0);
		out.writeDouble(scale);
		out.writeInt(bitmapManagerScale);
		out.writeParcelable(bitmap, 0);

		float[] matrixFloats = new float[9];
		// A null matrix is written as nine zeros so the reader always finds 9 floats.
		if (matrix != null)
			matrix.getValues(matrixFloats);
		out.writeFloatArray(matrixFloats);

		out.writeByte((byte) (isMatrixInitialized ? 1 : 0));

		out.writeParcelable(photoData, 0);
	}

	public static final Parcelable.Creator<LayerImageContainer> CREATOR = new Parcelable.Creator<LayerImageContainer>() {
		public LayerImageContainer createFromParcel(Parcel in) {
			return new LayerImageContainer(in);
		}

		public LayerImageContainer[] newArray(int size) {
			return new LayerImageContainer[size];
		}
	};
}
