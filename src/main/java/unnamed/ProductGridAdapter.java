/*
 * Shows product build options as grid tiles sized from the screen width and column count,
 * captioned with either the product name or a pluralized photo count. getView inflates a tile
 * once, keeps its child views in a ViewHolder stored as the view tag, and reloads the image
 * through ImageLoader on each bind. When the global config passes image thumbs and holds image
 * URIs, the first tile may show the user's first image in place of the product image.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import print.io.PIO;
import print.io.R;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.imageloader.MyImageView;

public class ProductGridAdapter extends BaseAdapter {

	private final int padding = 60;
	private LayoutInflater inflater;
	private Context context;
	private List<ProductBuildOption> productOptions;
	private Resources resources;
	private int imageWidth, imageHeight, defaultImageId;
	//when set, product names are shown instead of photo counts
	private boolean showNames;

	public class ViewHolder {
		public MyImageView image;
		public TextView photoCount;
		public ProgressBar progress;

		public ViewHolder(View view) {
			// The tile width is fixed to one column's share while its height wraps the image,
			// whose height is set just below.
			view.setLayoutParams(new AbsListView.LayoutParams(imageWidth, AbsListView.LayoutParams.WRAP_CONTENT));

			image = (MyImageView) view.findViewById(R.id.imageview_phone_case);
			image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, imageHeight));
			photoCount = (TextView) view.findViewById(R.id.textview_phone_photos_count);
			progress = (ProgressBar) view.findViewById(R.id.progress);
		}
	}

	public ProductGridAdapter(Context context, List<ProductBuildOption> productOptions, int defaultImageId) {
		// Defaults to 4 columns and photo counts instead of names.
		this(context, productOptions, defaultImageId, 4, false);
	}

	public ProductGridAdapter(Context context, List<ProductBuildOption> productOptions, int defaultImageId,
			int numColumns, boolean showNames) {
		this.context = context;
		this.productOptions = productOptions;
		this.defaultImageId = defaultImageId;
		this.showNames = showNames;

		//calculate dimensions
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();

		// Example: a 1080 px wide screen with 4 columns gives 270 px wide tiles and a 60 dp image
		// height (240 / 4), converted to pixels.
		imageWidth = AppUtils.getScreenWidth(context) / numColumns;
		imageHeight = AppUtils.dpToPx(context,
				240 / numColumns);

	}

	public int getCount() {
		return productOptions.size();
	}

	public Object getItem(int pos) {
		return productOptions.get(pos);
	}

	public long getItemId(int pos) {
		return 0;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item_phone_case, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, since a recycled holder is reused for a different image load.
		vh.image.setLoadingView(vh.progress);

		ProductBuildOption product = (ProductBuildOption) getItem(pos);

		//the first product may show the user's own photo
		if (PIO.getConfig().isPassedImageThumb() && pos == 0 && AppUtils.isCollectionNotEmpty(PIO.getConfig().getImageUris())) {
			String productId = StringUtils.extractProductId(product.getImageUrl());
			//canvas, framed, acrylic and metal prints show the user's first image instead of the product image
			if (!productId.contains("canvaswraps") && !productId.contains("framedprints") &&
					!productId.contains("acrylicprints") && !productId.contains("metalprints")) {
				ImageLoader
						.displayDefault(this.context, product.getImageUrl(), vh.image, defaultImageId, imageWidth, null);
			} else {
				String userImage = PIO.getConfig().getImageUris().get(0);
				ImageLoader.displayDefault(this.context, userImage, vh.image, defaultImageId, imageWidth,
						null);
			}
		} else {
			ImageLoader
					.displayDefault(this.context, product.getImageUrl(), vh.image, defaultImageId, imageWidth, null);
		}

		if (showNames) {
			vh.photoCount.setText(product.getName());
		} else {
			// Reads the first space response's layer count, so each option needs at least one
			// space response or get(0) throws.
			int count = productOptions.get(pos).getSpaceResponses().get(0).getImageLayersCount();

			// getQuantityString chooses the plural form by count and also formats it in, e.g.
			// count 3 fills 3 into the Photos plural.
			vh.photoCount.setText(resources.getQuantityString(R.plurals.Photos,
					count, count));
		}

		return convertView;
	}
}
