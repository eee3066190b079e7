package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import print.io.ActivitySideMenu;
import print.io.R;

public class ProgressDialogFragment extends DialogFragment {

	/**
	 * Adjusts the counter only when hosted by ActivitySideMenu. Calls must pair with
	 * showProgressDialog, or the count drifts.
	 */
	protected void dismissProgressDialog() {
		FragmentActivity context = getActivity();
		if (context != null && context instanceof ActivitySideMenu) { 
			((ActivitySideMenu) context).decrementProgress();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate so it applies when the dialog is built.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemePrintIODialog);
		super.onCreate(savedInstanceState);
	}

	protected void showProgressDialog() {
		FragmentActivity context = getActivity();
		if (context != null && context instanceof ActivitySideMenu) {
			((ActivitySideMenu) context).incrementProgress();
		}
	}


	
}
