package print.io.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, from the size it was given down to a minimum of 8 sp, until
 * the text fits inside the view.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	/** The size set in the layout or by setTextSize; fitting starts from it each time. */
	private float maxTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// getTextSize is in pixels, so all fitting works in px.
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// Size set by code becomes the new starting size. TextView's one-argument setTextSize also
		// passes through here.
		maxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Width and height are 0 before layout, so the first real fit happens in onSizeChanged.
		fitText(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText(w, h);
	}

	private void fitText(int width, int height) {
		// Compound paddings include drawables, so this is the room for the text alone.
		int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		CharSequence text = getText();
		// Before the first layout there is no size to fit into.
		if (availableWidth <= 0 || availableHeight <= 0 || text == null || text.length() == 0) {
			return;
		}
		// Example: at a display scale of 2.0 this is 16 px.
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		// A copy, so measuring does not resize the text the view draws now.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// Steps down 1 px at a time: starting at 20 px with a fit at 17 px takes 4 layouts. If
		// nothing fits, the text ends at the minimum and may still overflow.
		while (size > minSize) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), true);
			// Fits when the lines stack within the height and no line is wider than the room.
			if (layout.getHeight() <= availableHeight && maxLineWidth(layout) <= availableWidth) {
				break;
			}
			size -= 1;
		}
		// super's setter, so the fitted size does not become the new starting size.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
	}

	private static float maxLineWidth(StaticLayout layout) {
		// A layout with no lines gives 0.
		float max = 0;
		for (int i = 0; i < layout.getLineCount(); i++) {
			max = Math.max(max, layout.getLineWidth(i));
		}
		return max;
	}
}
