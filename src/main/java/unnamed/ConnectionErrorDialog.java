/*
 * Two-button error dialog whose two buttons and back press map to the Listener's two callbacks.
 * onCreateView wires both buttons after the base class has built the frame, and setListener must
 * be called for any answer to reach the caller.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

/**
 * Reports a network failure and offers Retry or Cancel; a back press counts as Cancel.
 */
public class ConnectionErrorDialog extends ProgressDialogFragment implements View.OnClickListener {

	public interface Listener {
		void onRetry();

		void onCancelled();
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.dialog_connection_error, container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.button_retry).setOnClickListener(this);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// dismiss() does not pass through onCancel, so a button press gives exactly one callback.
		dismiss();
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.button_retry) {
			listener.onRetry();
		} else {
			// Any other id, here button_cancel, counts as Cancel.
			listener.onCancelled();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.onCancelled();
		}
	}
}
