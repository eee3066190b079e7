package print.io.imageloader;

import android.content.Context;
import android.util.AttributeSet;

import print.io.beans.producttemplate.Layer;

/**
 * Image view of one product layer (a sticker book row's photo), so a tap on it finds its layer.
 */
public class MyImageViewBookProduct extends MyImageView {

	/**
	 * The layer shown in this view. It stays null until setLayer is called, so a tap handler must
	 * check it.
	 */
	private Layer layer;

	public MyImageViewBookProduct(Context context) {
		super(context);
	}

	public MyImageViewBookProduct(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageViewBookProduct(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Layer getLayer() {
		return layer;
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}
}
