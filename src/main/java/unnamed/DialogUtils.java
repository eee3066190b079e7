/*
 * Static helpers that each create a dialog fragment, set its message, title or listener, and show
 * it through the activity's support fragment manager, returning the dialog so the caller can keep
 * a handle on it. Every dialog is shown under the activity's class name as its tag, so dialogs
 * opened from one activity share a tag. The showMessage overloads and the info-dialog helpers
 * delegate to showTitledMessage and showProgressDialog, passing null for the title or listener
 * they lack.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.text.Spanned;

import print.io.R;

/**
 * Utility class that contains some helpful functions for displaying dialogs.
 * 
 */
public class DialogUtils {

	/**
	 * Shows the please_try_again string with no title and no listener.
	 */
	public static InformationDialog showRetryDialog(final FragmentActivity activity) {
		InformationDialog informationDialog = new InformationDialog();
		informationDialog.setMessage(activity.getString(R.string.please_try_again));

		informationDialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
		return informationDialog;
	}

	public static InformationDialog showMessage(FragmentActivity activity, String message) {
		return showTitledMessage(activity, message, null, null);
	}

	public static InformationDialog showMessage(FragmentActivity activity, String message, InformationDialog.Listener listener) {
		return showTitledMessage(activity, message, null, listener);
	}

	public static InformationDialog showMessageWithTitle(FragmentActivity activity, String message, String title) {
		return showTitledMessage(activity, message, title, null);
	}

	/**
	 * Message, title and listener are applied before show so the fragment has them when first
	 * displayed.
	 */
	public static InformationDialog showTitledMessage(FragmentActivity activity, String message, String title, InformationDialog.Listener listener) {
		InformationDialog informationDialog = new InformationDialog();
		informationDialog.setMessage(message);
		informationDialog.setTitle(title);
		informationDialog.setListener(listener);
		informationDialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
		return informationDialog;
	}

	/**
	 * Uses GetMorePhotosFragment as the dialog; the title is passed through setStatusText and the
	 * message stays a Spanned, keeping its styling.
	 */
	public static GetMorePhotosFragment showSpannedDialog(FragmentActivity activity, Spanned message, String title, ConfirmationDialogs.Listener listener) {
		GetMorePhotosFragment spannedDialog = new GetMorePhotosFragment();
		spannedDialog.setMessage(message);
		spannedDialog.setStatusText(title);
		spannedDialog.setListener(listener);
		spannedDialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
		return spannedDialog;
	}

	public static ConfirmationDialogs showConfirmDialog(FragmentActivity activity, String message, ConfirmationDialogs.Listener listener) {
		ConfirmationDialogs confirmationDialog = new ConfirmationDialogs();
		confirmationDialog.setMessage(message);
		confirmationDialog.setListener(listener);
		confirmationDialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
		return confirmationDialog;
	}

	/**
	 * The message always comes from the internet_connection_error string resource; only the
	 * listener comes from the caller.
	 */
	public static ConnectionErrorDialog showConnectionError(FragmentActivity activity, ConnectionErrorDialog.Listener listener) {
		ConnectionErrorDialog connectionErrorDialog = new ConnectionErrorDialog();
		connectionErrorDialog.setMessage(activity.getString(R.string.internet_connection_error));
		connectionErrorDialog.setListener(listener);
		connectionErrorDialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
		return connectionErrorDialog;
	}

	/**
	 * canBackPressCancel is handed to the dialog to decide whether the back key may cancel it.
	 */
	public static ProgressDialog showProgressDialog(FragmentActivity activity, String message, String title, boolean canBackPressCancel, ProgressDialog.Listener listener) {
		ProgressDialog progressDialog = new ProgressDialog();
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setCanBackPressCancel(canBackPressCancel);
		progressDialog.setListener(listener);
		progressDialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
		return progressDialog;
	}

	public static InformationDialog showApiError(final FragmentActivity activity) {
		InformationDialog informationDialog = new InformationDialog();
		informationDialog.setMessage(activity.getString(R.string.error_fetching_api_data));
		// Any result finishes the activity, because wasOk is ignored.
		informationDialog.setListener(new InformationDialog.Listener() {
			@Override
			public void onResult(boolean wasOk) {
				activity.finish();
			}
		});
		informationDialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
		return informationDialog;
	}

	/**
	 * Progress dialog that back cannot cancel, with no title or listener.
	 */
	public static ProgressDialog showInfoDialog(FragmentActivity activity, String message) {
		return showProgressDialog(activity, message, null, false, null);
	}

	/**
	 * Same as showInfoDialog, but with a title.
	 */
	public static ProgressDialog showTitledInfoDialog(FragmentActivity activity, String message, String title) {
		return showProgressDialog(activity, message, title, false, null);
	}

}
