/*
 * Exercises ActivityStickerBook under Robolectric for three products: thick prints with a
 * per-variant maximum, magnets with no maximum, and a sticker book that expects a fixed number of
 * photos. open registers the preselected photo source and the photo URLs in the shared config,
 * launches the book and waits until every row is in the list. row, tap, quantity and confirm then
 * read and press views on that screen. Each test changes quantities, or removes, edits or adds
 * photos, or orders. It then checks the total label, the toasts and dialogs, the next screen
 * started and the saved cart.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.imageloader.MyImageViewBookProduct;
import print.io.photosource.PhotoSource;
import print.io.photosource.impl.preselected.PreselectedPhotoSource;

import unnamed.CartManager;

/**
 * The sticker book (stickers, magnets, thick prints, ...): a row per photo with its quantity,
 * the limits on quantities, removing, editing and adding photos, and the order that puts one
 * cart item into the cart.
 */
public class StickerBookTest extends SdkTestBase {

	/**
	 * Opens the sticker book with the intent photo selection sends: the host's photos (placeholder
	 * images of the backend, given through the preselected photo source) as a bundle by URL.
	 */
	private ActivityStickerBook open(int productId, String sku, String... colours) {
		// The preselected source is the only one registered, so the photos come from the URIs set
		// on the config below.
		List<PhotoSource> sources = new ArrayList<PhotoSource>();
		sources.add(new PreselectedPhotoSource());
		config.setPhotoSources(sources);
		List<String> urls = new ArrayList<String>();
		Bundle photos = new Bundle();
		for (String colour : colours) {
			String url = server.getApiUrl() + "/images/" + colour + ".png";
			// urls.size() is read before the add, so each photo gets its own index: red gets 0 and
			// blue gets 1.
			photos.putParcelable(url, new GenericPhoto(url, url, 0, 0, 160, urls.size()));
			urls.add(url);
		}
		config.setImageUris(urls);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityStickerBook.class).putExtra("PRODUCT_ID", productId)
				.putExtra("PRODUCT_VARIANT_SKU", sku).putExtra("PHOTOS", photos).putExtra("ADD_MORE_PHOTOS", false);
		ActivityStickerBook book = launch(intent);
		ListView list = (ListView) book.findViewById(R.id.listview_stickerbook);
		// The list holds one child ahead of the photo rows, so two colours means waiting for 3
		// children.
		waitFor(() -> list.getChildCount() == 1 + colours.length);
		return book;
	}

	/** The row of the photo at that index. */
	private static View row(Activity book, int index) {
		// Child 0 is not a photo, so photo i is child i + 1. getChildAt counts only laid-out
		// children, so this works only while every row is on screen.
		return ((ListView) book.findViewById(R.id.listview_stickerbook)).getChildAt(1 + index);
	}

	private static void tap(View row, String button) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case. The
		// first match is clicked, and an empty result throws.
		row.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static String quantity(Activity book) {
		return ((TextView) book.findViewById(R.id.textview_quantity)).getText().toString();
	}

	private static View confirm(ActivityStickerBook book) {
		// Idling first lets a dialog posted by the last click appear before dialogOf looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) dialogOf(book)).getDialog().getWindow().getDecorView();
	}

	@Test
	public void quantitiesPerPhotoStopAtTheVariantsMaximum() {
		ActivityStickerBook book = open(45, "THICK-4X4", "red", "blue");
		// Two photos with one copy each give the starting total of 2.
		assertEquals("2 Prints", quantity(book));
		// Eight taps bring the first photo from 1 to 9 copies, and with the second photo's single
		// copy the total is 10, the maximum.
		for (int i = 0; i < 8; i++)
			tap(row(book, 0), "+");
		assertEquals("10 Prints", quantity(book));
		// A plus at the maximum is refused: the total stays at 10 and only the toast tells why.
		tap(row(book, 1), "+");
		assertEquals("10 Prints", quantity(book));
		assertEquals("Thick Prints can hold at most 10 prints.", ShadowToast.getTextOfLatestToast());
		tap(row(book, 0), "-");
		assertEquals("9 Prints", quantity(book));
		// After one minus, the first photo has 8 copies and the total is 9. The row label is
		// polled rather than read at once.
		waitFor(() -> texts(row(book, 0)).contains("Qty 8"));
	}

	@Test
	public void opensWithItsPhotosWhenExternalStorageIsUnavailable() {
		// With external storage in an unknown state, the book still shows both photos and their
		// total.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		ActivityStickerBook book = open(45, "THICK-4X4", "red", "blue");
		assertEquals("2 Prints", quantity(book));
	}

	@Test
	public void magnetsHaveNoMaximumAndTheOrderPutsOneItemWithTheTotalIntoTheCart() {
		ActivityStickerBook book = open(43, "MAGNETS-9", "red", "blue", "green");
		// Nine taps bring the third photo to 10 copies; with one copy each of the other two, the
		// total is 12, which is no longer capped.
		for (int i = 0; i < 9; i++)
			tap(row(book, 2), "+");
		assertEquals("12 Magnets", quantity(book));
		// The click handler is called directly with a null view.
		book.onClickOrder(null);
		waitFor(() -> book.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		// The saved cart holds a single item whose quantity is the total over all photos, not one
		// item per photo.
		List<CartItem> items = CartManager.getSavedCart(book).getItems();
		assertEquals(1, items.size());
		assertEquals(43, items.get(0).getProductId());
		assertEquals(12, items.get(0).getQuantity());
	}

	@Test
	public void orderBelowTheMaximumOffersCopiesThenFillsTheBook() {
		ActivityStickerBook book = open(40, "STICKERBOOK-SINGLE", "red", "blue");
		// With 2 of the 24 photos chosen, ordering opens the popup instead of adding to the cart,
		// as the empty cart below shows.
		book.onClickOrder(null);
		View popup = book.findViewById(R.id.dialog_stickerbook);
		assertTrue(popup.isShown());
		assertTrue(texts(popup).contains("You selected 2 of 24 photos"));
		assertTrue(CartManager.get(book).getItems().isEmpty());
		// Duplicating fills the book: 24 copies over the two photos gives 12 each, read here from
		// space 1.
		book.onClickDuplicate(null);
		waitFor(() -> book.isFinishing());
		CartItem item = CartManager.getSavedCart(book).getItems().get(0);
		assertEquals(24, item.getCustomizeProduct().getTotalQuantity());
		assertEquals(12, item.getCustomizeProduct().getSpaces().get(1).getQuantity());
	}

	@Test
	public void minusOnTheLastCopyAsksThenRemovesThePhoto() {
		ActivityStickerBook book = open(40, "STICKERBOOK-SINGLE", "red", "blue");
		// Each photo starts with one copy, so minus asks to remove the photo rather than going to
		// 0.
		tap(row(book, 0), "-");
		View dialog = confirm(book);
		assertTrue(texts(dialog).contains(book.getString(R.string.remove_item_question)));
		dialog.findViewById(R.id.button_yes).performClick();
		assertEquals("1 Sticker", quantity(book));
		// The adapter count of 2 is the leading child plus the one remaining photo.
		assertEquals(2, ((ListView) book.findViewById(R.id.listview_stickerbook)).getAdapter().getCount());

		// Without photos the book goes back to photo selection.
		tap(row(book, 0), "-");
		// Removing the last photo leaves the book empty, so it starts photo selection and
		// finishes.
		confirm(book).findViewById(R.id.button_yes).performClick();
		assertEquals(ActivityImageUpload.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
		assertTrue(book.isFinishing());
	}

	@Test
	public void tapOnAPhotoEditsItAndKeepsTheEditedThumbnail() {
		ActivityStickerBook book = open(43, "MAGNETS-9", "red");
		MyImageViewBookProduct photo = (MyImageViewBookProduct) row(book, 0).findViewById(R.id.imageview_photo);
		Layer layer = photo.getLayer();
		// The thumbnail URL is read before the edit so the test can show that applying replaced
		// it.
		String thumbnail = layer.getContainer().photoData.getLocalThumbnailUrl();
		photo.performClick();
		// A one-element array holds the result, because the lambda can only capture effectively
		// final locals.
		final Dialog[] editor = new Dialog[1];
		waitFor(() -> {
			// Other shown dialogs may be in the list, so the editor is picked as the showing one
			// with an apply button.
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing() && dialog.findViewById(R.id.button_apply) != null)
					editor[0] = dialog;
			return editor[0] != null;
		});
		editor[0].findViewById(R.id.button_apply).performClick();
		assertFalse(editor[0].isShowing());
		assertNotEquals(thumbnail, layer.getContainer().photoData.getLocalThumbnailUrl());
	}

	@Test
	public void addMorePhotosKeepsTheBookAndBackAsksBeforeLeavingIt() {
		ActivityStickerBook book = open(45, "THICK-4X4", "red", "blue");
		book.onClickAddMoreImages(null);
		Intent more = shadowOf(book).getNextStartedActivity();
		assertEquals(ActivityImageUpload.class.getName(), more.getComponent().getClassName());
		assertTrue(more.getBooleanExtra("ADD_MORE_PHOTOS", false));
		// With -1 as the default, a missing count extra fails the check.
		assertEquals(2, more.getIntExtra("ALREADY_SELECTED_PHOTOS_COUNT", -1));
		assertFalse(book.isFinishing());

		book.onBackPressed();
		View dialog = confirm(book);
		assertTrue(texts(dialog).contains(book.getString(R.string.confirm_leaving_design)));
		// Pressing no keeps the book open.
		dialog.findViewById(R.id.button_no).performClick();
		assertFalse(book.isFinishing());
		book.onBackPressed();
		confirm(book).findViewById(R.id.button_yes).performClick();
		// The default of true makes this pass only when the extra is present and false, unlike the
		// add-more start above.
		assertFalse(shadowOf(book).getNextStartedActivity().getBooleanExtra("ADD_MORE_PHOTOS", true));
		assertTrue(book.isFinishing());
	}

	@Test
	public void anEditedItemComingBackToTheScreenKeepsItsPhotosOnce() {
		ActivityStickerBook book = open(43, "MAGNETS-9", "red", "blue");
		book.onClickOrder(null);
		waitFor(() -> book.isFinishing());
		ActivityShoppingCart cart = launch(new Intent(RuntimeEnvironment.getApplication(), ActivityShoppingCart.class));
		// Editing the cart item starts the sticker book again, with an intent taken from the cart
		// screen's queue.
		cart.onEdit(CartManager.get(cart).getItems().get(0));
		ActivityController<ActivityStickerBook> edit = Robolectric.buildActivity(ActivityStickerBook.class,
				shadowOf(cart).getNextStartedActivity()).setup();
		ListView list = (ListView) edit.get().findViewById(R.id.listview_stickerbook);
		// Three children are the leading child plus the two ordered photos.
		waitFor(() -> list.getChildCount() == 3);
		// back from another screen
		edit.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		edit.get().onClickOrder(null);
		waitFor(() -> edit.get().isFinishing());
		CartItem item = CartManager.getSavedCart(edit.get()).getItems().get(0);
		assertEquals(2, item.getSelectedPhotosNames().size());
		assertEquals(2, item.getQuantity());
	}
}
