package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import print.io.beans.CaseStyle;

/**
 * Lets the user pick the product's background colour and its material. Started by the customize
 * screen with request 49159 and the extras PRODUCT_ID, PRODUCT_VARIANT_SKU, PRODUCT_COLOR (-2:
 * the design's own background) and PRODUCT_MATERIAL_TYPE (a CaseStyle name or null); Done returns
 * RESULT_OK with PRODUCT_COLOR and PRODUCT_MATERIAL_TYPE.
 */
public class ActivityCaseColorStyle extends ActivitySideMenu {

	// -2 first: the design's own background
	private static final int[] COLORS = { -2, Color.WHITE, Color.BLACK, Color.LTGRAY, 0xFFE53935,
			0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFFF06292 };

	/**
	 * Holds either a colour from COLORS or whatever colour the caller sent. -2 means the design's
	 * own background.
	 */
	private int selectedColor;
	private CaseStyle selectedMaterial;
	private LinearLayout colorsLayout;
	private LinearLayout materialsLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_color_style);

		// With no colour extra, the design's own background is preselected.
		selectedColor = getIntent().getIntExtra("PRODUCT_COLOR", -2);
		selectedMaterial = CaseStyle.fromName(getIntent().getStringExtra("PRODUCT_MATERIAL_TYPE"));

		colorsLayout = (LinearLayout) findViewById(R.id.linearlayout_colors);
		materialsLayout = (LinearLayout) findViewById(R.id.linearlayout_materials);

		for (final int color : COLORS) {
			TextView swatch = (TextView) inflater.inflate(R.layout.item_case_color, colorsLayout, false);
			if (color == -2) {
				swatch.setText("Original");
			} else {
				swatch.setBackgroundColor(color);
			}
			// The tag holds the boxed colour that showSelection compares against selectedColor.
			swatch.setTag(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedColor = color;
					showSelection();
				}
			});
			colorsLayout.addView(swatch);
		}

		for (final CaseStyle style : CaseStyle.values()) {
			TextView item = (TextView) inflater.inflate(R.layout.item_case_style, materialsLayout, false);
			item.setText(style.getName());
			item.setTag(style);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// a second tap on the chosen material clears it
					selectedMaterial = selectedMaterial == style ? null : style;
					showSelection();
				}
			});
			materialsLayout.addView(item);
		}
		showSelection();
	}

	// the chosen colour and material are marked selected
	private void showSelection() {
		for (int i = 0; i < colorsLayout.getChildCount(); i++) {
			View swatch = colorsLayout.getChildAt(i);
			// The tag is unboxed, so colours compare by value and not by Integer identity.
			swatch.setSelected(((Integer) swatch.getTag()) == selectedColor);
			swatch.setAlpha(swatch.isSelected() ? 1f : 0.5f);
		}
		for (int i = 0; i < materialsLayout.getChildCount(); i++) {
			View item = materialsLayout.getChildAt(i);
			// A reference comparison is enough here, because the tags are the CaseStyle constants
			// themselves. With no material chosen, nothing is marked.
			item.setSelected(item.getTag() == selectedMaterial);
			item.setAlpha(item.isSelected() ? 1f : 0.5f);
		}
	}

	public void onClickDone(View v) {
		Intent data = new Intent();
		data.putExtra("PRODUCT_COLOR", selectedColor);
		// With no material chosen, the result carries a null PRODUCT_MATERIAL_TYPE.
		data.putExtra("PRODUCT_MATERIAL_TYPE", selectedMaterial != null ? selectedMaterial.getName() : null);
		setResult(RESULT_OK, data);
		finish();
		// Called after finish() so the closing animation slides back to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
