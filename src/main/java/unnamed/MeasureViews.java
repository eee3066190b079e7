package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import print.io.R;
import print.io.beans.producttemplate.Layer;
import print.io.imageloader.MyImageViewBookProduct;

/**
 * Views of one sticker book row (list_item_stickerbook): the photo frame, measured to size the
 * rendered photos, inside the template frame that also holds the overlay.
 */
public class MeasureViews {

	/** Frame of the photo (layout_photo); its size is the size photos are rendered at. */
	public final View listItem;
	/** Frame of the whole template (layout_template): the canvas the overlay covers. */
	public final View templateFrame;
	public final MyImageViewBookProduct layerView;
	public final ImageView overlayImage;
	public final TextView quantityText;
	public final View loadingView;

	/**
	 * photoLayer is the template's photo layer, which the photo view starts with; the template
	 * layer itself is drawn by the overlay and needs no view of its own. A null listener leaves
	 * the photo without click handling (as for the measuring row).
	 */
	public MeasureViews(View row, Layer photoLayer, Layer templateLayer, View.OnClickListener layerClickListener) {
		// Every id must exist in the row. A missing view is null here, and a missing photo view
		// fails at setLayer below.
		listItem = row.findViewById(R.id.layout_photo);
		templateFrame = row.findViewById(R.id.layout_template);
		layerView = (MyImageViewBookProduct) row.findViewById(R.id.imageview_photo);
		overlayImage = (ImageView) row.findViewById(R.id.imageview_overlay);
		quantityText = (TextView) row.findViewById(R.id.textview_sticker_quantity);
		loadingView = row.findViewById(R.id.progress);

		// The photo view gets its layer here, before anyone measures or draws the row.
		layerView.setLayer(photoLayer);
		if (layerClickListener != null) {
			layerView.setOnClickListener(layerClickListener);
		}
	}
}
