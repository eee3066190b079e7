/*
 * Exercises the customize screen through the route a user takes. pickedAndNext sets a
 * PreselectedPhotoSource with the host's URIs, launches photo selection and presses Next;
 * customize then takes the started customize screen and waits in pageShown until its page is
 * ready. Helpers read state back from CustomizeProductView, through reflection where fields are
 * private, and drive it with synthetic MotionEvents aimed at the middle of image layers computed
 * by spot. Tests depend on the fixed backend data and on the shared server and config, which
 * several of them change before starting a screen.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;
import print.io.beans.CaseStyle;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.photosource.PhotoSource;
import print.io.photosource.impl.preselected.PreselectedPhotoSource;
import print.io.view.CustomizeProductView;

import unnamed.AddressService;
import unnamed.CartManager;
import unnamed.ConfirmationDialogs;
import unnamed.InformationDialog;
import unnamed.LoadingDialog;

/**
 * The customize screen as photo selection opens it, with the host's photos (the backend's
 * placeholder images through a PreselectedPhotoSource): loading, arranging and dragging, the photo
 * editor, pages, the tabs, adding to the cart, and editing a cart item.
 */
public class CustomizeTest extends SdkTestBase {

	/**
	 * Photo selection of the product with the host's photos all picked, then Next. A photo is the
	 * name of a placeholder image, or with a '/' a URI as the host gives it.
	 */
	private ActivityCustomizeProduct customize(int productId, String sku, String optionNames, String... photos) {
		// next takes the screen photo selection started, and pageShown blocks until it is ready.
		return pageShown(next(pickedAndNext(productId, sku, optionNames, photos)));
	}

	/** Photo selection with the host's photos all picked, after Next (and "continue" where asked). */
	private ActivityImageUpload pickedAndNext(int productId, String sku, String optionNames, String... photos) {
		List<String> uris = new ArrayList<String>();
		// A bare name becomes the backend's image URL, e.g. "red" gives <apiUrl>/images/red.png;
		// anything with a '/', such as a file path or content URI, is passed on as it is.
		for (String photo : photos)
			uris.add(photo.contains("/") ? photo : server.getApiUrl() + "/images/" + photo + ".png");
		// The same source is both the only source and the default one.
		PreselectedPhotoSource source = new PreselectedPhotoSource();
		config.setPhotoSources(Arrays.<PhotoSource>asList(source));
		config.setDefaultPhotoSource(source);
		config.setImageUris(uris);
		// optionNames is split on commas into the build option names, e.g. "1 Photo,1 Photo" gives
		// two entries.
		final ActivityImageUpload selection = launch(new Intent(RuntimeEnvironment.getApplication(), ActivityImageUpload.class)
				.putExtra("PRODUCT_ID", productId).putExtra("PRODUCT_VARIANT_SKU", sku)
				.putStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES", new ArrayList<String>(Arrays.asList(optionNames.split(",")))));
		// A filled photo count shows the selection has its photos before Next is pressed.
		waitFor(() -> ((TextView) selection.findViewById(R.id.textview_pic_num)).length() > 0);
		// Next is called with a null view; idling the main looper lets any dialog it opens appear
		// before dialogOf is checked.
		selection.onClickNext(null);
		shadowOf(Looper.getMainLooper()).idle();
		// fewer photos than spaces: continue anyway
		if (dialogOf(selection) instanceof ConfirmationDialogs)
			answer(selection, true);
		return selection;
	}

	/** Waits until the page shows with its photos loaded (its loading indicator gone). */
	private static ActivityCustomizeProduct pageShown(final ActivityCustomizeProduct screen) {
		// All three must hold: a space is set, the canvas has a width, and this screen's
		// LoadingDialog is gone.
		waitFor(() -> view(screen).getSpace() != null && view(screen).getCanvasWidth() > 0 && !loading(screen));
		return screen;
	}

	private static boolean loading(Activity screen) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context context = dialog.getContext();
			// A dialog's context can be a wrapper around the Activity, so it is unwrapped before
			// comparing; without this, this screen's loading dialog would never match.
			while (context instanceof ContextWrapper && !(context instanceof Activity))
				context = ((ContextWrapper) context).getBaseContext();
			// Only a showing LoadingDialog belonging to this screen counts; dialogs of other
			// screens are ignored.
			if (dialog instanceof LoadingDialog && dialog.isShowing() && context == screen)
				return true;
		}
		return false;
	}

	/** The colour the product view fills the design with (-2: the design's own background). */
	private static int backgroundColour(Activity screen) throws Exception {
		// The field is private, so it is read by reflection; renaming it makes this throw
		// NoSuchFieldException.
		Field colour = CustomizeProductView.class.getDeclaredField("backgroundColor");
		colour.setAccessible(true);
		return colour.getInt(view(screen));
	}

	/** The product's spaces in the backend's data lose their design art: no background or overlay images. */
	@SuppressWarnings("unchecked")
	private void withoutDesignArt(int productId) throws Exception {
		// Edits the backend's in-memory data by reflection. It walks Products, the matching
		// product's BuildOptions, their Spaces and Layers, and removes both image URL keys from
		// every layer. It is called before the screen loads the product.
		Field data = BackendServer.class.getDeclaredField("data");
		data.setAccessible(true);
		for (Object product : (List<Object>) ((Map<String, Object>) data.get(server)).get("Products"))
			if (((Number) ((Map<String, Object>) product).get("Id")).intValue() == productId)
				for (Object option : (List<Object>) ((Map<String, Object>) product).get("BuildOptions"))
					for (Object space : (List<Object>) ((Map<String, Object>) option).get("Spaces"))
						for (Object layer : (List<Object>) ((Map<String, Object>) space).get("Layers"))
							((Map<String, Object>) layer).keySet().removeAll(Arrays.asList("BackgroundImageUrl", "OverlayImageUrl"));
	}

	private static CustomizeProductView view(Activity screen) {
		return (CustomizeProductView) screen.findViewById(R.id.customize_product_view);
	}

	/** The photo in each image space of the page shown, "" for an empty one. */
	private static List<String> photosOnPage(Activity screen) {
		List<String> photos = new ArrayList<String>();
		for (Layer layer : view(screen).getSpace().getLayers(Layer.LayerType.IMAGE))
			photos.add(layer.getContainer() == null ? "" : layer.getContainer().photoData.getImageUrl().replaceAll(".*/(\\w+)\\.png", "$1"));
		return photos;
	}

	private static int stripCount(Activity screen) {
		// Each child of the strip is one photo that reached the screen.
		return ((ViewGroup) screen.findViewById(R.id.linearlayout_photos)).getChildCount();
	}

	/** The middle of an image space in window pixels, where a finger would touch it. */
	private static PointF spot(Activity screen, int imageLayer) {
		CustomizeProductView view = view(screen);
		int[] origin = new int[2];
		view.getLocationInWindow(origin);
		// Layer coordinates are in print units and scale converts them to view pixels. For
		// example, a view 600 px wide over a print width of 1200 gives 0.5, so a layer from x 100
		// to 300 has its middle at origin x + 100.
		float scale = (float) view.getMeasuredWidth() / view.getSpace().getPrintWidth();
		Layer layer = view.getSpace().getLayers(Layer.LayerType.IMAGE).get(imageLayer);
		return new PointF(origin[0] + (layer.getX1() + layer.getX2()) / 2f * scale,
				origin[1] + (layer.getY1() + layer.getY2()) / 2f * scale);
	}

	private static void touch(View view, long time, int action, PointF at) {
		// Each event uses time as both its down and event time and a meta state of 0. It is
		// recycled after dispatch.
		MotionEvent event = MotionEvent.obtain(time, time, action, at.x, at.y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger down at one point, moved to another and lifted there. */
	private static void drag(View view, PointF from, PointF to) {
		// The move and lift follow the down 50 and 100 ms later; idling afterwards runs posted
		// work before the checks.
		long time = SystemClock.uptimeMillis();
		touch(view, time, MotionEvent.ACTION_DOWN, from);
		touch(view, time + 50, MotionEvent.ACTION_MOVE, to);
		touch(view, time + 100, MotionEvent.ACTION_UP, to);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Double taps the image space; returns the photo editor's dialog. */
	private static Dialog doubleTap(Activity screen, int imageLayer) {
		PointF at = spot(screen, imageLayer);
		long time = SystemClock.uptimeMillis();
		// Two down-up taps 100 ms apart, each held 20 ms, fall inside the platform's double-tap
		// timeout.
		for (long tap : new long[] { time, time + 100 }) {
			touch(view(screen), tap, MotionEvent.ACTION_DOWN, at);
			touch(view(screen), tap + 20, MotionEvent.ACTION_UP, at);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The latest shown dialog is taken as the editor.
		return ShadowDialog.getLatestDialog();
	}

	private static void answer(android.support.v4.app.FragmentActivity screen, boolean yes) {
		((ConfirmationDialogs) dialogOf(screen)).getView().findViewById(yes ? R.id.button_yes : R.id.button_no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void arrangeAndOrder(ActivityCustomizeProduct screen) {
		// Random auto arrange fills the spaces, then save to cart; the wait ends once the screen
		// finishes.
		screen.onClickRandomAutoArrange(null);
		screen.findViewById(R.id.textview_save_to_cart).performClick();
		waitFor(screen::isFinishing);
	}

	@Test
	public void opensWithTheProductThePhotosInTheStripAndTheFirstPage() {
		// Both photos reach the strip while the page's two spaces start empty.
		ActivityCustomizeProduct screen = customize(1, "CASE-IPHONE6", "2 Photos", "red", "blue");
		assertEquals("Phone Cases", screen.product.getName());
		assertEquals("CASE-IPHONE6", screen.productVariant.getSku());
		assertEquals(3, screen.buildOptions.size());
		assertEquals(2, stripCount(screen));
		assertEquals(Arrays.asList("", ""), photosOnPage(screen));
		assertTrue(screen.findViewById(R.id.layout_auto_arrange).isShown());
		assertTrue(screen.findViewById(R.id.textview_save_to_cart).isShown());
	}

	@Test
	public void leftAndReopenedAfterAFailedLoadItOpensTheProduct() {
		ActivityImageUpload selection = pickedAndNext(1, "CASE-IPHONE6", "2 Photos", "red", "blue");
		// The first load fails (the backend turns the key down), so the screen pauses before it
		// was ever filled; the user comes back once the backend answers again.
		String key = server.recipeId;
		server.recipeId = "revoked";
		AddressService.clearCache();
		// The screen is built from the intent selection started, under a controller, so the test
		// can pause and resume it.
		ActivityController<ActivityCustomizeProduct> screen = Robolectric.buildActivity(ActivityCustomizeProduct.class,
				shadowOf(selection).getNextStartedActivity()).setup();
		// A dialog on the screen marks the failed load.
		waitFor(() -> dialogOf(screen.get()) != null);
		server.recipeId = key;
		// Pausing and resuming with the key restored must load the product the first attempt never
		// filled in.
		screen.pause().resume();
		pageShown(screen.get());
		assertEquals("CASE-IPHONE6", screen.get().productVariant.getSku());
		assertEquals(Arrays.asList("", ""), photosOnPage(screen.get()));
	}

	@Test
	public void shuffleWithoutAnyPhotoLeavesTheSpacesEmpty() {
		// The backend has no such image, so no photo reaches the strip.
		ActivityCustomizeProduct screen = customize(1, "CASE-IPHONE6", "2 Photos", "missing");
		assertEquals(0, stripCount(screen));
		// Shuffle is found by its visible text once the options panel is open.
		screen.findViewById(R.id.textview_options).performClick();
		ArrayList<View> shuffle = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(shuffle, "Shuffle", View.FIND_VIEWS_WITH_TEXT);
		shuffle.get(0).performClick();
		// With no photos, shuffling leaves both spaces empty.
		assertEquals(Arrays.asList("", ""), photosOnPage(screen));
	}

	@Test
	public void manualDragPlacesMovesAndClearsPhotosAndAutoArrangeFillsEverySpace() {
		ActivityCustomizeProduct screen = customize(1, "CASE-IPHONE6", "2 Photos", "red", "blue");
		// Manual mode hides the auto arrange panel and leaves placement to dragging.
		screen.onClickManualDragDrop(null);
		assertFalse(screen.findViewById(R.id.layout_auto_arrange).isShown());

		// from the strip (a mostly vertical drag, so the strip does not scroll) onto the first space
		View firstPhoto = ((ViewGroup) screen.findViewById(R.id.linearlayout_photos)).getChildAt(0).findViewById(R.id.image);
		// The drag starts at (10, 10) inside the strip photo and ends at the first space's window
		// position; either photo may land there.
		drag(firstPhoto, new PointF(10, 10), spot(screen, 0));
		String photo = photosOnPage(screen).get(0);
		assertTrue(Arrays.asList("red", "blue").contains(photo));
		assertEquals("", photosOnPage(screen).get(1));
		// from one space to the other, then out of the product
		drag(view(screen), spot(screen, 0), spot(screen, 1));
		assertEquals(Arrays.asList("", photo), photosOnPage(screen));
		drag(view(screen), spot(screen, 1), new PointF(2, 2));
		assertEquals(Arrays.asList("", ""), photosOnPage(screen));

		// Auto arrange after clearing puts both photos back.
		screen.onClickRandomAutoArrange(null);
		assertTrue(photosOnPage(screen).containsAll(Arrays.asList("red", "blue")));
	}

	@Test
	public void doubleTapEditsThePhotoAndCancelPutsItBack() {
		ActivityCustomizeProduct screen = customize(22, "MOUSEPAD", "1 Photo", "red");
		// one space: the photo is placed at once
		Layer layer = view(screen).getSpace().getLayers(Layer.LayerType.IMAGE).get(0);
		// A copy keeps the placed values, so later checks see any change made to the container's
		// matrix.
		Matrix placed = new Matrix(layer.getContainer().matrix);

		Dialog editor = doubleTap(screen, 0);
		assertTrue(editor.isShowing());
		editor.findViewById(R.id.button_rotate).performClick();
		// Cancel after a rotation must leave the matrix as placed.
		editor.findViewById(R.id.button_cancel).performClick();
		assertEquals(placed, layer.getContainer().matrix);

		editor = doubleTap(screen, 0);
		editor.findViewById(R.id.button_rotate).performClick();
		editor.findViewById(R.id.button_apply).performClick();
		assertFalse(editor.isShowing());
		// Apply keeps the rotation: the matrix changes while the photo stays red.
		assertFalse(placed.equals(layer.getContainer().matrix));
		assertEquals("red", photosOnPage(screen).get(0));
	}

	@Test
	public void theEditorKeepsThePhotoInPlaceWhenItsWindowIsResized() {
		ActivityCustomizeProduct screen = customize(22, "MOUSEPAD", "1 Photo", "red");
		Layer layer = view(screen).getSpace().getLayers(Layer.LayerType.IMAGE).get(0);
		Matrix placed = new Matrix(layer.getContainer().matrix);
		Dialog editor = doubleTap(screen, 0);
		View photo = editor.findViewById(R.id.touchimageview_editor);
		int width = photo.getWidth();
		// Doubling the editor window's width must enlarge the photo view; apply must still leave
		// the placement as it was.
		editor.getWindow().setLayout(width * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(photo.getWidth() > width);
		editor.findViewById(R.id.button_apply).performClick();
		float[] before = new float[9], after = new float[9];
		placed.getValues(before);
		layer.getContainer().matrix.getValues(after);
		// Each of the nine matrix values may differ from the placed one by at most 0.01.
		for (int i = 0; i < 9; i++)
			assertEquals(before[i], after[i], 0.01);
	}

	@Test
	public void pillowPagesGoOnAndBackAndTheBackCanTakeTheFrontsDesign() {
		// Two option names, one per page: front and back each take one photo.
		ActivityCustomizeProduct screen = customize(24, "PILLOW-16X16", "1 Photo,1 Photo", "red", "blue");
		TextView page = (TextView) screen.findViewById(R.id.textview_current_page);
		assertEquals("Front side", page.getText().toString());
		String front = photosOnPage(screen).get(0);

		screen.findViewById(R.id.textview_next_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Next on the front asks whether the back should look the same; yes gives the back the
		// front's photo.
		assertEquals(screen.getString(R.string.same_look_for_back_side_pillow), texts(dialogOf(screen).getView()).get(0));
		answer(screen, true);
		pageShown(screen);
		assertEquals("Back side", page.getText().toString());
		assertEquals(front, photosOnPage(screen).get(0));
		assertTrue(screen.findViewById(R.id.textview_save_to_cart).isShown());

		// Back on the back page returns to the front instead of leaving the screen.
		screen.onBackPressed();
		pageShown(screen);
		assertEquals("Front side", page.getText().toString());
		assertTrue(screen.findViewById(R.id.textview_next_edit).isShown());
	}

	@Test
	public void calendarPagesFollowThePageSpinner() {
		// Three photos for a calendar with a one-photo layout.
		ActivityCustomizeProduct screen = customize(23, "CALENDAR-11X8.5", "1 Photo", "red", "blue", "green");
		Spinner titles = (Spinner) screen.findViewById(R.id.spinner_product_page_titles);
		assertTrue(titles.isShown());
		assertEquals(14, titles.getCount());
		// Pages are told apart by the id of their first layer, cover-bg here and month-5-bg after
		// selecting position 5.
		assertEquals("cover-bg", view(screen).getSpace().getLayers().get(0).getId());

		titles.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		pageShown(screen);
		assertEquals("month-5-bg", view(screen).getSpace().getLayers().get(0).getId());
		// Next moves one page on, to month-6-bg, and the spinner follows to "June 2015".
		screen.findViewById(R.id.textview_next_edit).performClick();
		pageShown(screen);
		assertEquals("June 2015", titles.getSelectedItem());
		assertEquals("month-6-bg", view(screen).getSpace().getLayers().get(0).getId());

		// The only layout, chosen again for this page.
		screen.findViewById(R.id.textview_layout).performClick();
		GridView layouts = (GridView) screen.findViewById(R.id.gridview_product_options);
		// A null view and position 0 pick the first layout; the grid closes after the page
		// reloads.
		layouts.performItemClick(null, 0, 0);
		pageShown(screen);
		assertFalse(layouts.isShown());
	}

	/** Native graphics, so that the filled background can be read back. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aDesignWithoutArtLoadsAndIsFilledWithItsColour() throws Exception {
		// Run before customize, so the product the screen loads has no background or overlay art.
		withoutDesignArt(22);
		ActivityCustomizeProduct screen = customize(22, "MOUSEPAD", "1 Photo", "red");
		assertEquals(Arrays.asList("red"), photosOnPage(screen));
		// Without art the view fills the design with white.
		assertEquals(Color.WHITE, backgroundColour(screen));
		Field composite = CustomizeProductView.class.getDeclaredField("compositeBitmap");
		composite.setAccessible(true);
		// The composite bitmap appears only after drawing, so it is awaited; its top-left pixel
		// must be the white fill.
		waitFor(() -> composite.get(view(screen)) != null);
		assertEquals(Color.WHITE, ((Bitmap) composite.get(view(screen))).getPixel(0, 0));
	}

	@Test
	public void layoutTabReplacesThePagesLayout() {
		// One photo option shows one image space, and the layout grid offers three layouts.
		ActivityCustomizeProduct screen = customize(1, "CASE-IPHONE6", "1 Photo", "red", "blue");
		assertEquals(1, photosOnPage(screen).size());
		screen.findViewById(R.id.textview_layout).performClick();
		GridView layouts = (GridView) screen.findViewById(R.id.gridview_product_options);
		assertTrue(layouts.isShown());
		assertEquals(3, layouts.getCount());

		// Position 2 is the four-photo layout: four empty spaces, and the screen's intent now
		// names only "4 Photos".
		layouts.performItemClick(null, 2, 2);
		pageShown(screen);
		assertFalse(layouts.isShown());
		assertEquals(Arrays.asList("", "", "", ""), photosOnPage(screen));
		assertEquals(Arrays.asList("4 Photos"), screen.getIntent().getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"));
	}

	@Test
	public void backgroundOpensColourAndMaterialAndTheChoiceShows() throws Exception {
		ActivityCustomizeProduct screen = customize(1, "CASE-IPHONE6", "1 Photo", "red");
		// The options panel is opened first, as a user would before changing the background.
		screen.findViewById(R.id.textview_options).performClick();
		screen.onClickChangeBackground(null);
		// The colour screen's request carries the product id and variant sku.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(1, request.getIntExtra("PRODUCT_ID", 0));
		assertEquals("CASE-IPHONE6", request.getStringExtra("PRODUCT_VARIANT_SKU"));

		ActivityCaseColorStyle colours = launch(request);
		((ViewGroup) colours.findViewById(R.id.linearlayout_colors)).getChildAt(4).performClick();
		((ViewGroup) colours.findViewById(R.id.linearlayout_materials)).getChildAt(2).performClick();
		colours.onClickDone(null);
		// The fifth colour view's tag holds the colour as an Integer.
		int colour = (Integer) ((ViewGroup) colours.findViewById(R.id.linearlayout_colors)).getChildAt(4).getTag();

		// back on the customize screen, which paused while the other one showed
		screen.onPause();
		// The result is delivered between pause and resume, in the order Android uses.
		shadowOf(screen).receiveResult(request, shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
		screen.onResume();
		// Waits until the view's fill is the chosen colour and no loading dialog shows; the photo
		// must stay placed.
		waitFor(() -> backgroundColour(screen) == colour && !loading(screen));
		assertEquals(Arrays.asList("red"), photosOnPage(screen));
		arrangeAndOrder(screen);
		CartItem item = CartManager.get(screen).getItems().get(0);
		assertEquals(colour, item.getSelectedColor());
		// The colour and the third material, GLOSSY, reach the cart item.
		assertEquals(CaseStyle.GLOSSY, item.getSelectedMaterialType());
	}

	/** Native graphics, as the start command draws the screens. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void previewOnWallAndHelp() {
		ActivityCustomizeProduct screen = customize(13, "METAL-SQUARE-12X12", "1 Photo", "red");
		screen.onClickPreviewWall(null);
		Intent wall = shadowOf(screen).getNextStartedActivity();
		// The wall preview gets the path of a rendered image file, which must not be empty.
		assertTrue(new File(wall.getStringExtra("PRODUCT_IMAGE")).length() > 0);
		ActivityPreviewOnWall preview = launch(wall);
		assertNotNull(((android.widget.ImageView) preview.findViewById(R.id.imageview_product_on_wall)).getDrawable());

		screen.onClickHelp(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(dialogOf(screen).getView()).contains(screen.getString(R.string.help_text_canvas_customize)));
	}

	@Test
	public void addMorePhotosGoesToPhotoSelectionAndBack() {
		// Three photos for four spaces; the host's list is then replaced by one yellow photo for
		// the add-more flow.
		ActivityCustomizeProduct screen = customize(1, "CASE-IPHONE6", "4 Photos", "red", "blue", "green");
		config.setImageUris(Arrays.asList(server.getApiUrl() + "/images/yellow.png"));
		screen.findViewById(R.id.imageview_add).performClick();
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertTrue(request.getBooleanExtra("ADD_MORE_PHOTOS", false));
		// The request tells selection that three photos are already chosen.
		assertEquals(3, request.getIntExtra("ALREADY_SELECTED_PHOTOS_COUNT", 0));

		// The customize screen pauses while selection is in front.
		screen.onPause();
		final ActivityImageUpload selection = launch(request);
		final ViewGroup preview = (ViewGroup) selection.findViewById(R.id.photosource_preview);
		// the grid is shown before the source's listing is in
		waitFor(() -> ((TextView) selection.findViewById(R.id.textview_pic_num)).length() > 0
				&& preview.getChildCount() > 0 && ((GridView) preview.getChildAt(0)).getCount() > 0);
		GridView grid = (GridView) preview.getChildAt(0);
		// The first grid item is picked, then Next.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		selection.onClickNext(null);
		// photo selection brings the customize screen (single top) back with the new photo
		Intent back = shadowOf(selection).getNextStartedActivity();
		assertEquals(ActivityCustomizeProduct.class.getName(), back.getComponent().getClassName());
		// setIntent then onResume hands the returning intent to the already open screen; the strip
		// then holds the three photos plus the new one.
		screen.setIntent(back);
		screen.onResume();
		waitFor(() -> stripCount(screen) == 4);
	}

	@Test
	public void orderPutsTheDesignIntoTheCartAndReturnsOk() {
		ActivityCustomizeProduct screen = customize(1, "CASE-IPHONE6", "2 Photos", "red", "blue");
		arrangeAndOrder(screen);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(1, CartManager.get(screen).getItems().size());
		CartItem item = CartManager.getSavedCart(screen).getItems().get(0);
		assertEquals(1, item.getProductId());
		assertEquals("CASE-IPHONE6", item.getProductVariant().getSku());
		// The cart item takes the variant, its options and its price from the screen, with a
		// quantity of 1.
		assertEquals(screen.productVariant.getOptions(), item.getProductVariant().getOptions());
		assertEquals(1, item.getQuantity());
		assertEquals(screen.productVariant.getPriceInfo().getPrice(), item.getPrice(), 0.001);
		assertEquals(2, item.getSelectedPhotosNames().size());
		// The first space is full after auto arrange, and the rendered product image file is not
		// empty.
		assertTrue(item.getCustomizeProduct().getSpaces().get(0).isFull());
		assertTrue(new File(item.getProductImage()).length() > 0);
	}

	@Test
	public void orderWithAnEmptySpaceIsRefusedAndBackAsksBeforeLeaving() {
		ActivityCustomizeProduct screen = customize(1, "CASE-IPHONE6", "2 Photos", "red", "blue");
		// Manual mode leaves the spaces empty, so saving shows an information dialog and the cart
		// stays empty.
		screen.onClickManualDragDrop(null);
		screen.findViewById(R.id.textview_save_to_cart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogOf(screen) instanceof InformationDialog);
		assertTrue(texts(dialogOf(screen).getView()).contains(screen.getString(R.string.complete_design)));
		assertTrue(CartManager.get(screen).getItems().isEmpty());
		((InformationDialog) dialogOf(screen)).dismiss();

		// Back asks first: no keeps the screen, yes finishes it and starts photo selection.
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		answer(screen, false);
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		answer(screen, true);
		assertTrue(screen.isFinishing());
		assertEquals(ActivityImageUpload.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editingACartItemReopensItsDesign() {
		// The item is ordered first, then its photos are recorded in space order from the saved
		// first space.
		arrangeAndOrder(customize(1, "CASE-IPHONE6", "2 Photos", "red", "blue"));
		List<String> ordered = new ArrayList<String>();
		for (Layer layer : CartManager.get(RuntimeEnvironment.getApplication()).getItems().get(0).getCustomizeProduct().getSpaces().get(0).getLayers(Layer.LayerType.IMAGE))
			ordered.add(layer.getContainer().photoData.getImageUrl().replaceAll(".*/(\\w+)\\.png", "$1"));

		ActivityShoppingCart cart = launch(new Intent(RuntimeEnvironment.getApplication(), ActivityShoppingCart.class));
		cart.onEdit(CartManager.get(cart).getItems().get(0));
		ActivityCustomizeProduct screen = next(cart);
		// Editing passes the item's cart position, 0 for the first item.
		assertEquals(0, screen.getIntent().getIntExtra("CART_ITEM_POSITION", -1));
		pageShown(screen);
		assertEquals(ordered, photosOnPage(screen));
		assertEquals("1", ((TextView) screen.findViewById(R.id.textview_overlay_num_items)).getText().toString());

		// Dragging from the first space to the second and saving must replace the item, not add
		// one; the first space then holds the photo that was second.
		drag(view(screen), spot(screen, 0), spot(screen, 1));
		screen.findViewById(R.id.textview_save_to_cart).performClick();
		waitFor(screen::isFinishing);
		assertEquals(1, CartManager.get(screen).getItems().size());
		List<Layer> saved = CartManager.get(screen).getItems().get(0).getCustomizeProduct().getSpaces().get(0).getLayers(Layer.LayerType.IMAGE);
		assertTrue(saved.get(0).getContainer().photoData.getImageUrl().endsWith(ordered.get(1) + ".png"));
	}

	/**
	 * A photo host on a port of its own whose connection drops halfway through every image it
	 * sends (in chunks, as a stream goes).
	 */
	private static class DroppingPhotoHost extends Thread {
		/**
		 * Port 0 takes any free port on the loopback address, with a backlog of 50; url() reports
		 * the port chosen.
		 */
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final byte[] image;

		DroppingPhotoHost(byte[] image) throws IOException {
			super("photo-host");
			this.image = image;
			// The thread serves as soon as it is built.
			start();
		}

		String url() {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/photo.png";
		}

		@Override
		public void run() {
			// Serves one connection at a time until the socket is closed; a closed socket makes
			// accept throw, which the catch absorbs before the loop ends.
			while (!socket.isClosed()) {
				try (Socket client = socket.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Request headers are read up to the blank line and dropped, so any path gets
					// the same image.
					for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine())
						;
					OutputStream out = client.getOutputStream();
					// The chunk header announces the full length in hex, but only half the bytes
					// follow and no closing chunk is sent; leaving the try closes the connection
					// mid-transfer.
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ Integer.toHexString(image.length) + "\r\n").getBytes());
					out.write(image, 0, image.length / 2);
				} catch (IOException e) {
					// the test has ended
				}
			}
		}
	}

	@Test
	public void aPhotoWhoseDownloadBreaksOffIsLeftOutNotKeptHalf() throws Exception {
		byte[] red;
		// The red image's bytes come from the backend, so the host serves a real PNG.
		try (InputStream in = new URL(server.getApiUrl() + "/images/red.png").openStream()) {
			red = in.readAllBytes();
		}
		DroppingPhotoHost host = new DroppingPhotoHost(red);
		try {
			// Blue downloads fully while the host's photo breaks off, so one photo reaches the
			// strip and a message is shown.
			ActivityCustomizeProduct screen = customize(1, "CASE-IPHONE6", "2 Photos", "blue", host.url());
			assertEquals(1, stripCount(screen));
			assertTrue(texts(dialogOf(screen).getView()).contains(screen.getString(R.string.problem_downloading_some_photos)));
			// No file is left under the name formed from the URL's hashCode.
			assertFalse(new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), host.url().hashCode() + ".jpg").exists());
		} finally {
			// Closing the socket ends the host's loop even when the test fails.
			host.socket.close();
		}
	}

	@Test
	public void photosThatCannotBeHadAreLeftOutWithAMessage() {
		// one the server does not have, a file no longer on the device, a gallery entry that is gone
		ActivityCustomizeProduct screen = customize(1, "CASE-IPHONE6", "4 Photos", "red", server.getApiUrl() + "/images/gone.png",
				new File("gone.png").getAbsolutePath(), "content://media/external/images/media/404");
		// Of the four, only red can be had; the other three are left out with one message.
		assertEquals(1, stripCount(screen));
		assertTrue(texts(dialogOf(screen).getView()).contains(screen.getString(R.string.problem_downloading_some_photos)));
	}

	@Test
	public void opensWithItsPhotosWhenExternalStorageIsUnavailable() {
		// MEDIA_UNKNOWN makes external storage unavailable, and both photos must still reach the
		// strip.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		ActivityCustomizeProduct screen = customize(1, "CASE-IPHONE6", "2 Photos", "red", "blue");
		assertEquals(2, stripCount(screen));
	}
}
