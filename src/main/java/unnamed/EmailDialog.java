package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import print.io.R;

/**
 * Asks for an e-mail address. OK hands the typed text to the listener and leaves the dialog open,
 * so the caller dismisses it once the address is accepted; Cancel closes it.
 */
public class EmailDialog extends ProgressDialogFragment implements View.OnClickListener {

	public interface OnEmailEnteredListener {
		void onEmailEntered(String email);
	}

	private OnEmailEnteredListener onEmailEnteredListener;

	private EditText emailEdit;

	public void setOnEmailEnteredListener(OnEmailEnteredListener onEmailEnteredListener) {
		this.onEmailEnteredListener = onEmailEnteredListener;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		// With a non-null container the layout is attached to it, and the container is what gets
		// returned.
		return inflater.inflate(R.layout.dialog_email, container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class builds the frame that onCreateContentView fills, so the buttons can be
		// found only after this call.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		emailEdit = (EditText) view.findViewById(R.id.edittext_email);
		view.findViewById(R.id.button_ok).setOnClickListener(this);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_ok) {
			if (onEmailEnteredListener != null) {
				// The text is trimmed but not validated, so an empty string can reach the
				// listener. The dialog stays open until the listener dismisses it.
				onEmailEnteredListener.onEmailEntered(emailEdit.getText().toString().trim());
			}
		} else {
			// Any click that is not OK counts as Cancel.
			dismiss();
		}
	}
}
