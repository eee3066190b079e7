package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

/**
 * Help and information dialog: title, message and OK. Whether a back press may cancel it is
 * chosen by the caller.
 */
public class ProgressDialog extends ProgressDialogFragment implements View.OnClickListener {

	public interface Listener {
		/**
		 * Called when the dialog closes: cancelled is true for a back press, false for OK.
		 */
		void onResult(boolean cancelled);
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setCanBackPressCancel(boolean canBackPressCancel) {
		// With false, a back press neither closes the dialog nor reaches onCancel.
		setCancelable(canBackPressCancel);
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.dialog_information, container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Only OK gets a click handler; a back press goes through onCancel.
		view.findViewById(R.id.button_ok).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// dismiss() does not go through onCancel, so OK is reported once.
		dismiss();
		if (listener != null) {
			listener.onResult(false);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A back press lands here, reported to the listener as cancelled.
		super.onCancel(dialog);
		if (listener != null) {
			listener.onResult(true);
		}
	}
}
