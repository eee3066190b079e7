/*
 * Drives the first product screen under Robolectric against the test backend. The featured list
 * and the all-products grid toggle, the category drop-down and the search field filter the list's
 * adapter, and the configured country and currency shape the texts shown. Two tests give a wrong
 * recipe id so that backend calls fail and expect an error dialog and no rows. One clears the
 * image loader's static disk cache and reports external storage as unknown, then expects product
 * images to load anyway.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import print.io.beans.Product;
import unnamed.AppUtils;
import unnamed.CacheableBitmapDrawable;
import unnamed.ImageLoader;

/** The first screen: featured list, all-products grid, category filter, search, country, currency. */
public class BrowseTest extends SdkTestBase {

	/**
	 * A null adapter counts as zero rows, which is what the failed-load tests expect.
	 */
	private static int countOf(ListAdapter adapter) {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Test
	public void featuredListPutsFeaturedFirstAndGridShowsAll() {
		ActivityFeaturedProducts screen = startSdk();
		ListView list = (ListView) screen.findViewById(R.id.listview_product);
		// The first row is featured and the last is not, so featured products come first.
		assertTrue(((Product) list.getAdapter().getItem(0)).isFeatured());
		assertFalse(((Product) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).isFeatured());

		screen.onClickToggleFeaturedAllProducts(null);
		GridView grid = (GridView) screen.findViewById(R.id.gridview_product);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		// Every product of the catalogue: each is supported or coming soon.
		assertEquals(17, countOf(grid.getAdapter()));
		screen.onClickToggleFeaturedAllProducts(null);
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void categoryFilterKeepsThatCategoryAndAllRestoresEverything() {
		ActivityFeaturedProducts screen = startSdk();
		ListView list = (ListView) screen.findViewById(R.id.listview_product);
		int all = countOf(list.getAdapter());
		screen.onClickDropDownMenu(null);
		LinearLayout menu = (LinearLayout) screen.findViewById(R.id.drop_down_menu);
		View wallDecor = null, allRow = null;
		// Menu rows are found by their text; if either row is missing, the click below throws
		// NullPointerException.
		for (int i = 0; i < menu.getChildCount(); i++) {
			String name = ((TextView) menu.getChildAt(i)).getText().toString();
			if (name.equals("Wall Decor"))
				wallDecor = menu.getChildAt(i);
			if (name.equals(screen.getString(R.string.all)))
				allRow = menu.getChildAt(i);
		}
		wallDecor.performClick();
		assertEquals(3, countOf(list.getAdapter()));
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertEquals(2, ((Product) list.getAdapter().getItem(i)).getCategories().get(0).getId());
		screen.onClickDropDownMenu(null);
		allRow.performClick();
		assertEquals(all, countOf(list.getAdapter()));
	}

	@Test
	public void searchFiltersProductsByName() {
		ActivityFeaturedProducts screen = startSdk();
		screen.onClickSearch(null);
		((EditText) screen.findViewById(R.id.edittext_search)).setText("blank");
		// Filtering is asynchronous; "blank" in lower case matches exactly one product name.
		waitFor(() -> countOf(((ListView) screen.findViewById(R.id.listview_product)).getAdapter()) == 1);
		ListView list = (ListView) screen.findViewById(R.id.listview_product);
		assertEquals("Fleece Blankets", ((Product) list.getAdapter().getItem(0)).getName());
		screen.onClickClose(null);
		assertEquals(View.GONE, screen.findViewById(R.id.edittext_search).getVisibility());
	}

	@Test
	public void shippingCountryAndCurrencyFollowTheConfig() {
		config.setCountryCode("CA");
		config.setCurrencyCode("EUR");
		ActivityFeaturedProducts screen = startSdk();
		String country = ((TextView) screen.findViewById(R.id.textview_country_drop_down)).getText().toString();
		assertTrue(country, country.toUpperCase().contains("CANADA"));
		// Prices follow the configured currency: some text has a euro sign and none a dollar sign.
		assertTrue(texts(screen).stream().anyMatch(t -> t.contains("€")));
		assertFalse(texts(screen).stream().anyMatch(t -> t.contains("$")));
	}

	@Test
	public void failedProductsCallShowsErrorInsteadOfProducts() {
		// A country and currency chosen on an earlier start, so that only the products call fails.
		AppUtils.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("COUNTRY", "{\"Code\":\"US\",\"Name\":\"United States\",\"CurrencyCode\":\"USD\"}")
				.putString("CURRENCY", "{\"Code\":\"USD\",\"Name\":\"US Dollar\",\"Format\":\"${1}\"}").commit();
		// The wrong recipe id makes the products call fail, so the screen shows a dialog and its
		// list has no rows.
		config.setRecipeID("not-the-hosts-key");
		ActivityFeaturedProducts screen = Robolectric.buildActivity(ActivityFeaturedProducts.class).setup().get();
		waitFor(() -> dialogOf(screen) != null);
		assertEquals(0, countOf(((ListView) screen.findViewById(R.id.listview_product)).getAdapter()));
	}

	@Test
	public void firstStartWithoutCountryOrCurrencyShowsTheError() {
		// No country or currency saved yet, and their calls fail as the products call would.
		config.setRecipeID("not-the-hosts-key");
		ActivityFeaturedProducts screen = Robolectric.buildActivity(ActivityFeaturedProducts.class).setup().get();
		waitFor(() -> dialogOf(screen) != null);
		// With nothing saved, the failing country and currency calls end in the same error message
		// as the products call.
		assertTrue(texts(dialogOf(screen).getView()).contains(screen.getString(R.string.error_fetching_api_data)));
	}

	@Test
	public void productImagesShowWhenExternalStorageIsUnavailable() throws Exception {
		// as in a new process: the image loader builds its disk cache with the first image
		Field diskCache = ImageLoader.class.getDeclaredField("diskCache");
		diskCache.setAccessible(true);
		diskCache.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		ActivityFeaturedProducts screen = startSdk();
		ListView list = (ListView) screen.findViewById(R.id.listview_product);
		// The first row's image ends up as the loader's drawable type, so images still load
		// without external storage.
		waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.imageview_product)).getDrawable() instanceof CacheableBitmapDrawable);
	}
}
