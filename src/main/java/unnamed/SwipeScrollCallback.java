package unnamed;

/**
 * Told by a swipe row's scroll view when a drag ends or a fling swipes the row.
 */
public interface SwipeScrollCallback {

	/**
	 * Called at the end of a drag of the row; no direction is given.
	 */
	void onScrollEnded();

	/**
	 * @param left true for a fling to the left (opens the row's buttons)
	 */
	void onSwiped(boolean left);
}
