package print.io;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the design being customized hanging on a wall. The customize screen passes the image of
 * its product view as the file path PRODUCT_IMAGE.
 */
public class ActivityPreviewOnWall extends ActivitySideMenu {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_on_wall);

		// With no path, the image view keeps what its layout shows.
		String path = getIntent().getStringExtra("PRODUCT_IMAGE");
		// decodeFile returns null for an unreadable file, which leaves the view empty.
		if (path != null) {
			((ImageView) findViewById(R.id.imageview_product_on_wall)).setImageBitmap(BitmapFactory.decodeFile(path));
		}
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
