/*
 * Each test opens product details for one product id, taps "create it", and walks the option
 * screen it starts through its taps. It then checks the product id, SKU and build option names
 * that the next intent carries as extras. The helpers poll the view tree with waitFor, because
 * screens fill their tiles and grids after loading. tile finds a child of a container by its
 * texts, and chooseBuildOption waits for the grid to get a new adapter before clicking. started
 * takes the next started intent from the Robolectric shadow. closesOnOk hands an OK result to a
 * screen and checks that the screen finishes with OK too, which is how the chain of screens
 * unwinds.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.Option;

/**
 * The option screens that product details' "create it" opens: each one's choices, the product id,
 * SKU and build option names it hands on towards photo selection, and the OK that photo selection
 * passes back up the chain.
 */
public class OptionScreensTest extends SdkTestBase {

	/** Opens product details as the first screen does, taps "create it" and opens what it starts. */
	private static <T extends Activity> T createIt(int productId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetails.class);
		final ActivityProductDetails details = launch(intent.putExtra("PRODUCT_ID", productId));
		// The screen is only clicked once the product name text is filled, so the click does not
		// race the loading of the product.
		waitFor(() -> ((TextView) details.findViewById(R.id.textview_product_name)).length() > 0);
		details.findViewById(R.id.button_create_it).performClick();
		// The generic return lets each test assign the result straight to the screen type it
		// expects, and that assignment casts, so a different screen fails there.
		return next(details);
	}

	private static Intent started(final Activity screen) {
		// A one-element array lets the lambda store the intent it polls for, since a lambda can
		// only capture effectively final locals.
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call to started sees the
		// following one.
		waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Photo selection that the screen started, after checking that its OK closes the screen with OK. */
	private static Intent photoSelection(Activity screen) {
		Intent intent = started(screen);
		assertEquals(ActivityImageUpload.class.getName(), intent.getComponent().getClassName());
		// Every test that ends in photo selection therefore also checks that the screen passes OK
		// back up.
		closesOnOk(screen, intent);
		return intent;
	}

	private static void closesOnOk(Activity screen, Intent next) {
		// receiveResult simulates photo selection returning OK for the intent this screen started.
		shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	private static void assertChoice(Intent intent, int productId, String sku, String... buildOptionNames) {
		assertEquals(productId, intent.getIntExtra("PRODUCT_ID", -1));
		assertEquals(sku, intent.getStringExtra("PRODUCT_VARIANT_SKU"));
		// No names given means the extra must be absent (null), not an empty list. For example,
		// assertChoice(intent, 13, "METAL-RECTANGLE-16X20") requires that no names extra is set.
		assertEquals(buildOptionNames.length == 0 ? null : Arrays.asList(buildOptionNames),
				intent.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"));
	}

	/** The tile of the container whose texts include the text. */
	private static View tile(Activity screen, int containerId, final String text) {
		final ViewGroup container = (ViewGroup) screen.findViewById(containerId);
		final View[] tile = new View[1];
		// The container is searched again on each poll because its children are added after
		// loading. If several children match, the last one is kept.
		waitFor(() -> {
			for (int i = 0; i < container.getChildCount(); i++)
				if (texts(container.getChildAt(i)).contains(text))
					tile[0] = container.getChildAt(i);
			return tile[0] != null;
		});
		return tile[0];
	}

	/** Taps the named build option once the grid shows new options (an adapter other than oldAdapter). */
	private static void chooseBuildOption(Activity screen, final Object oldAdapter, String name) {
		final GridView grid = (GridView) screen.findViewById(R.id.gridview_phone_case);
		// Waiting for an adapter other than oldAdapter makes the click land on the options of the
		// latest choice; passing null accepts the first adapter. A child count above zero ensures
		// there are views to click.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter() != oldAdapter && grid.getChildCount() > 0);
		// Items are matched by name across the adapter's count, and the child view at the same
		// index is clicked with the position used as both position and id.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((ProductBuildOption) grid.getAdapter().getItem(i)).getName().equals(name))
				grid.performItemClick(grid.getChildAt(i), i, i);
	}

	/** The layouts grid's adapter once the first (automatically chosen) option's layouts show. */
	private static Object layoutsShown(Activity screen) {
		final GridView grid = (GridView) screen.findViewById(R.id.gridview_phone_case);
		waitFor(() -> grid.getAdapter() != null);
		// The returned adapter is the baseline that chooseBuildOption compares against, so the
		// test then waits for the layouts of the model it taps, not those of the first model.
		return grid.getAdapter();
	}

	@Test
	public void phoneCaseModelThenLayout() {
		ActivityPhoneCaseGrid screen = createIt(1);
		// The first model is chosen at once; choosing another loads that model's layouts.
		Object layouts = layoutsShown(screen);
		tile(screen, R.id.linearlayout_photos, "iPhone 6").performClick();
		// The tile is looked up again after the click to read its price.
		assertTrue(texts(tile(screen, R.id.linearlayout_photos, "iPhone 6")).contains("$34.99"));
		chooseBuildOption(screen, layouts, "2 Photos");
		assertChoice(photoSelection(screen), 1, "CASE-IPHONE6", "2 Photos");
	}

	@Test
	public void singleOptionProductGoesOnWithItsFirstLayoutOnceASizeIsChosen() {
		ActivityPhoneCaseGrid screen = createIt(5);
		View size = tile(screen, R.id.linearlayout_photos, "16x16");
		// The grid still has no adapter before the size tap, so this product picks no first option
		// by itself. After the tap it goes straight on with its only layout, "1 Photo".
		assertNull(((GridView) screen.findViewById(R.id.gridview_phone_case)).getAdapter());
		size.performClick();
		assertChoice(photoSelection(screen), 5, "TOTE-16X16", "1 Photo");
	}

	@Test
	public void sizeThatTwoVariantsShareShowsOneTileInACountryMeasuringInCm() {
		// Tote bags 16x16 come plain and zipped; Canada measures in cm, but tote tiles show inches.
		config.setCountryCode("CA");
		ActivityPhoneCaseGrid screen = createIt(5);
		tile(screen, R.id.linearlayout_photos, "16x16");
		// tile waits until the 16x16 tile is shown, so the count is taken after the list has
		// filled. Three children means the two 16x16 variants share one tile.
		assertEquals(3, ((ViewGroup) screen.findViewById(R.id.linearlayout_photos)).getChildCount());
	}

	@Test
	public void canvasWrapShapeSizeWrapThenLayout() {
		ActivityCanvasWrapsGrid grid = createIt(10);
		tile(grid, R.id.linearlayout_choose_shape, "Square").performClick();
		View size = tile(grid, R.id.linearlayout_choose_size, "16x16");
		assertTrue(texts(size).contains("$69.99"));
		// Sizes not offered for the square shape, such as 8x10, are left out of the size list.
		assertFalse(texts(grid.findViewById(R.id.linearlayout_choose_size)).contains("8x10"));
		size.performClick();
		// The size click starts a second screen and passes the chosen shape as an Option extra.
		// launch then opens that intent so the wrap and the layout are chosen there.
		Intent toWraps = started(grid);
		assertEquals("Square", ((Option) toWraps.getParcelableExtra("OPTION_SHAPE")).getValue());
		ActivityCanvasWrapsNext wraps = launch(toWraps);

		Object layouts = layoutsShown(wraps);
		tile(wraps, R.id.linearlayout_photos, "Image Wrap").performClick();
		chooseBuildOption(wraps, layouts, "2 Photos");
		assertChoice(photoSelection(wraps), 10, "CANVAS-16X16-IMAGEWRAP", "2 Photos");
		// The second screen closing with OK must in turn close the first canvas screen with OK, so
		// the whole chain unwinds.
		closesOnOk(grid, toWraps);
	}

	@Test
	public void framedPrintSizeWithFrameThenFrameColour() {
		ActivityCanvasWrapsGrid grid = createIt(11);
		View size = tile(grid, R.id.linearlayout_choose_size, "11x14 Print");
		// The frame adds 6 inches each way.
		assertTrue(texts(size).contains("17x20 Frame"));
		size.performClick();
		// The second screen lists frame colours for the chosen size.
		ActivityCanvasWrapsNext colours = launch(started(grid));
		Object layouts = layoutsShown(colours);
		tile(colours, R.id.linearlayout_photos, "Black").performClick();
		chooseBuildOption(colours, layouts, "1 Photo");
		assertChoice(photoSelection(colours), 11, "FRAMED-MATTED-11X14-BLACK", "1 Photo");
	}

	@Test
	public void metalPrintSizeGoesToGridLayouts() {
		ActivityCanvasWrapsGrid grid = createIt(13);
		tile(grid, R.id.linearlayout_choose_size, "16x20").performClick();
		Intent toLayouts = started(grid);
		assertEquals(ActivityChooseGridLayout.class.getName(), toLayouts.getComponent().getClassName());
		// Metal prints go to the grid layout screen with only the product id and SKU, so no names
		// extra is set yet.
		assertChoice(toLayouts, 13, "METAL-RECTANGLE-16X20");
	}

	@Test
	public void gridLayoutChoosesALayout() {
		ActivityChooseGridLayout screen = createIt(22);
		// null as oldAdapter, because this screen has no earlier choice and its first adapter is
		// the one to wait for.
		chooseBuildOption(screen, null, "4 Photos");
		assertChoice(photoSelection(screen), 22, "MOUSEPAD", "4 Photos");
	}

	@Test
	public void throwPillowSizeThenFrontAndBackLayouts() {
		ActivityThrowPillowGrid sizes = createIt(24);
		tile(sizes, R.id.linearlayout_photos, "18x18").performClick();
		Intent toLayouts = started(sizes);
		ActivityChooseGridLayoutTwoScollViews layouts = launch(toLayouts);
		// The back is chosen before the front; the intent taken next must carry a name for each of
		// the two.
		tile(layouts, R.id.linearlayout_choose_shape_2, "1 Photo").performClick();
		tile(layouts, R.id.linearlayout_choose_shape_1, "1 Photo").performClick();
		// started consumes this intent, so the intent checked after the solid back tap is a new
		// one.
		assertChoice(started(layouts), 24, "PILLOW-18X18", "1 Photo", "1 Photo");
		// A solid back sends no second name.
		tile(layouts, R.id.linearlayout_choose_shape_2, layouts.getString(R.string.solid_background)).performClick();
		assertChoice(photoSelection(layouts), 24, "PILLOW-18X18", "1 Photo");
		closesOnOk(sizes, toLayouts);
	}

	@Test
	public void acrylicBlockThicknessGoesToGridLayouts() {
		ActivityAcrylicBlocksGrid blocks = createIt(25);
		View section = blocks.findViewById(R.id.linearlayout_section_2);
		tile(blocks, R.id.linearlayout_section_2_product_variants, "6x6");
		// The section's texts are read only after tile has waited for 6x6, so the thick blocks
		// heading is already there.
		assertTrue(texts(section).contains(blocks.getString(R.string.thick_blocks_1)));
		tile(blocks, R.id.linearlayout_section_2_product_variants, "6x6").performClick();
		Intent toLayouts = started(blocks);
		ActivityChooseGridLayout layouts = launch(toLayouts);
		chooseBuildOption(layouts, null, "2 Photos");
		assertChoice(photoSelection(layouts), 25, "ACRYLIC-1INCH-6X6", "2 Photos");
		closesOnOk(blocks, toLayouts);
	}

	@Test
	public void printTypeThenSize() {
		ActivityStepsListView screen = createIt(31);
		tile(screen, R.id.linearlayout_choose_shape, "Glossy").performClick();
		ListView sizes = (ListView) screen.findViewById(R.id.listview_choose_size);
		// The size list only fills after a print type is tapped; three rows are expected for
		// Glossy.
		waitFor(() -> sizes.getChildCount() == 3);
		// Each row shows its size and then its price, so the list's texts alternate.
		assertEquals(Arrays.asList("4x6", "$0.29", "5x7", "$0.99", "8x10", "$2.99"), texts(sizes));
		// Position 2 is the third row, 8x10 at $2.99. Prints send no build option names.
		sizes.performItemClick(sizes.getChildAt(2), 2, 2);
		assertChoice(photoSelection(screen), 31, "PRINT-GLOSSY-8X10");
	}

	@Test
	public void printTypeWithAVariantWithoutASizeListsThatVariantLast() {
		// Metallic prints come as a sampler without a print size, and in 8x10.
		ActivityStepsListView screen = createIt(31);
		tile(screen, R.id.linearlayout_choose_shape, "Metallic").performClick();
		ListView sizes = (ListView) screen.findViewById(R.id.listview_choose_size);
		waitFor(() -> sizes.getChildCount() == 2);
		// Two rows: 8x10 at $3.99 first, then the sampler, which has no size and so adds only its
		// price, $4.99.
		assertEquals(Arrays.asList("8x10", "$3.99", "$4.99"), texts(sizes));
	}

	@Test
	public void thickPrintSize() {
		ActivityThickPrintGrid screen = createIt(45);
		View size = tile(screen, R.id.linearlayout_photos, "4x6");
		assertTrue(texts(size).contains("$11.99"));
		size.performClick();
		// Thick prints, like plain prints, carry no build option names.
		assertChoice(photoSelection(screen), 45, "THICK-4X6");
	}

	@Test
	public void stickerBookTypeThenPhotoLimit() {
		ActivityStickerbooksType screen = createIt(40);
		tile(screen, R.id.linearlayout_stickerbooks_types, "Double").performClick();
		// Idling the main looper lets the dialog fragment attach before its window is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View dialog = ((DialogFragment) dialogOf(screen)).getDialog().getWindow().getDecorView();
		// The dialog states the photo limit, 48 for Double. Photo selection is not started until
		// its OK button is tapped.
		assertTrue(texts(dialog).contains(screen.getString(R.string.number_photo_info_stickerbooks, 48)));
		assertNull(shadowOf(screen).getNextStartedActivity());
		dialog.findViewById(R.id.button_ok).performClick();
		assertChoice(photoSelection(screen), 40, "STICKERBOOK-DOUBLE");
	}

	private static Intent product(Class<? extends Activity> screen, int productId) {
		// The screen is started directly with this id, without going through product details.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("PRODUCT_ID", productId);
	}

	/** Starts the screen for the product, waits for the tile, then delivers an intent for another product as Android does. */
	private static <T extends Activity> T reopened(Class<T> type, int productId, int containerId, String tile, int newProductId) {
		// setup runs the screen through create, start and resume.
		ActivityController<T> screen = Robolectric.buildActivity(type, product(type, productId)).setup();
		tile(screen.get(), containerId, tile);
		// Pause, newIntent and resume deliver the second intent to the same activity object, which
		// get then returns.
		screen.pause().newIntent(product(type, newProductId)).resume();
		return screen.get();
	}

	@Test
	public void aNewIntentLoadsItsProduct() {
		ActivityAcrylicBlocksGrid blocks = reopened(ActivityAcrylicBlocksGrid.class, 25, R.id.linearlayout_section_2_product_variants, "6x6", 24);
		// The product field and the dataLoaded flag must reflect the new id, and the old product's
		// tile must be gone.
		waitFor(() -> blocks.dataLoaded);
		assertEquals(24, blocks.product.getId());
		assertFalse(texts(blocks).contains("6x6"));

		ActivityStepsListView steps = reopened(ActivityStepsListView.class, 31, R.id.linearlayout_choose_shape, "Glossy", 13);
		waitFor(() -> steps.dataLoaded);
		assertEquals(13, steps.product.getId());
		assertFalse(texts(steps).contains("Glossy"));

		ActivityStickerbooksType books = reopened(ActivityStickerbooksType.class, 40, R.id.linearlayout_stickerbooks_types, "Double", 45);
		// Where no dataLoaded flag is read, the wait is on a tile of the new product instead: 4x6
		// for product 45.
		tile(books, R.id.linearlayout_stickerbooks_types, "4x6");
		assertFalse(texts(books).contains("Double"));

		ActivityPhoneCaseGrid cases = reopened(ActivityPhoneCaseGrid.class, 1, R.id.linearlayout_photos, "iPhone 6", 5);
		// 16x16 is a tile of product 5.
		tile(cases, R.id.linearlayout_photos, "16x16");
		assertFalse(texts(cases).contains("iPhone 6"));

		ActivityCanvasWrapsGrid canvas = reopened(ActivityCanvasWrapsGrid.class, 10, R.id.linearlayout_choose_shape, "Square", 13);
		waitFor(() -> canvas.dataLoaded);
		assertEquals(13, canvas.product.getId());
	}

	@Test
	public void helpWithoutTheProductShowsTheDefaultText() {
		// The product never arrives: once the first screen is shown, the backend turns the key down.
		startSdk();
		// The AddressService cache is cleared before recipeId is set to revoked, so that the
		// screens below go to the backend and are refused there.
		unnamed.AddressService.clearCache();
		server.recipeId = "revoked";
		for (Class<? extends Activity> type : Arrays.asList(ActivityStepsListView.class, ActivityCanvasWrapsGrid.class)) {
			// Both screen types are launched for product 31, and each waits for its error dialog
			// before help is tapped.
			final Activity screen = launch(product(type, 31));
			waitFor(() -> dialogOf((android.support.v4.app.FragmentActivity) screen) != null);
			screen.findViewById(R.id.layout_help).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			View dialog = ((DialogFragment) dialogOf((android.support.v4.app.FragmentActivity) screen)).getDialog().getWindow().getDecorView();
			// With no product known, both screen types show the canvas title text in help.
			assertTrue(texts(dialog).contains(screen.getString(R.string.canvas_title)));
		}
	}

	@Test
	public void helpAndBack() {
		ActivityCanvasWrapsGrid screen = createIt(13);
		tile(screen, R.id.linearlayout_choose_size, "8x10");
		screen.findViewById(R.id.layout_help).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View dialog = ((DialogFragment) dialogOf(screen)).getDialog().getWindow().getDecorView();
		// Product 13 is metal prints, and its help shows the metal prints title.
		assertTrue(texts(dialog).contains(screen.getString(R.string.metal_prints_title)));
		// The back text finishes the screen.
		screen.findViewById(R.id.textview_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
