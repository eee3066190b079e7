package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import print.io.R;

/**
 * Yes/No dialog. The listener hears true for Yes, false for No and for a cancel (back or a touch
 * outside). Subclasses can replace the buttons' layout through createView, keeping the
 * button_yes / button_no ids.
 */
public class ConfirmationDialogs extends ProgressDialogFragment implements View.OnClickListener {

	public interface Listener {
		void onResult(boolean confirmed);
	}

	private Listener listener;

	/**
	 * An optional status line under the message; null when the layout has none.
	 */
	protected TextView statusView;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * With a non-null container the layout is attached, and the container itself is returned.
	 */
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		// onCreateView looks up button_yes and button_no without a null check, so a layout lacking
		// them throws there.
		return inflater.inflate(R.layout.dialog_confirmation, container);
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return createView(inflater, container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Stays null when the layout has no status line. onStart checks for that.
		statusView = (TextView) view.findViewById(R.id.textview_status);
		view.findViewById(R.id.button_yes).setOnClickListener(this);
		view.findViewById(R.id.button_no).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// An empty status line takes no room.
		if (statusView != null) {
			statusView.setVisibility(TextUtils.isEmpty(statusView.getText()) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// dismiss() does not go through onCancel, so each answer is reported once.
		dismiss();
		if (listener != null) {
			// Only Yes and No are wired to this listener, so any id other than Yes counts as No.
			listener.onResult(v.getId() == R.id.button_yes);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			// A cancel reports false, the same as No.
			listener.onResult(false);
		}
	}
}
