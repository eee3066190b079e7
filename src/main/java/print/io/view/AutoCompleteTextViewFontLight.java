/*
 * An AutoCompleteTextView that loads the light font from the path the PIO config gives, once in
 * the three-argument constructor, which the shorter constructors reach with the platform
 * auto-complete style as default.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import print.io.PIO;

import unnamed.AppUtils;

public class AutoCompleteTextViewFontLight extends AutoCompleteTextView {


    public AutoCompleteTextViewFontLight(Context context) {
        this(context, null);
    }

    public AutoCompleteTextViewFontLight(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public AutoCompleteTextViewFontLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AppUtils.setTextViewFont(this, PIO.getConfig().getFontPathInAssetsLight());
    }


}
