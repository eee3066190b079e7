/*
 * Pages through a product's images tagged AppDetails. The constructor collects the URLs once, and
 * a null product gives zero pages. instantiateItem inflates a page, passes the URL, a placeholder
 * and screenSize to ImageLoader.displayDefault, and adds the page to the pager; destroyItem
 * removes it again.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import print.io.R;
import print.io.beans.Product;
import print.io.beans.ProductImage;
import print.io.imageloader.MyImageView;

/**
 * Provides the slider images of a product
 * 
 */
public class ProductImagePagerAdapter extends PagerAdapter
{

	private Context					context;
	private List<String>			imageUrls;
	private LayoutInflater			inflater;
	private int						screenSize;

	public ProductImagePagerAdapter(final Context context, final Product product)
	{
		this.context = context;
		// The longer screen side, for example 1920 on a 1080x1920 display, so one size bound
		// covers both orientations.
		screenSize = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageUrls = new ArrayList<String>();
		if (product != null)
		{

			for (ProductImage image : product.getProductImage())
			{
				String[] types = image.getTypes();
				for (String type : types)
				{
					// The match ignores case; an image that lists AppDetails twice is added twice
					// and appears as two pages.
					if ("AppDetails".equalsIgnoreCase(type))
					{
						imageUrls.add(image.getUrl());
					}
				}
			}
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);

	}

	@Override
	public int getCount()
	{
		return imageUrls.size();
	}

	@Override
	public Object instantiateItem(View container, int position)
	{

		// attachToRoot is false, so the pager's layout params apply without adding the view yet;
		// the addView call below adds it exactly once.
		View itemView = inflater.inflate(R.layout.view_pager_item_product_details, (ViewPager) container, false);

		MyImageView mImageView = (MyImageView) itemView.findViewById(R.id.imageview_product_details);
		mImageView.setLoadingView((ProgressBar) itemView.findViewById(R.id.progress));
		ImageLoader.displayDefault(context, imageUrls.get(position), mImageView, R.drawable.viewpager_place_holder, screenSize, null);

		((ViewPager) container).addView(itemView);
		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself as its key, so identity matches a page to
		// its key.
		return view == object;
	}

}
