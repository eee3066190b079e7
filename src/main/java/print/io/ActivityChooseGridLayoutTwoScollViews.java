package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Product;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.StringUtils;
import unnamed.AppUtils;

/**
 *         This is a class which displays design options of a product.
 */
public class ActivityChooseGridLayoutTwoScollViews extends ActivitySideMenu {

	static final Logger log = new Logger(ActivityChooseGridLayoutTwoScollViews.class);

	RequestBatch dataFetcher;
	boolean dataFetched;

	ProductVariant productVariant;
	Product product;
	List<ProductBuildOption> buildOptions;
	/**
	 * Always two entries: index 0 is the first option, index 1 the second, where an empty string
	 * means the solid background.
	 */
	private List<String> selectedOptionNames;

	private TextView stepTwoText;
	private View stepTwoDummy;
	private TextView stepThreeText;
	private View stepThreeDummy;

	private LinearLayout shapeOneLayout;
	private LinearLayout shapeTwoLayout;

	private View selectedFirstView;
	private View selectedSecondView;
	/**
	 * One third of the screen width, used as the load width for option images.
	 */
	private int itemWidth;

	//-----------------------------------------------------------------------------------------
	// Private methods
	private void setStepsVisible (boolean visible) {
		// Shows or hides the second choice row; in step-by-step mode it stays hidden until a first
		// option is chosen.
		AppUtils.setViewsVisible(visible, findViewById(R.id.textview_step_3), findViewById(R.id.view_dummy_4), findViewById(R.id.layout_choose_shape_2));
	}

	private View.OnClickListener firstOptionListener = new View.OnClickListener() {
		@Override
		public void onClick (View view) {

			if (selectedFirstView != null) selectedFirstView.setBackgroundColor(Color.TRANSPARENT);
			selectedFirstView = view;
			AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue_phone_type);

			// Activate next step
			if (PIO.getConfig().isStepByStep()) setStepsVisible(true);

			// The tag holds the option's index in buildOptions, set in populateLists.
			int position = (Integer) view.getTag();
			selectedOptionNames.set(0, buildOptions.get(position).getName());
			// Does nothing until both rows have a selection.
			returnResult();
		}
	};

	private View.OnClickListener secondOptionListener = new View.OnClickListener() {
		@Override
		public void onClick (View view) {

			if (selectedSecondView != null) selectedSecondView.setBackgroundColor(Color.TRANSPARENT);
			selectedSecondView = view;
			AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue_phone_type);

			int position = (Integer) view.getTag();
			// Tag -1 marks the solid background item, which has no build option.
			if (position >= 0) {
				selectedOptionNames.set(1, buildOptions.get(position).getName());
			} else {
				selectedOptionNames.set(1, ""); // Solid background is selected.
			}
			returnResult();
		}
	};


	private void loadDataIfNeeded () {
		if (dataFetched) return;
		AppUtils.startThread(new ActivityChooseGridLayoutTwoScollViews$3(this));
	}

	//-----------------------------------------------------------------------------------------
	// Step setup

	final void configureStep () {
		Analytics.getInstance(this).trackScreen("Steps - Choose Grid Layout Two ScrollViews:" + product.getName());
		// Throw pillows
		if (product.getId() == Constants.ProductIds.THROW_PILLOWS) {
			final Spanned secondStepHtml = Html.fromHtml(getResources().getString(R.string.step_2_throw_pillow));
			final Spanned thirdStepHtml = Html.fromHtml(getResources().getString(R.string.step_3_throw_pillow));
			stepTwoText.setText(secondStepHtml);
			AppUtils.setViewsVisible(true, stepTwoDummy);
			stepThreeText.setText(thirdStepHtml);
			AppUtils.setViewsVisible(true, stepThreeDummy);
		}

		// Reset on each load, so choices from an earlier product are not sent.
		selectedOptionNames = AppUtils.listOf("", "");

		selectedFirstView = null;
		selectedSecondView = null;

		populateLists();
	}

	@Override public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 49153 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void populateLists () {

		// Clears both rows so a reload does not add the items twice.
		shapeOneLayout.removeAllViews();
		shapeTwoLayout.removeAllViews();

		// Populating first layout.
		for (int i = 0; i < buildOptions.size(); i++) {
			View view = inflater.inflate(R.layout.list_item_throw_pillow, shapeOneLayout, false);
			MyImageView image = (MyImageView) view.findViewById(R.id.imageview_phone_case);
			TextView text = (TextView) view.findViewById(R.id.textview_phone_photos_count);
			image.setLoadingView(view.findViewById(R.id.progress));
			ImageLoader.displayDefault(this, buildOptions.get(i).getImageUrl(), image, 0, itemWidth, null);

			// Reads the layer count from the first space response only; an option with no space
			// responses would fail here.
			int number = buildOptions.get(i).getSpaceResponses().get(0).getImageLayersCount();
			String textString = getResources().getQuantityString(R.plurals.Photos, number, number);
			text.setText(textString);

			view.setTag(i);
			view.setOnClickListener(firstOptionListener);

			shapeOneLayout.addView(view);
		}

		// Populating second layout.
		// Print solid background first.
		View view = inflater.inflate(R.layout.list_item_throw_pillow, shapeTwoLayout, false);
		view.findViewById(R.id.progress).setVisibility(View.GONE);
		ImageView image = (ImageView) view.findViewById(R.id.imageview_phone_case);
		image.setImageResource(R.drawable.throw_pillow_solid);
		TextView text = (TextView) view.findViewById(R.id.textview_phone_photos_count);
		text.setText(R.string.solid_background);
		view.setTag(-1);
		view.setOnClickListener(secondOptionListener);
		shapeTwoLayout.addView(view);

		// Populate the rest.
		for (int i = 0; i < buildOptions.size(); i++) {
			View view1 = inflater.inflate(R.layout.list_item_throw_pillow, shapeTwoLayout, false);
			MyImageView image1 = (MyImageView) view1.findViewById(R.id.imageview_phone_case);
			TextView text11 = (TextView) view1.findViewById(R.id.textview_phone_photos_count);
			image1.setLoadingView(view1.findViewById(R.id.progress));
			ImageLoader.displayDefault(this, buildOptions.get(i).getImageUrl(), image1, 0, itemWidth, null);

			int number = buildOptions.get(i).getSpaceResponses().get(0).getImageLayersCount();
			String textString = getResources().getQuantityString(R.plurals.Photos, number, number);
			text11.setText(textString);

			view1.setTag(i);
			view1.setOnClickListener(secondOptionListener);
			shapeTwoLayout.addView(view1);
		}
	}

	private void returnResult () {
		// Not all options are selected.
		if (selectedSecondView == null || selectedFirstView == null) return;

		// An empty second option is left out.
		ArrayList<String> names = new ArrayList<String>(selectedOptionNames);
		// The solid background is sent as no second name; example: ["A", ""] becomes ["A"].
		if (StringUtils.isEmpty(names.get(1))) names.remove(1);

		Intent intent = new Intent();

		intent.putExtra("PRODUCT_ID", product.getId());
		intent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());
		intent.putExtra("PRODUCT_BUILD_OPTION_NAMES", names);

		PIOActivity.startNextStep(this, intent);
	}

	@Override protected void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
		// The reload reads the product ID from getIntent, so the new intent must replace it.
		setIntent(intent);
		dataFetched = false;
	}

	@Override public void onPause () {
		super.onPause();
		if (dataFetcher != null) dataFetcher.cancel();
	}

	@Override public void onResume () {
		super.onResume();
		loadDataIfNeeded();
	}

	//-----------------------------------------------------------------------------------------------
	// Public methods

	@Override
	public void onClickHelp (View view) {
		String helpText = getString(R.string.help_text_canvas_choose_options_2);
		String title = getString(R.string.canvas_title);

		if (product.getId() == Constants.ProductIds.THROW_PILLOWS) {
			helpText = getString(R.string.help_product_throw_pillow_step_3_4);
			title = getString(R.string.throw_pillow_title);
		}

		DialogUtils.showTitledInfoDialog(this, helpText, title);
	}

	public void onClickBack (View view) {
		onBackPressed();
	}

	@Override
	public void onCreate (Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_choose_grid_layout_two_scoll_views);

		// Prevent keyboard popup.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		itemWidth = AppUtils.getScreenWidth(this) / 3;

		stepTwoText = (TextView) findViewById(R.id.textview_step_2);
		stepTwoDummy = findViewById(R.id.view_dummy_3);
		stepThreeText = (TextView) findViewById(R.id.textview_step_3);
		stepThreeDummy = findViewById(R.id.view_dummy_4);
		shapeOneLayout = (LinearLayout) findViewById(R.id.linearlayout_choose_shape_1);
		shapeTwoLayout = (LinearLayout) findViewById(R.id.linearlayout_choose_shape_2);

		// No help in this activity.
		findViewById(R.id.layout_help).setVisibility(View.GONE);

		// Hides the second row until a first option is picked.
		if (PIO.getConfig().isStepByStep()) setStepsVisible(false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
