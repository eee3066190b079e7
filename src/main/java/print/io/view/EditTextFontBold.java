/*
 * An EditText whose constructors all chain into the three-argument one, which applies the bold
 * font path from PIO's config.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import print.io.PIO;

import unnamed.AppUtils;

public class EditTextFontBold extends EditText {

    public EditTextFontBold(Context context) {
        this(context, null);
    }

    public EditTextFontBold(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextFontBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The path is read once, at construction, so a later config change does not reach views
        // that already exist.
        AppUtils.setTextViewFont(this, PIO.getConfig().getFontPathInAssetsBold());
    }
}
