package print.io.imageloader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that ImageLoader fills: it remembers the URL it shows and an optional loading view
 * (e.g. a progress spinner) that ImageLoader shows while a load runs.
 */
public class MyImageView extends ImageView {

	/**
	 * Both fields stay null until they are set.
	 */
	private View loadingView;
	private String url;

	public MyImageView(Context context) {
		super(context);
	}

	/**
	 * Android calls the two- and three-argument constructors when it inflates the view from a
	 * layout, so they must stay.
	 */
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public View getLoadingView() {
		return loadingView;
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
