package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import print.io.beans.GenericPhoto;
import print.io.piopublic.ProductType;

/**
 * The route table: the screen that product details' "create it" and PIOActivity's routes open for
 * a product (option screen, photo selection, customize, sticker book) and the extras it gets.
 */
public class RoutesTest extends SdkTestBase {

	/** Opens product details with the intent the first screen sends, taps create it, returns what it starts. */
	private static Intent createIt(int productId) {
		// This is the same intent the first screen sends, so the route is the one a user would
		// meet.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetails.class);
		final ActivityProductDetails details = launch(intent.putExtra("PRODUCT_ID", productId));
		waitFor(() -> ((TextView) details.findViewById(R.id.textview_product_name)).length() > 0);
		details.findViewById(R.id.button_create_it).performClick();
		// Only products that route straight on without a dialog can go through this helper.
		assertNull(dialogOf(details));
		return shadowOf(details).getNextStartedActivity();
	}

	private static void assertRoute(Intent intent, Class<? extends Activity> screen, int productId, String sku) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(productId, intent.getIntExtra("PRODUCT_ID", -1));
		assertEquals(sku, intent.getStringExtra("PRODUCT_VARIANT_SKU"));
	}

	@Test
	public void optionScreens() {
		// Sticker books with several variants choose their type first, without a SKU.
		assertRoute(createIt(40), ActivityStickerbooksType.class, 40, null);
		// Grid layouts get the first variant's SKU.
		assertRoute(createIt(22), ActivityChooseGridLayout.class, 22, "MOUSEPAD");

		// The host's own product with the details screen skipped opens its option screen at once.
		config.setProductFromApp(ProductType.PHONE_CASE);
		config.setSkipProductDetails(true);
		// With the details screen skipped, the splash itself starts the option screen.
		final Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		final Intent[] started = new Intent[1];
		// The lambda cannot assign a local, so the intent is kept in an array.
		waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertRoute(started[0], ActivityPhoneCaseGrid.class, 1, null);
		assertTrue(started[0].getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false));
	}

	@Test
	public void photoSelection() {
		// A coasters type set by the host skips the coasters dialog.
		config.setCoastersType(4);
		Intent intent = createIt(46);
		assertRoute(intent, ActivityImageUpload.class, 46, "COASTERS-4");
		// The host's coasters type is passed on unchanged.
		assertEquals(4, intent.getIntExtra("PRODUCT_COASTERS_TYPE", -1));
	}

	@Test
	public void customizeOrStickerBookTakeTheHostsPhotosWhenPhotoSourcesAreDisabled() {
		// Both photos are served by the test backend.
		List<String> photos = Arrays.asList(server.getApiUrl() + "/images/red.png", server.getApiUrl() + "/images/blue.png");
		config.setImageUris(photos);
		config.setPhotoSourcesDisabled(true);

		// Coasters are then one photo duplicated, made on the customize screen.
		Intent customize = createIt(46);
		assertRoute(customize, ActivityCustomizeProduct.class, 46, "COASTERS-4");
		// With the host's photos only, the coasters type is always 1 (one photo duplicated),
		// whatever the dialog would offer.
		assertEquals(1, customize.getIntExtra("PRODUCT_COASTERS_TYPE", -1));
		// Magnets go to the sticker book, without the photo-count dialog.
		Intent stickerBook = createIt(43);
		assertRoute(stickerBook, ActivityStickerBook.class, 43, "MAGNETS-9");

		for (Intent intent : new Intent[] { customize, stickerBook }) {
			// The PHOTOS bundle is keyed by URL, and each entry is a GenericPhoto carrying that
			// same URL.
			Bundle bundle = intent.getBundleExtra("PHOTOS");
			assertEquals(new HashSet<String>(photos), bundle.keySet());
			GenericPhoto blue = (GenericPhoto) bundle.getParcelable(photos.get(1));
			assertEquals(photos.get(1), blue.getImageUrl());
		}
	}
}
