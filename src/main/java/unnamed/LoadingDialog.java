package unnamed;

import android.app.Dialog;
import android.content.Context;

import print.io.R;

/**
 * Plain spinner shown while a screen waits for its data.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.ThemePrintIODialog);
		// The content is set in the constructor, so the dialog can be shown right after it is
		// created.
		setContentView(R.layout.dialog_loading);
	}
}
