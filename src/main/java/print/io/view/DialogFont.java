/*
 * A TextView that applies the configured bold font from assets, set only through its XML-inflation
 * constructor.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import print.io.PIO;

import unnamed.AppUtils;

public class DialogFont extends TextView {

    public DialogFont(Context context, AttributeSet attrs) {

        super(context, attrs);
        AppUtils.setTextViewFont(this, PIO.getConfig().getFontPathInAssetsBold());

    }

}
