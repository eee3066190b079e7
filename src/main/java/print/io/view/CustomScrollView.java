package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll changes to a listener.
 */
public class CustomScrollView extends ScrollView {

	/**
	 * Gets the new and the old scroll position, as View.onScrollChanged does.
	 */
	public interface ScrollViewListener {
		/**
		 * Same arguments as View.onScrollChanged: the new horizontal and vertical scroll offsets,
		 * then the old ones.
		 */
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollViewListener scrollViewListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * One listener at a time. A later call replaces it, and null stops the reports.
	 */
	public void setScrollViewChangedListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(l, t, oldl, oldt);
	}
}
