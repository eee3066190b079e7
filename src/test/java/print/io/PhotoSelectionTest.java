/*
 * Drives the photo selection screen under Robolectric with photos that the host preselects.
 * hostPhotos writes coloured PNG files and sets a preselected source as the only and default
 * source. createIt, or a direct launch, then reaches the screen, and shown waits until the grid
 * has one child view per adapter item and the count text is filled. grid, labels, picNum and
 * selectButton read the screen's state; tap and selectAllButton click and then idle the main
 * looper, so the work the click posts runs before the next read. Each test calls hostPhotos before
 * reaching the screen, because the config it sets is what the screen lists.
 */
package print.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.imageloader.MyImageView;
import print.io.photosource.PhotoSource;
import print.io.photosource.impl.preselected.PreselectedPhotoSource;

import unnamed.ImageLoader;
import unnamed.PhotoDownloader;

/**
 * The photo selection screen with the host's preselected photos: the default source opening by
 * itself, picking and unpicking, the limit per product, next, help and back; and the download of
 * the picked photos into the picture folder that the next screens read.
 */
public class PhotoSelectionTest extends SdkTestBase {

	/**
	 * One colour per photo, indexed by the photo's position. hostPhotos reads COLORS[i], so asking
	 * for more than five photos would throw ArrayIndexOutOfBoundsException. The download test
	 * reads a pixel of each copy and matches it back to these values.
	 */
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN };

	/** Writes n small photos of the host (one colour each) and configures them as a host does. */
	private List<String> hostPhotos(int n) throws Exception {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// eraseColor fills every pixel of the 40x30 bitmap with the same colour, so any single
			// pixel read later tells which photo it is.
			Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(COLORS[i]);
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + ".png");
			// PNG is lossless, so the later byte and pixel checks hold. try-with-resources closes
			// the stream before the path is handed on.
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			paths.add(file.getAbsolutePath());
		}
		// This source is the only one in the list and also the default, so the screen opens it
		// without a tap.
		PreselectedPhotoSource source = new PreselectedPhotoSource();
		config.setPhotoSources(Arrays.<PhotoSource>asList(source));
		config.setDefaultPhotoSource(source);
		// The absolute paths, in the order they were written, become the host's image URIs. The
		// grid and its numbering follow this order.
		config.setImageUris(paths);
		return paths;
	}

	/** Product details of the product, then create it (coasters as 4 different photos). */
	private static ActivityImageUpload createIt(int productId) {
		// A static method cannot reach the test's config field, so the coaster count of 4 is set
		// on the config that PIO holds.
		PIO.getConfig().setCoastersType(4);
		final ActivityProductDetails details = launch(new Intent(RuntimeEnvironment.getApplication(),
				ActivityProductDetails.class).putExtra("PRODUCT_ID", productId));
		// Waiting for the name text makes sure the product is loaded before create-it is clicked.
		waitFor(() -> ((TextView) details.findViewById(R.id.textview_product_name)).length() > 0);
		details.findViewById(R.id.button_create_it).performClick();
		// Idling runs what the click posted, such as a dialog, before dialogOf is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Books tell first how many photos they hold.
		if (dialogOf(details) != null)
			((DialogFragment) dialogOf(details)).getView().findViewById(R.id.button_ok).performClick();
		// next gives the activity that the details screen started, and shown then waits for its
		// grid.
		return shown(next(details));
	}

	/** Waits until the screen's product is loaded and its source's grid is filled. */
	private static ActivityImageUpload shown(final ActivityImageUpload screen) {
		// The grid counts as shown only when it has at least one item, every item has a child
		// view, and the count text is set. labels and tap index child views by position, so they
		// need all of them laid out.
		waitFor(() -> grid(screen) != null && grid(screen).getChildCount() == grid(screen).getCount()
				&& grid(screen).getCount() > 0 && picNum(screen).length() > 0);
		return screen;
	}

	private static GridView grid(ActivityImageUpload screen) {
		ViewGroup preview = (ViewGroup) screen.findViewById(R.id.photosource_preview);
		// Once a source shows, its grid is the first child of the preview container. Before that
		// the container is empty and null is returned.
		return preview.getChildCount() > 0 ? (GridView) preview.getChildAt(0) : null;
	}

	private static String picNum(ActivityImageUpload screen) {
		return ((TextView) screen.findViewById(R.id.textview_pic_num)).getText().toString();
	}

	private static String selectButton(ActivityImageUpload screen) {
		TextView button = (TextView) screen.findViewById(R.id.textview_select_all_button);
		// A hidden button reads as an empty string, so a test can assert that it is hidden by
		// comparing with "".
		return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "";
	}

	/** The selection number shown on each photo of the grid, "-" for an unselected one. */
	private static List<String> labels(ActivityImageUpload screen) {
		GridView grid = grid(screen);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView index = (TextView) grid.getChildAt(i).findViewById(R.id.textview_image_index);
			// The index text is visible only on picked photos. For three photos with the first
			// unpicked, this gives [-, 1, 2].
			labels.add(index.getVisibility() == View.VISIBLE ? index.getText().toString() : "-");
		}
		return labels;
	}

	private static void tap(ActivityImageUpload screen, int position) {
		GridView grid = grid(screen);
		// The item-click listener gets the cell view, the position, and the position again as the
		// id. The idle then lets the labels and the count update.
		grid.performItemClick(grid.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void selectAllButton(ActivityImageUpload screen) {
		// The same button selects all or deselects all, depending on its current text.
		screen.findViewById(R.id.textview_select_all_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void createItOpensPhotoSelectionWithTheHostsDefaultSource() throws Exception {
		// Three photos against a limit of 4 coasters: all of them fit, so the count reads 3/4.
		hostPhotos(3);
		config.setCoastersType(4);
		ActivityFeaturedProducts screen = startSdk();
		// Switching to all products fills the grid in which Coasters is then searched for by name.
		screen.onClickToggleFeaturedAllProducts(null);
		GridView products = (GridView) screen.findViewById(R.id.gridview_product);
		for (int i = 0; i < products.getAdapter().getCount(); i++)
			if (((Product) products.getAdapter().getItem(i)).getName().equals("Coasters"))
				products.performItemClick(null, i, 0);
		final ActivityProductDetails details = next(screen);
		waitFor(() -> texts(details).contains("Coasters"));
		details.findViewById(R.id.button_create_it).performClick();

		// The source's button shows, and the default source opens without a tap: the host's
		// photos, picked already, numbered in their order.
		ActivityImageUpload selection = shown((ActivityImageUpload) next(details));
		assertTrue(texts(selection).contains("Your photos"));
		assertEquals(3, grid(selection).getCount());
		assertEquals(Arrays.asList("1", "2", "3"), labels(selection));
		// The picked count over the product's limit: 3 host photos against 4 coasters.
		assertEquals("3/4 Images", picNum(selection));
		assertEquals("Deselect all", selectButton(selection));
	}

	@Test
	public void tapSelectsAndUnselectsAndTheOthersAreRenumbered() throws Exception {
		hostPhotos(3);
		// Product 46 is the coasters, and createIt sets the type to 4.
		ActivityImageUpload selection = createIt(46);

		// Unpicking the first photo shifts the others down: 2 and 3 become 1 and 2, and the count
		// drops to 2/4. Because not every photo is picked now, the button turns to Select all.
		tap(selection, 0);
		assertEquals(Arrays.asList("-", "1", "2"), labels(selection));
		assertEquals("2/4 Images", picNum(selection));
		assertEquals("Select all", selectButton(selection));
		// Picked again, it comes last.
		tap(selection, 0);
		assertEquals(Arrays.asList("3", "1", "2"), labels(selection));
		assertEquals("3/4 Images", picNum(selection));

		// All three are picked again, so the button reads Deselect all and this click clears every
		// pick. The next click picks all three in grid order, 1, 2, 3, not in the earlier tap
		// order.
		selectAllButton(selection);
		assertEquals(Arrays.asList("-", "-", "-"), labels(selection));
		assertEquals("0/4 Images", picNum(selection));
		selectAllButton(selection);
		assertEquals(Arrays.asList("1", "2", "3"), labels(selection));
		assertEquals("Deselect all", selectButton(selection));
	}

	@Test
	public void selectionStopsAtTheProductsLimit() throws Exception {
		// Coasters: as many photos as the type has coasters.
		hostPhotos(5);
		// Five host photos against a limit of 4 coasters.
		ActivityImageUpload coasters = createIt(46);
		selectAllButton(coasters);
		selectAllButton(coasters);
		// After the two presses, the first four photos are picked in grid order and the fifth
		// stays out, since 4 is the limit.
		assertEquals(Arrays.asList("1", "2", "3", "4", "-"), labels(coasters));
		assertEquals("4/4 Images", picNum(coasters));
		// At the limit the select button is hidden, which selectButton reads as "".
		assertEquals("", selectButton(coasters));
		// Tapping an unpicked photo at the limit only shows the toast; the labels stay as they
		// were.
		tap(coasters, 4);
		assertEquals("You have reached the maximum number of photos.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1", "2", "3", "4", "-"), labels(coasters));
		// The coasters screen is finished before the next createIt starts a new details screen.
		coasters.finish();

		// Otherwise the variant's max images, or, for customized products, the image layers of
		// the template chosen on the option screen.
		assertEquals("5/100 Images", picNum(createIt(41)));
		// Launched directly with a build option that names the template. The template's 2 image
		// layers set the limit, and the count reads 5/2 because five photos are preselected.
		ActivityImageUpload mousepad = shown((ActivityImageUpload) launch(new Intent(RuntimeEnvironment.getApplication(),
				ActivityImageUpload.class).putExtra("PRODUCT_ID", 22).putExtra("PRODUCT_VARIANT_SKU", "MOUSEPAD")
				.putStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES", new ArrayList<String>(Arrays.asList("2 Photos")))));
		assertEquals("5/2 Images", picNum(mousepad));
	}

	@Test
	public void theHintAndTheLimitFollowTheProductAndThePhotosAlreadyChosen() throws Exception {
		hostPhotos(5);
		ActivityImageUpload coasters = createIt(46);
		// A multi-photo product shows the multiphoto hint and hides the single-photo one.
		assertEquals(View.VISIBLE, coasters.findViewById(R.id.multiphoto).getVisibility());
		assertEquals(View.GONE, coasters.findViewById(R.id.singlephoto).getVisibility());
		coasters.finish();

		// More photos for coasters that have 2 of their 4 already: 2 more at most.
		ActivityImageUpload more = shown((ActivityImageUpload) launch(new Intent(RuntimeEnvironment.getApplication(),
				ActivityImageUpload.class).putExtra("PRODUCT_ID", 46).putExtra("PRODUCT_VARIANT_SKU", "COASTERS-4")
				.putExtra("PRODUCT_COASTERS_TYPE", 4).putExtra("ADD_MORE_PHOTOS", true).putExtra("ALREADY_SELECTED_PHOTOS_COUNT", 2)));
		// Tapping all five ends with 1, 2 and three unpicked photos: 4 coasters minus the 2
		// already chosen leaves room for 2 picks.
		for (int i = 0; i < 5; i++)
			tap(more, i);
		assertEquals(Arrays.asList("1", "2", "-", "-", "-"), labels(more));
	}

	@Test
	public void nextWithFewerPhotosAsksThenStartsTheStickerBookOrCustomize() throws Exception {
		List<String> photos = hostPhotos(3);
		ActivityImageUpload coasters = createIt(46);
		// Tapping the second photo unpicks it, which leaves photos 1 and 3 picked: 2 of 4.
		tap(coasters, 1);
		coasters.findViewById(R.id.textview_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With fewer picks than the limit, next asks for confirmation first.
		View dialog = ((DialogFragment) dialogOf(coasters)).getView();
		assertTrue(texts(dialog).contains("You selected 2 images out of 4 images. Do you want to continue?"));
		dialog.findViewById(R.id.button_no).performClick();
		// Answering no starts nothing and leaves the screen as it was.
		assertNull(shadowOf(coasters).getNextStartedActivity());

		coasters.findViewById(R.id.textview_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) dialogOf(coasters)).getView().findViewById(R.id.button_yes).performClick();
		// Answering yes starts the sticker book with the product, its variant and the coaster
		// type.
		Intent stickerBook = shadowOf(coasters).getNextStartedActivity();
		assertEquals(ActivityStickerBook.class.getName(), stickerBook.getComponent().getClassName());
		assertEquals(46, stickerBook.getIntExtra("PRODUCT_ID", -1));
		assertEquals("COASTERS-4", stickerBook.getStringExtra("PRODUCT_VARIANT_SKU"));
		assertEquals(4, stickerBook.getIntExtra("PRODUCT_COASTERS_TYPE", -1));
		// PHOTOS is a bundle keyed by host path, and it holds only the two picked photos.
		Bundle picked = stickerBook.getBundleExtra("PHOTOS");
		assertEquals(2, picked.size());
		GenericPhoto third = (GenericPhoto) picked.getParcelable(photos.get(2));
		// With the second photo unpicked, the third photo is the second pick, and its index is 1,
		// so the index counts from zero.
		assertEquals(1, third.getIndexOfPhoto());
		assertEquals(160, third.getService());

		// A customized product with its limit reached goes on without asking.
		hostPhotos(2);
		// Two host photos meet the 2-layer template's limit exactly, so next starts the customize
		// screen at once, with no confirm dialog, and passes the build option names on.
		ActivityImageUpload mousepad = shown((ActivityImageUpload) launch(new Intent(RuntimeEnvironment.getApplication(),
				ActivityImageUpload.class).putExtra("PRODUCT_ID", 22).putExtra("PRODUCT_VARIANT_SKU", "MOUSEPAD")
				.putStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES", new ArrayList<String>(Arrays.asList("2 Photos")))));
		mousepad.findViewById(R.id.textview_next).performClick();
		Intent customize = shadowOf(mousepad).getNextStartedActivity();
		assertEquals(ActivityCustomizeProduct.class.getName(), customize.getComponent().getClassName());
		assertEquals(Arrays.asList("2 Photos"), customize.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"));
		assertEquals(2, customize.getBundleExtra("PHOTOS").size());
	}

	@Test
	public void pickedPhotosAreCopiedToThePictureFolderAndShownFromThere() throws Exception {
		List<String> photos = hostPhotos(2);
		ActivityImageUpload selection = createIt(46);
		// Tapping the second photo twice unpicks it and then picks it again, so both photos are
		// picked and the bundle holds two.
		tap(selection, 1);
		tap(selection, 1);
		selection.findViewById(R.id.textview_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) dialogOf(selection)).getView().findViewById(R.id.button_yes).performClick();
		Bundle picked = shadowOf(selection).getNextStartedActivity().getBundleExtra("PHOTOS");

		// As the next screens do: the photos of the intent, plus one the server does not have and
		// a local one that is gone.
		List<GenericPhoto> queue = new ArrayList<GenericPhoto>();
		for (String key : picked.keySet())
			queue.add((GenericPhoto) picked.getParcelable(key));
		// One URL that the test server does not serve and one local path with no file; both are
		// expected to finish unsuccessfully.
		GenericPhoto missing = new GenericPhoto(server.getApiUrl() + "/images/missing.png", null, 0, 0, 160, 2);
		GenericPhoto gone = new GenericPhoto(photos.get(0) + ".gone", null, 0, 0, 160, 3);
		queue.add(missing);
		queue.add(gone);
		File dir = selection.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// A lambda or an anonymous class can only capture effectively final locals, so the flag
		// lives in a one-element array.
		final Map<String, Boolean> finished = new ConcurrentHashMap<String, Boolean>();
		final boolean[] empty = new boolean[1];
		PhotoDownloader downloader = new PhotoDownloader(selection, dir);
		downloader.setListener(new PhotoDownloader.PhotoDownloadListener() {
			@Override
			public void onQueueEmpty() {
				empty[0] = true;
			}

			@Override
			public void onPhotoProgress(GenericPhoto photo, int percent) {
			}

			@Override
			public void onPhotoFinished(GenericPhoto photo, boolean success) {
				finished.put(photo.getImageUrl(), success);
			}
		});
		downloader.enqueue(queue);
		// onQueueEmpty marks the end of the whole queue, so all four finish callbacks have arrived
		// by then.
		waitFor(() -> empty[0]);

		// One entry per image URL: the two picked photos succeed, and the missing and the gone one
		// fail.
		assertEquals(4, finished.size());
		assertFalse(finished.get(missing.getImageUrl()));
		assertFalse(finished.get(gone.getImageUrl()));
		for (int i = 0; i < 2; i++) {
			GenericPhoto photo = (GenericPhoto) picked.getParcelable(photos.get(i));
			assertTrue(finished.get(photo.getImageUrl()));
			// Each copy is named after the photo's id with .jpg, yet its bytes equal the PNG that
			// hostPhotos wrote, so the file is copied as it is, not re-encoded.
			File copy = new File(dir, photo.getId() + ".jpg");
			assertArrayEquals(Files.readAllBytes(new File(photos.get(i)).toPath()), Files.readAllBytes(copy.toPath()));

			final MyImageView view = new MyImageView(selection);
			final Boolean[] shown = new Boolean[1];
			// The copy is loaded from its own path, which shows that the next screens can read it;
			// the callback reports whether the display succeeded.
			ImageLoader.display(selection, copy.getAbsolutePath(), view, 0, 100, succeeded -> shown[0] = succeeded);
			waitFor(() -> shown[0] != null);
			assertTrue(shown[0]);
			// Pixel (5,5) carries the photo's single colour, which matches the copy back to
			// COLORS[i].
			assertEquals(COLORS[i], ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5));
		}
		// A failed download leaves no file behind.
		assertFalse(new File(dir, missing.getId() + ".jpg").exists());
	}

	@Test
	public void helpTellsWhatToPickAndBackLeaves() throws Exception {
		hostPhotos(1);
		ActivityImageUpload selection = createIt(46);
		// Help opens a dialog that names the product the photos are for.
		selection.findViewById(R.id.layout_help).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View help = ((DialogFragment) dialogOf(selection)).getView();
		assertTrue(texts(help).containsAll(Arrays.asList("Select photos", "Select the photos for your Coasters.")));
		help.findViewById(R.id.button_ok).performClick();

		// Back finishes the screen.
		selection.findViewById(R.id.textview_back).performClick();
		assertTrue(selection.isFinishing());
	}
}
