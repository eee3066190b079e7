package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.view.TouchImageView;

/**
 * Edits the photo of one layer: drag to crop, pinch to zoom, rotate by quarter turns. Apply hands
 * the edited container to the listener; any other way out puts the layer's container back as it
 * was, and the listener hears onReset whenever the dialog closes.
 */
public class ImageEditorDialog extends DialogFragment {

	public interface ImageEditorListener {
		void onApply(LayerImageContainer container);

		void onReset();
	}

	private ImageEditorListener listener;
	private Layer layer;
	private double scale;
	private boolean unconstrained;
	private int color;
	// the layer's container as it was before editing; the editor changes the container itself
	private LayerImageContainer original;
	private boolean applied;
	private TouchImageView imageView;

	public void setListener(ImageEditorListener listener) {
		this.listener = listener;
	}

	/**
	 * @param scale the view scale of the layer (screen pixels per print pixel)
	 * @param color colour shown under the crop area, -2 for none
	 */
	public void init(Layer layer, double scale, boolean unconstrained, int color) {
		this.layer = layer;
		this.scale = scale;
		this.unconstrained = unconstrained;
		this.color = color;
		// The snapshot is taken here, before the editor touches the container. init must run
		// before the dialog is shown, because onCreateView uses the layer.
		original = new LayerImageContainer();
		original.copyFrom(layer.getContainer());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_image_editor, container, false);
		imageView = (TouchImageView) view.findViewById(R.id.touchimageview_editor);
		imageView.setLayer(layer, scale, unconstrained, color);
		imageView.setEnabledForEditing(true);

		view.findViewById(R.id.button_rotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.rotate();
			}
		});
		view.findViewById(R.id.button_apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before dismiss, so onDismiss keeps the edited container instead of restoring
				// it.
				applied = true;
				LayerImageContainer edited = imageView.getCroppedContainer();
				if (listener != null) {
					listener.onApply(edited);
				}
				dismiss();
			}
		});
		view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Cancel, a back press or any other close without Apply copies the snapshot back into the
		// same container object, so everyone holding it sees the restore.
		if (!applied && layer != null && layer.getContainer() != null) {
			layer.getContainer().copyFrom(original);
		}
		// Runs after an Apply too, on every close.
		if (listener != null) {
			listener.onReset();
		}
	}
}
