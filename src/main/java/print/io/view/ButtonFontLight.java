/*
 * A Button that applies the light font path from the PIO config in its three-argument constructor;
 * the shorter constructors chain there with the platform button style, so XML and code creation
 * both get it.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import print.io.PIO;

import unnamed.AppUtils;

public class ButtonFontLight extends Button {


    public ButtonFontLight(Context context) {
        this(context, null);
    }

    public ButtonFontLight(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ButtonFontLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AppUtils.setTextViewFont(this, PIO.getConfig().getFontPathInAssetsLight());
    }


}
