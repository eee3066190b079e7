package print.io;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import print.io.Constants.ProductIds;
import print.io.beans.GenericPhoto;

import unnamed.AppUtils;
import unnamed.StringUtils;

/**
 * Routes the steps of the product flow: product details, option screens, photo selection. Every
 * step is started for request 49153; a step that ends with RESULT_OK passes it back up the chain,
 * and the catalogue then opens the cart.
 */
public class PIOActivity {

	/**
	 * Every step is started with this code, so a result for it may come from any step of the flow.
	 */
	public static final int REQUEST_CODE = 49153;

	/**
	 * Opens the product given by the PRODUCT_ID extra: its details screen, or, when the config
	 * skips that screen, the product's first option screen (or photo selection) with the options
	 * marked as skipped so that the first variant is taken.
	 */
	public static void start(Activity activity, Intent intent) {
		if (PIO.getConfig().isSkipProductDetails()) {
			// This is set before the screen is chosen so that every screen started from here sees
			// it. The sticker book loader then accepts a missing SKU.
			intent.putExtra("PRODUCT_OPTIONS_SKIPPED", true);
			// A missing PRODUCT_ID reads as -1. getOptionScreen has no screen for -1, so that case
			// falls through to photo selection.
			Class<?> optionScreen = getOptionScreen(intent.getIntExtra("PRODUCT_ID", -1));
			if (optionScreen != null) {
				intent.setClass(activity, optionScreen);
				startProductActivity(activity, intent);
			} else {
				// Products without an option screen skip straight to photo selection. The
				// PRODUCT_OPTIONS_SKIPPED flag stays set in the intent.
				startPhotoSourceSelection(activity, intent);
			}
		} else {
			intent.setClass(activity, ActivityProductDetails.class);
			startProductActivity(activity, intent);
		}
	}

	/**
	 * Opens the product the host app set in the config (setProductFromApp, setProductSkuFromApp).
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent();
		intent.putExtra("PRODUCT_ID", PIO.getConfig().getProductIdFromApp());
		// The SKU is added only when the host set one. Without it, the sticker book needs
		// PRODUCT_OPTIONS_SKIPPED, and start sets that only when the config skips details.
		if (PIO.getConfig().getProductSkuFromApp() != null)
			intent.putExtra("PRODUCT_VARIANT_SKU", PIO.getConfig().getProductSkuFromApp());
		start(activity, intent);
	}

	/**
	 * Same as {@link #startNextStep(Activity, Intent)}.
	 */
	public static void launch(Activity activity, Intent intent) {
		startNextStep(activity, intent);
	}

	/**
	 * Starts photo selection, or the screen the intent already names (product details sends
	 * sticker books with several variants to their type screen this way). With photo sources
	 * disabled there is no selection: the host's photos (imageUris) go straight to the customize
	 * screen or the sticker book, whichever the product (and coasters type) is made on.
	 */
	public static void startPhotoSourceSelection(Activity activity, Intent intent) {
		// An intent that already names a screen is started as it is. Because setClass below
		// changes the intent, passing the same intent here again repeats that screen instead of
		// routing anew.
		if (intent.getComponent() == null) {
			Class<?> productScreen = getProductScreen(intent.getIntExtra("PRODUCT_ID", -1),
					intent.getIntExtra("PRODUCT_COASTERS_TYPE", 1));
			// With photo sources disabled, a product id that getProductScreen does not know still
			// gets photo selection.
			if (PIO.getConfig().isPhotosourcesDisabled() && productScreen != null) {
				intent.setClass(activity, productScreen);
				intent.putExtra("PHOTOS", getHostPhotos());
			} else {
				intent.setClass(activity, ActivityImageUpload.class);
			}
		}
		startProductActivity(activity, intent);
	}

	/**
	 * The screen that photo selection hands a product's photos to (as ActivityImageUpload's Next
	 * does), or null for a product id it does not know.
	 */
	private static Class<?> getProductScreen(int productId, int coastersType) {
		// The customize check comes first, so an id that matches both rules opens the customize
		// screen.
		if (AppUtils.isKnownOption(productId) || (productId == ProductIds.COASTERS && coastersType == 1))
			return ActivityCustomizeProduct.class;
		if (AppUtils.isSecondaryOption(productId) || (productId == ProductIds.COASTERS && coastersType == 4))
			return ActivityStickerBook.class;
		return null;
	}

	/**
	 * The host's photos as photo selection passes them on: a Bundle of GenericPhoto by image URL,
	 * made as ActivityImageUpload makes its preselected photos.
	 */
	private static Bundle getHostPhotos() {
		Bundle photos = new Bundle();
		// A null list gives an empty Bundle, and empty URLs are skipped.
		if (PIO.getConfig().getImageUris() != null)
			for (String url : PIO.getConfig().getImageUris())
				if (StringUtils.isNotEmpty(url))
					photos.putParcelable(url, new GenericPhoto(url, url, 0, 0, DisplayMetrics.DENSITY_MEDIUM, photos.size()));
		return photos;
	}

	/**
	 * Starts the screen the intent names.
	 */
	public static void startProductActivity(Activity activity, Intent intent) {
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Called once the product's options are chosen (PRODUCT_ID, PRODUCT_VARIANT_SKU and build
	 * option names in the intent): photo selection comes next, or with photo sources disabled the
	 * customize screen or the sticker book.
	 */
	public static void startNextStep(Activity activity, Intent intent) {
		startPhotoSourceSelection(activity, intent);
	}

	/**
	 * The option screen that the details screen's "create it" opens for a product, or null for
	 * products that go straight to photo selection.
	 */
	private static Class<?> getOptionScreen(int productId) {
		// An id of -1 or any unlisted id matches nothing here and returns null.
		if (productId == ProductIds.PHONE_CASE_1 || productId == ProductIds.PHONE_CASE_2
				|| productId == ProductIds.PHONE_CASE_3 || productId == ProductIds.PHONE_CASE_4
				|| productId == ProductIds.PHONE_CASE_5 || productId == ProductIds.PHONE_CASE_6
				|| productId == ProductIds.PHONE_CASE_7) {
			return ActivityPhoneCaseGrid.class;
		} else if (productId == ProductIds.THICK_PRINT_1 || productId == ProductIds.THICK_PRINT_2) {
			return ActivityThickPrintGrid.class;
		} else if (productId == ProductIds.CANVAS_WRAP_1 || productId == ProductIds.CANVAS_WRAP_2
				|| productId == ProductIds.CANVAS_WRAP_3 || productId == ProductIds.CANVAS_WRAP_4
				|| productId == ProductIds.CANVAS_WRAP_5 || productId == ProductIds.CANVAS_WRAP_6) {
			return ActivityCanvasWrapsGrid.class;
		} else if (productId == ProductIds.GRID_LAYOUT_1 || productId == ProductIds.GRID_LAYOUT_2
				|| productId == ProductIds.GRID_LAYOUT_3 || productId == ProductIds.GRID_LAYOUT_4) {
			return ActivityChooseGridLayout.class;
		} else if (productId == ProductIds.THROW_PILLOW_1 || productId == ProductIds.THROW_PILLOW_2) {
			return ActivityThrowPillowGrid.class;
		} else if (productId == ProductIds.ACRYLIC_BLOCK) {
			return ActivityAcrylicBlocksGrid.class;
		} else if (productId == ProductIds.STEPS_1 || productId == ProductIds.STEPS_2
				|| productId == ProductIds.STEPS_3) {
			return ActivityStepsListView.class;
		} else if (productId == ProductIds.STICKERBOOKS) {
			return ActivityStickerbooksType.class;
		}
		return null;
	}
}
