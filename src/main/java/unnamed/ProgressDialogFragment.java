package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import print.io.ActivitySideMenu;
import print.io.R;

/**
 * Base of the SDK's dialogs: an optional title and message above the content a subclass adds, and
 * the side menu's loading counter for work the dialog starts.
 */
public class ProgressDialogFragment extends DialogFragment {

	private String title;
	private CharSequence message;

	protected TextView titleView;
	protected TextView messageView;

	/**
	 * Can be called before the view exists; the text is kept and applied in onCreateView. A null
	 * title hides the title line.
	 */
	public void setTitle(String title) {
		this.title = title;
		applyText(titleView, title);
	}

	public void setMessage(CharSequence message) {
		this.message = message;
		applyText(messageView, message);
	}

	private static void applyText(TextView view, CharSequence text) {
		if (view != null) {
			view.setText(text);
			view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Subclasses may write these views directly after onCreateView, so the lines are shown or
		// hidden again by what they hold now.
		if (titleView != null) {
			applyText(titleView, titleView.getText());
		}
		if (messageView != null) {
			applyText(messageView, messageView.getText());
		}
	}

	/**
	 * Adds the subclass's views (buttons, lists...) to container, below the message. The result is
	 * not used; the default adds nothing.
	 */
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_base, container, false);
		titleView = (TextView) view.findViewById(R.id.textview_dialog_title);
		messageView = (TextView) view.findViewById(R.id.textview_dialog_message);
		applyText(titleView, title);
		applyText(messageView, message);
		onCreateContentView(inflater, (ViewGroup) view.findViewById(R.id.layout_dialog_content));
		return view;
	}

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
