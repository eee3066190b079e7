/*
 * A TextView that applies the normal font path from PIO's config once, in the three-argument
 * constructor that the other two chain into.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import print.io.PIO;

import unnamed.AppUtils;

public class TextViewFontNormal extends TextView {

    public TextViewFontNormal(Context context) {
        this(context, null);
    }

    public TextViewFontNormal(Context context, AttributeSet attrs) {
        // The platform textViewStyle is the default style attribute, the same one a plain TextView
        // uses.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewFontNormal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        AppUtils.setTextViewFont(this, PIO.getConfig().getFontPathInAssetsNormal());
    }
}
