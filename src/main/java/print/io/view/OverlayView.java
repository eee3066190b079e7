package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view laid over a screen that reports its size changes, e.g. when the soft keyboard
 * resizes the window. It draws nothing and takes no touches.
 */
public class OverlayView extends View {

	/**
	 * Hears the new and old size in pixels each time layout changes this view's size, including
	 * the first layout from 0 by 0.
	 */
	public interface OnSizeChangeListener {

		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private OnSizeChangeListener onSizeChangeListener;

	public OverlayView(Context context) {
		super(context);
	}

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangeListener != null) {
			onSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	/**
	 * Replaces any earlier listener. Null stops the reports.
	 */
	public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
		this.onSizeChangeListener = onSizeChangeListener;
	}
}
