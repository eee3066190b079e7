/*
 * An EditText that takes the light font path from PIO's config; the one- and two-argument
 * constructors chain here, so every construction path applies it.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import print.io.PIO;

import unnamed.AppUtils;

public class EditTextFontLight extends EditText {

    public EditTextFontLight(Context context) {
        this(context, null);
    }

    public EditTextFontLight(Context context, AttributeSet attrs) {
        // Null attributes fall back to the platform editTextStyle, so the view keeps the standard
        // EditText look.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextFontLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        AppUtils.setTextViewFont(this, PIO.getConfig().getFontPathInAssetsLight());
    }
}
