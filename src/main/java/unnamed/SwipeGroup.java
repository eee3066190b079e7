package unnamed;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import print.io.view.swipe.SwipeItemView;

/**
 * The swipe rows of one list: touching a row closes the others, and the handle (a touch listener
 * for the space outside the list) closes them all.
 */
public class SwipeGroup {

	/**
	 * Rows are only ever added, so a row stays in the group for the group's whole life.
	 */
	private final List<SwipeItemView<?, ?>> items = new ArrayList<SwipeItemView<?, ?>>();

	private final View.OnTouchListener handle = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the first finger down closes the rows. The moves and lift of the same gesture
			// pass through untouched.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				closeAll(false);
			}
			// The touch goes on to the view as usual
			return false;
		}
	};

	public View.OnTouchListener getHandle() {
		return handle;
	}

	public void add(SwipeItemView<?, ?> item) {
		items.add(item);
	}

	/**
	 * @param immediately true to close without animation
	 */
	public void closeAll(boolean immediately) {
		for (SwipeItemView<?, ?> item : items) {
			item.applySwipeState(immediately);
		}
	}

	public void onItemTouched(SwipeItemView<?, ?> touched) {
		for (SwipeItemView<?, ?> item : items) {
			// The touched row is matched by identity and left alone, so it can go on opening.
			if (item != touched) {
				item.closeSwipe();
			}
		}
	}
}
