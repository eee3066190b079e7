/*
 * A TextView that takes the light font path from PIO's config; the one- and two-argument
 * constructors chain here, so every construction path applies it.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import print.io.PIO;

import unnamed.AppUtils;

public class TextViewFontLight extends TextView {

    public TextViewFontLight(Context context) {
        this(context, null);
    }

    public TextViewFontLight(Context context, AttributeSet attrs) {
        // Null attributes fall back to the platform textViewStyle, so the view keeps the standard
        // TextView look.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewFontLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        AppUtils.setTextViewFont(this, PIO.getConfig().getFontPathInAssetsLight());
    }
}
