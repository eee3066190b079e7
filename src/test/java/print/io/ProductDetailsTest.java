/*
 * Drives the product details screen under Robolectric against the test backend. open finds a
 * product by name in the first screen's all-products grid and waits for its name to show. createIt
 * clicks create-it and idles the main looper, and dialogTexts reads the dialog the screen shows.
 * The tests check the texts shown, the dialogs that create-it opens, and the intents started next,
 * read through each activity's shadow. The backend's state, such as its recipe id and the notify
 * emails it received, is set and read through the server field.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.Product;
import unnamed.EmailDialog;

/**
 * Product details opened from the first screen: images, prices, shipping estimate, info sections,
 * sticky bar; "notify me" for coming-soon products; create it with its dialogs; cart and back.
 */
public class ProductDetailsTest extends SdkTestBase {

	/** Taps the named product in the first screen's all-products grid; the details screen it opens. */
	private static ActivityProductDetails open(ActivityFeaturedProducts screen, String name) {
		// The first screen opens on featured products; toggling to all products fills the grid
		// that this loop searches.
		screen.onClickToggleFeaturedAllProducts(null);
		GridView grid = (GridView) screen.findViewById(R.id.gridview_product);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((Product) grid.getAdapter().getItem(i)).getName().equals(name))
				grid.performItemClick(null, i, 0);
		// next returns the activity the click started, which is the details screen.
		return next(screen);
	}

	private ActivityProductDetails open(String name) {
		ActivityProductDetails details = open(startSdk(), name);
		// The name appears once the product is loaded, and every text check after this needs that.
		waitFor(() -> texts(details).contains(name));
		return details;
	}

	private static void createIt(ActivityProductDetails details) {
		// The lookup is scoped to container_create_it, so its own button is the one clicked.
		details.findViewById(R.id.container_create_it).findViewById(R.id.button_create_it).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the dialog the details screen shows. */
	private static String dialogTexts(ActivityProductDetails details) {
		return texts(((DialogFragment) dialogOf(details)).getView()).toString();
	}

	@Test
	public void showsImagesPricesShippingAndFoldableInfo() {
		config.setCountryCode("CA");
		config.setCurrencyCode("EUR");
		ActivityProductDetails details = open("Canvas Wraps");
		// Cheapest variant $39.99, retail $59.99, Canada's cheapest shipping $8.99 (7-12 days), in euros.
		assertTrue(texts(details).containsAll(Arrays.asList("Starting at €36.79", "Retail €55.19",
				"7-12 business days to arrive", "€8.27", "Ready to hang.")));
		TextView retail = (TextView) details.findViewById(R.id.textview_retail_price);
		// The retail price is drawn struck through.
		assertTrue((retail.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		ViewPager pager = (ViewPager) details.findViewById(R.id.viewpager_product_images);
		// Two product images give two pager pages and two dot indicators.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) details.findViewById(R.id.layout_images_dot_indicators)).getChildCount());

		// The description folds away and opens again.
		View plusMinus = ((ViewGroup) details.findViewById(R.id.container_product_details)).getChildAt(0).findViewById(1);
		plusMinus.performClick();
		assertFalse(texts(details).contains("Ready to hang."));
		plusMinus.performClick();
		assertTrue(texts(details).contains("Ready to hang."));

		// The sticky create-it bar shows once the images are scrolled out of view.
		View sticky = details.findViewById(R.id.container_create_it_sticky);
		assertEquals(View.GONE, sticky.getVisibility());
		// Scrolling 2000 pixels down takes the images out of view; the idle lets the screen react
		// before the check.
		details.findViewById(R.id.scroll_view_info).scrollTo(0, 2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, sticky.getVisibility());
		details.findViewById(R.id.scroll_view_info).scrollTo(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, sticky.getVisibility());
	}

	@Test
	public void comingSoonProductTakesAnEmailToNotify() {
		// Luggage Tags is coming soon, so create-it opens an email dialog instead of photo
		// selection.
		ActivityProductDetails details = open("Luggage Tags");
		createIt(details);
		EmailDialog dialog = (EmailDialog) dialogOf(details);
		EditText email = (EditText) dialog.getView().findViewById(R.id.edittext_email);

		// A malformed address shows a toast and keeps the dialog open.
		email.setText("not an address");
		dialog.getView().findViewById(R.id.button_ok).performClick();
		assertEquals(details.getString(R.string.not_valid_mail), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isAdded());

		email.setText("fan@example.com");
		dialog.getView().findViewById(R.id.button_ok).performClick();
		// A valid address reaches the backend's list for product 52. The dialog then closes and no
		// screen starts.
		waitFor(() -> !server.getNotifyEmails(52).isEmpty());
		assertEquals(Collections.singletonList("fan@example.com"), server.getNotifyEmails(52));
		assertFalse(dialog.isAdded());
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void createItAsksPhotoCountOrCoasterTypeThenOpensPhotoSelection() {
		ActivityFeaturedProducts screen = startSdk();
		ActivityProductDetails minibooks = open(screen, "Minibooks");
		waitFor(() -> texts(minibooks).contains("Minibooks"));
		// Minibooks first tell how many photos they hold, and photo selection starts only after
		// OK.
		createIt(minibooks);
		assertTrue(dialogTexts(minibooks).contains("Minibooks hold up to 100 photos"));
		assertNull(shadowOf(minibooks).peekNextStartedActivity());
		((DialogFragment) dialogOf(minibooks)).getView().findViewById(R.id.button_ok).performClick();
		Intent photos = shadowOf(minibooks).getNextStartedActivity();
		assertEquals(ActivityImageUpload.class.getName(), photos.getComponent().getClassName());
		assertEquals(41, photos.getIntExtra("PRODUCT_ID", -1));
		assertEquals("MINIBOOK", photos.getStringExtra("PRODUCT_VARIANT_SKU"));
		minibooks.onBackPressed();

		ActivityProductDetails coasters = open(screen, "Coasters");
		waitFor(() -> texts(coasters).contains("Coasters"));
		View dialog = coasters.findViewById(R.id.dialog_coasters);
		// Both coaster choices close the inline dialog and start photo selection. Adding more
		// images sends type 4; duplicating sends type 1.
		for (int id : new int[] { R.id.textview_add_more_images, R.id.textview_duplicate }) {
			createIt(coasters);
			assertEquals(View.VISIBLE, dialog.getVisibility());
			assertTrue(texts(dialog).containsAll(Arrays.asList("4 different photos", "1 photo duplicated")));
			coasters.findViewById(id).performClick();
			assertEquals(View.GONE, dialog.getVisibility());
			photos = shadowOf(coasters).getNextStartedActivity();
			assertEquals(ActivityImageUpload.class.getName(), photos.getComponent().getClassName());
			assertEquals(46, photos.getIntExtra("PRODUCT_ID", -1));
			assertEquals("COASTERS-4", photos.getStringExtra("PRODUCT_VARIANT_SKU"));
			assertEquals(id == R.id.textview_duplicate ? 1 : 4, photos.getIntExtra("PRODUCT_COASTERS_TYPE", -1));
		}
	}

	@Test
	public void cartButtonOpensCartAndBackReturnsToTheList() {
		ActivityFeaturedProducts screen = startSdk();
		ActivityProductDetails details = open(screen, "Phone Cases");
		waitFor(() -> texts(details).contains("Phone Cases"));
		details.findViewById(R.id.imageview_cart).performClick();
		Intent cart = shadowOf(details).getNextStartedActivity();
		assertEquals(ActivityShoppingCart.class.getName(), cart.getComponent().getClassName());
		assertEquals(ActivityProductDetails.class.getName(), cart.getStringExtra("REFERRAL"));

		details.findViewById(R.id.layout_back_button).performClick();
		assertTrue(details.isFinishing());
		// The details screen was started for a result. Delivering RESULT_CANCELED must leave the
		// first screen open and start nothing.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void failedVariantsCallShowsErrorAndCreateItSaysSo() {
		ActivityFeaturedProducts screen = startSdk();
		// The products are kept from the first screen; the backend now turns the key down.
		server.recipeId = "revoked";
		ActivityProductDetails details = open(screen, "Minibooks");
		waitFor(() -> dialogOf(details) != null);
		assertFalse(texts(details).contains("Minibooks"));
		// Neither the product name nor any price is shown.
		assertFalse(texts(details).toString().contains("$"));
		((DialogFragment) dialogOf(details)).dismiss();
		waitFor(() -> dialogOf(details) == null);

		// With no variants loaded, create-it shows the variants error and starts nothing.
		createIt(details);
		waitFor(() -> dialogOf(details) != null);
		assertTrue(dialogTexts(details).contains(details.getString(R.string.error_fetching_product_variants)));
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	/** A new intent naming another product reaches the running screen as Android delivers it. */
	@Test
	public void aNewIntentShowsItsProduct() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetails.class);
		// setup takes the activity through create, start and resume, showing product 10.
		ActivityController<ActivityProductDetails> screen = Robolectric.buildActivity(ActivityProductDetails.class,
				new Intent(intent).putExtra("PRODUCT_ID", 10)).setup();
		ActivityProductDetails details = screen.get();
		waitFor(() -> texts(details).contains("Canvas Wraps"));
		// Pause, then the new intent, then resume: the order in which Android delivers onNewIntent
		// to a running activity.
		screen.pause().newIntent(new Intent(intent).putExtra("PRODUCT_ID", 1)).resume();
		waitFor(() -> texts(details).contains("Phone Cases"));
		assertFalse(texts(details).contains("Canvas Wraps"));
	}
}
