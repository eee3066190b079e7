package print.io;

import android.app.Activity;
import android.content.Intent;

import print.io.Constants.ProductIds;

/**
 * Routes the steps of the product flow: product details, option screens, photo selection. Every
 * step is started for request 49153; a step that ends with RESULT_OK passes it back up the chain,
 * and the catalogue then opens the cart.
 */
public class PIOActivity {

	private static final int REQUEST_CODE = 49153;

	/**
	 * Opens the product given by the PRODUCT_ID extra: its details screen, or, when the config
	 * skips that screen, the product's first option screen (or photo selection) with the options
	 * marked as skipped so that the first variant is taken.
	 */
	public static void start(Activity activity, Intent intent) {
		if (PIO.getConfig().isSkipProductDetails()) {
			intent.putExtra("PRODUCT_OPTIONS_SKIPPED", true);
			Class<?> optionScreen = getOptionScreen(intent.getIntExtra("PRODUCT_ID", -1));
			if (optionScreen != null) {
				intent.setClass(activity, optionScreen);
				startProductActivity(activity, intent);
			} else {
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

	public static void startPhotoSourceSelection(Activity activity, Intent intent) {
		intent.setClass(activity, ActivityImageUpload.class);
		startProductActivity(activity, intent);
	}

	/**
	 * Starts the screen the intent names.
	 */
	public static void startProductActivity(Activity activity, Intent intent) {
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Called once the product's options are chosen (PRODUCT_ID, PRODUCT_VARIANT_SKU and build
	 * option names in the intent): photo selection comes next for every product.
	 */
	public static void startNextStep(Activity activity, Intent intent) {
		startPhotoSourceSelection(activity, intent);
	}

	/**
	 * The option screen that the details screen's "create it" opens for a product, or null for
	 * products that go straight to photo selection.
	 */
	private static Class<?> getOptionScreen(int productId) {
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
