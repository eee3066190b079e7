package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window settings shared by the screens.
 */
public class WindowUtils {

	/**
	 * Lays the activity out full screen, so the status bar is not shown over it.
	 */
	public static void hideStatusBar(Activity activity) {
		// Passing FULLSCREEN as both value and mask turns it on and leaves every other window flag
		// unchanged.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
