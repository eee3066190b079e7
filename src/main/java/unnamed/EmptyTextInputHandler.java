/*
 * Implements TextInputHandler with callbacks that do nothing. It reports itself enabled and
 * single-line, gives no hint, and its filter returns null for every edit.
 */
package unnamed;

import android.text.Editable;
import android.text.Spanned;

/**
 * Text input handler which does nothing. All target editText will work as usual edittext.
 */
public final class EmptyTextInputHandler implements TextInputHandler {
    @Override
    public final boolean isEnabled() {
        return true;
    }

    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final boolean isSingleLine() {
        return true;
    }

    @Override
    public final String getHint() {
        return null;
    }

    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Under the Android InputFilter contract, a null return keeps the typed source text as it
        // is.
        return null;
    }

}
