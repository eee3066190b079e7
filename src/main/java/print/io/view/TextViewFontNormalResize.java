/*
 * An AutoResizeTextView that also applies the normal font path from PIO's config; the shorter
 * constructors chain into the three-argument one.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;

import print.io.PIO;

import unnamed.AppUtils;

public class TextViewFontNormalResize extends AutoResizeTextView {

    public TextViewFontNormalResize(Context context) {
        this(context, null);
    }

    public TextViewFontNormalResize(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewFontNormalResize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The font is applied after the AutoResizeTextView constructor has run, and the path is
        // read only this once.
        AppUtils.setTextViewFont(this, PIO.getConfig().getFontPathInAssetsNormal());
    }
}
