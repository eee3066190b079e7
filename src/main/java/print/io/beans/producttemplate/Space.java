/*
 * Space holds one printable area of a product template: its layers, an optional crop rectangle, a
 * print size and a quantity. It can be built from template JSON, from a SpaceResponse through that
 * JSON, or from a Parcel. The JSON constructor puts the layers through Layer.sortByZIndex and
 * takes the print size from the DESIGN layers. exportImgManip walks the layers in that order to
 * build a nested canvas/combine command tree, then may add crop and jpg steps. toJson,
 * writeToParcel and the Parcel constructor carry the same fields, and the two parcel methods must
 * keep the same field order.
 */
package print.io.beans.producttemplate;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.producttemplate.Layer.LayerType;
import unnamed.StringUtils;
import unnamed.AppUtils;

public class Space implements Parcelable, Cloneable {
	private String id;
	private int index;

	/**
	 * Crop rectangle passed to the export; when all four are zero, hasFinalCoordinates reports
	 * that there is no crop.
	 */
	private int finalX1;
	private int finalX2;
	private int finalY1;
	private int finalY2;

	private int defaultRotation;

	private List<Layer> layers;

	/**
	 * Taken from a DESIGN layer, not read from JSON, and toJson does not write them; parsing that
	 * JSON again works them out from the layers.
	 */
	private int printWidth;
	private int printHeight;
	/**
	 * Divides the image matrices in exportImgManip; it defaults to 1 when GlobalScale is missing.
	 */
	private float globalScale;
	private int quantity;

	public Space(JSONObject jo) {
		id = jo.optString("Id");
		index = jo.optInt("Index");
		finalX1 = jo.optInt("FinalX1");
		finalX2 = jo.optInt("FinalX2");
		finalY1 = jo.optInt("FinalY1");
		finalY2 = jo.optInt("FinalY2");
		defaultRotation = jo.optInt("DefaultRotation");
		// When Layers is missing, layers stays null and the print size stays 0.
		JSONArray ja = jo.optJSONArray("Layers");
		if (ja != null) {
			layers = new ArrayList<>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				layers.add(new Layer(ja.optJSONObject(i)));
			}

			Layer.sortByZIndex(layers);

			// Each DESIGN layer overwrites the size, so the last one in sorted order wins, and
			// with none the size stays 0.
			if (!layers.isEmpty())
				for (Layer layer : layers) {
					if (layer.getType() == LayerType.DESIGN) {
						printWidth = layer.getWidth();
						printHeight = layer.getHeight();
					}
			}

		}
		globalScale = (float) jo.optDouble("GlobalScale", 1);
		quantity = jo.optInt("Quantity", 1);
	}

	/**
	 * Going through toJson lets both sources share one parsing path.
	 */
	public Space(SpaceResponse spaceResponse) {
		this(spaceResponse.toJson());
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public Space(Parcel in) {
		id = in.readString();
		index = in.readInt();
		finalX1 = in.readInt();
		finalX2 = in.readInt();
		finalY1 = in.readInt();
		finalY2 = in.readInt();
		defaultRotation = in.readInt();
		layers = in.createTypedArrayList(Layer.CREATOR);
		printWidth = in.readInt();
		printHeight = in.readInt();
		globalScale = in.readFloat();
		quantity = in.readInt();
	}

	/**
	 * Any nonzero coordinate counts, so a rectangle with only finalX2 = 500 still yields a crop
	 * command.
	 */
	private boolean hasFinalCoordinates() {
		return !(finalY2 == 0 && finalX2 == 0 && finalY1 == 0 && finalX1 == 0);
	}

	@Override public Object clone() {
		return AppUtils.deepCopyParcelable(this);
	}

	/**
	 * No lower bound is enforced, so quantity can reach zero or go negative.
	 */
	public void decrementQuantity() {
		--quantity;
	}

	public void decrementQuantityBy(int amount) {
		quantity -= amount;
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * An empty bgColor leaves the canvas colour unset; otherwise its first three characters are
	 * dropped and "#" is put in front. A quality below 100 adds jpg conversion commands.
	 */
	public JSONObject exportImgManip(String bgColor, int quality) {
		JSONObject imgManips = new JSONObject();
		try {
			imgManips.put("name", "canvas");
			JSONObject settings = new JSONObject();
			settings.put("height", Integer.toString(printHeight));
			settings.put("width", Integer.toString(printWidth));
			if (!bgColor.equals(""))
				settings.put("color", "#" + bgColor.substring(3));

			imgManips.put("settings", settings);
			// Combine command of the final canvas
			JSONObject combine = new JSONObject();
			combine.put("name", "combine");
			StringBuilder strMap = new StringBuilder();
			// Holds the sub layers
			JSONArray layerJArray = new JSONArray();
			// Counts each layer that passes the print check, including IMAGE layers skipped for
			// being unpopulated and types with no case. For example, an unpopulated image followed
			// by a design gives the design the map entry "1=...".
			int layerIndex = 0;
			for (Layer l : layers) {
				// Layers left out of the print do not advance layerIndex.
				if(!l.isIncludedInPrint()){
					continue;
				}
				switch (l.getType()) {
					case IMAGE:
						LayerImageContainer imgContainer = l.getContainer();
						if (imgContainer == null || !imgContainer.isPopulated) {
							break;
						}
						String imgUrl = imgContainer.photoData.getUploadedImageUrl();
						float[] values = new float[9];
						float[] resizedValues = new float[9];
						imgContainer.matrix.getValues(values);
						// Undoes both the screen and bitmap scaling; with globalScale 2 and
						// bitmapManagerScale 0.5, downScale is 1 / (2 * 0.5) = 1.
						float downScale = 1f / (globalScale * imgContainer.bitmapManagerScale);
						// adjust matrix values to fit the actual bitmap scale, not our screen scaling...
						values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] * imgContainer.bitmapManagerScale;
						values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] * imgContainer.bitmapManagerScale;
						Matrix resizeMatrix = new Matrix();
						resizeMatrix.setValues(values);
						// Post-scaling also shrinks the translation set just above, so the mapped
						// rectangle lands in print coordinates.
						resizeMatrix.postScale(downScale, downScale);
						resizeMatrix.getValues(resizedValues);
						// build matrix string...
						String matrixString = (resizedValues[Matrix.MSCALE_X] + "," + resizedValues[Matrix.MSKEW_Y] + ","
								+ resizedValues[Matrix.MSKEW_X] + "," + resizedValues[Matrix.MSCALE_Y] + ",0,0");

						// The bitmap bounds at bitmap scale, mapped through resizeMatrix, give its
						// placed box. For example, left -12.7 and top 30.2 become "0=-12+30",
						// since the cast truncates toward zero and %+d forces a sign.
						RectF source = new RectF(0, 0, imgContainer.photoData.getWidth() * imgContainer.bitmapManagerScale, imgContainer.photoData.getHeight() * imgContainer.bitmapManagerScale);
						RectF dest = new RectF();
						resizeMatrix.mapRect(dest, source);
						String strEntry = String.format(Locale.US, "0=%+d%+d", (int) dest.left, (int) dest.top);
						int w = l.getWidth();
						int h = l.getHeight();
						int x = l.getX1();
						int y = l.getY1();
						JSONObject subLayer = new JSONObject();
						subLayer.put("name", "canvas");
						JSONObject subSettings = new JSONObject();
						subSettings.put("index", Integer.toString(layerIndex));
						subSettings.put("height", Integer.toString(h));
						subSettings.put("width", Integer.toString(w));
						if (!bgColor.equals(""))
							subSettings.put("color", "#" + bgColor.substring(3));
						subLayer.put("settings", subSettings);
						JSONArray subCommands = new JSONArray();
						JSONObject subCombine = new JSONObject();
						subCombine.put("name", "combine");
						JSONObject subCombineSettings = new JSONObject();
						subCombineSettings.put("map", strEntry);

						subCombine.put("args", subCombineSettings);
						subCommands.put(subCombine);
						subLayer.put("commands", subCommands);
						JSONArray subLayers = new JSONArray();
						JSONObject imageLayer = new JSONObject();
						imageLayer.put("name", "image");
						JSONObject imageSettings = new JSONObject();
						imageSettings.put("index", "0");
						imageSettings.put("uri", imgUrl);

						imageLayer.put("settings", imageSettings);
						JSONArray imageLayers = new JSONArray();
						JSONObject affine = new JSONObject();
						affine.put("name", "affine");
						JSONObject affineSettings = new JSONObject();
						affineSettings.put("matrix", matrixString);
						affine.put("args", affineSettings);

						imageLayers.put(affine);
						imageLayer.put("commands", imageLayers);
						subLayers.put(imageLayer);
						subLayer.put("layers", subLayers);
						layerJArray.put(subLayer);
						// Places this sub-canvas in the final canvas at the layer's X1/Y1; index 2
						// at (100, 50) appends "2=+100+50,".
						strMap.append(String.format(Locale.US, "%d=%+d%+d,", layerIndex, x, y));
						break;
					case DESIGN:
						String backgroundUrl = l.getBackgroundImageUrl();
						int bw = l.getWidth();
						int bh = l.getHeight();
						int bx = l.getX1();
						int by = l.getY1();
						// Sub layer
						JSONObject bSubLayer = new JSONObject();
						bSubLayer.put("name", "canvas");
						JSONObject bSubSettings = new JSONObject();
						bSubSettings.put("index", Integer.toString(layerIndex));
						bSubSettings.put("height", Integer.toString(bh));
						bSubSettings.put("width", Integer.toString(bw));
						// The sub-canvas is transparent, and the background image is combined at
						// its origin without an affine step.
						bSubSettings.put("color", "#00000000");
						bSubLayer.put("settings", bSubSettings);
						JSONArray bSubCommands = new JSONArray();
						JSONObject bSubCombine = new JSONObject();
						bSubCombine.put("name", "combine");
						JSONObject bSubCombineSettings = new JSONObject();
						bSubCombineSettings.put("map", "0=+0+0");

						bSubCombine.put("args", bSubCombineSettings);
						bSubCommands.put(bSubCombine);
						bSubLayer.put("commands", bSubCommands);
						JSONArray bSubLayers = new JSONArray();
						JSONObject bImageLayer = new JSONObject();
						bImageLayer.put("name", "image");
						JSONObject bImageSettings = new JSONObject();
						bImageSettings.put("index", "0");
						bImageSettings.put("uri", backgroundUrl);
						bImageLayer.put("settings", bImageSettings);

						bSubLayers.put(bImageLayer);
						bSubLayer.put("layers", bSubLayers);
						layerJArray.put(bSubLayer);
						strMap.append(String.format(Locale.US, "%d=%+d%+d,", layerIndex, bx, by));

						break;
					default:
						break;
				}
				layerIndex++;
			}
			JSONArray jaCommands =  new JSONArray();
			JSONObject combineArgs = new JSONObject();
			// Remove last comma if any...
			if (strMap.length() > 0)
				strMap.deleteCharAt(strMap.length() - 1);
			combineArgs.put("map", strMap.toString());
			combine.put("args", combineArgs);
			jaCommands.put(combine);
			// Crop is appended after combine, so it applies to the assembled canvas.
			if (hasFinalCoordinates()) {
				JSONObject crop = new JSONObject();
				crop.put("name", "crop");
				JSONObject args = new JSONObject();
				args.put("x1", finalX1);
				args.put("x2", finalX2);
				args.put("y1", finalY1);
				args.put("y2", finalY2);
				crop.put("args", args);
				jaCommands.put(crop);
			}
			// Convert to jpg at full quality when compression is needed (any quality below 100)
			if (quality < 100) {
				JSONObject convert = new JSONObject();
				convert.put("name", "convert");
				// Unlike the other commands, convert carries an index field, set to 999.
				convert.put("index", 999);
				JSONObject convertArgs = new JSONObject();
				convertArgs.put("format", "jpg");
				convert.put("args", convertArgs);
				jaCommands.put(convert);
				JSONObject quality100 = new JSONObject();
				quality100.put("name", "quality");
				JSONObject quality100Args = new JSONObject();
				quality100Args.put("value", 100);
				quality100.put("args", quality100Args);
				jaCommands.put(quality100);
			}
			imgManips.put("commands", jaCommands);
			imgManips.put("layers", layerJArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgManips;
	}

	public int getDefaultRotation() {
		return defaultRotation;
	}

	public int getFinalX1() {
		return finalX1;
	}

	public int getFinalX2() {
		return finalX2;
	}

	public int getFinalY1() {
		return finalY1;
	}

	public int getFinalY2() {
		return finalY2;
	}

	public Layer getFirstImageLayer() {
		return Layer.findByType(layers, LayerType.IMAGE);
	}

	public float getGlobalScale() {
		return globalScale;
	}

	public String getId() {
		return id;
	}

	/**
	 * Counts IMAGE layers whether or not they hold a container.
	 */
	public int getImageLayersCount() {
		int counter = 0;
		for (Layer layer : layers) {
			if (layer.getType() == LayerType.IMAGE) {
				counter++;
			}
		}
		return counter;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Returns the first DESIGN layer in sorted order with a non-empty background URL, or null.
	 */
	public Layer getLayerHoldingBackgroud() {
		for (Layer l : layers) {
			if (l.getType() == LayerType.DESIGN && StringUtils.isNotEmpty(l.getBackgroundImageUrl())) {
				return l;
			}
		}
		return null;
	}

	public Layer getLayerHoldingOverlay() {
		for (Layer l : layers) {
			if (l.getType() == LayerType.DESIGN && StringUtils.isNotEmpty(l.getOverlayImageUrl())) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Returns the internal list itself, so changes to it change this space and its export.
	 */
	public List<Layer> getLayers() {
		return layers;
	}

	/**
	 * Builds a new list on each call; removing from it leaves this space untouched.
	 */
	public List<Layer> getLayers(LayerType type) {
		List<Layer> layersOfType = new ArrayList<>(this.layers.size());
		for (Layer layer : layers) {
			if (layer.getType() == type)
				layersOfType.add(layer);
		}
		return layersOfType;
	}

	public int getPrintHeight() {
		return printHeight;
	}

	public int getPrintWidth() {
		return printWidth;
	}

	public int getQuantity() {
		return quantity;
	}

	public void incrementQuantity() {
		quantity++;
	}

	/**
	 * Checks only that a container exists, not isPopulated as the export does. With no IMAGE
	 * layers at all it returns true.
	 */
	public boolean isEmpty() {
		for (Layer layer : layers) {
			if (layer.getType() == LayerType.IMAGE && layer.getContainer() != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Also true when there are no IMAGE layers, so a space with none is both empty and full.
	 */
	public boolean isFull() {
		for (Layer layer : layers) {
			if (layer.getType() == LayerType.IMAGE && layer.getContainer() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the quantity back to 1, the same default used when Quantity is missing from JSON.
	 */
	public void resetQuantity() {
		quantity = 1;
	}

	public void setGlobalScale(float globalScale) {
		this.globalScale = globalScale;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * putOpt leaves out Id when it is null. Layers is written only when the list exists, matching
	 * the constructor's null case.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("Id", id);
			json.put("Index", index);
			json.put("FinalX1", finalX1);
			json.put("FinalX2", finalX2);
			json.put("FinalY1", finalY1);
			json.put("FinalY2", finalY2);
			json.put("DefaultRotation", defaultRotation);
			if (layers != null) {
				JSONArray layersJArray = new JSONArray();
				for (Layer layer : layers) {
					layersJArray.put(layer.toJson());
				}
				json.put("Layers", layersJArray);
			}
			json.put("GlobalScale", globalScale);
			json.put("Quantity", quantity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The order here is the contract with the Parcel constructor; adding a field means inserting
	 * it at the same place in both.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(index);
		dest.writeInt(finalX1);
		dest.writeInt(finalX2);
		dest.writeInt(finalY1);
		dest.writeInt(finalY2);
		dest.writeInt(defaultRotation);
		dest.writeTypedList(layers);
		dest.writeInt(printWidth);
		dest.writeInt(printHeight);
		dest.writeFloat(globalScale);
		dest.writeInt(quantity);
	}

	/**
	 * Rebuilds a Space through the Parcel constructor, and newArray gives an array for typed lists
	 * of spaces.
	 */
	public static final Creator<Space> CREATOR = new Creator<Space>() {
		@Override
		public Space createFromParcel(Parcel in) {
			return new Space(in);
		}

		@Override
		public Space[] newArray(int size) {
			return new Space[size];
		}
	};
}
