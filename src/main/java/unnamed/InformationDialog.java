/*
 * A dialog fragment built on ProgressDialogFragment whose content is the information layout.
 * Clicking OK dismisses it and reports false to the Listener, while cancelling reports true. Each
 * report happens only if a Listener was set.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

/**
 * Shows the information layout with an OK button and tells the Listener whether it closed by
 * cancel or by OK.
 */
public class InformationDialog extends ProgressDialogFragment implements View.OnClickListener {

    /**
     * May be null. It must be set before the dialog closes for the result to be reported.
     */
    private Listener listener;

    public interface Listener {
        void onResult(boolean cancelled);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
            ViewGroup container) {
        return inflater.inflate(R.layout.dialog_information, container);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base class handles the cancel first, and only then is the listener told that the
        // dialog was cancelled.
        super.onCancel(dialog);
        if (listener != null)
            listener.onResult(true);
    }

    @Override
    public void onClick(View v) {
        // Only clicks from the OK button act. This class registers itself as listener on that
        // button alone.
        if (v.getId() == R.id.button_ok) {
            this.onClickOk();
        }
    }

    private void onClickOk() {
        // The dialog is dismissed before the listener runs, so the listener sees it already
        // closing.
        dismiss();
        if (listener != null)
            listener.onResult(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Wires the OK button to onClick. The inflated view must contain button_ok, or
        // findViewById returns null here.
        view.findViewById(R.id.button_ok).setOnClickListener(this);

        return view;
    }

}
