package print.io.photosource.defaultgenericimpl;

import java.util.concurrent.CountDownLatch;

/**
 * A load result filled by a callback on another thread: the loading thread blocks in
 * {@link #waitOnResult()} until the callback calls {@link #ready()}.
 */
public class AsyncLoadMediaResult extends DefaultPhotoSourceNavigator.LoadMediaResult {

	/**
	 * Count 1: the first ready() releases every waiter. Later ready() calls do nothing, and later
	 * waits return at once.
	 */
	private final CountDownLatch latch = new CountDownLatch(1);

	/** Takes over another result's items, message and paging, e.g. the one of a retried load. */
	public void setResult(DefaultPhotoSourceNavigator.LoadMediaResult result) {
		// The items list is taken by reference, not copied.
		setItems(result.getItems());
		setMessage(result.getMessage());
		setHasMoreMedia(result.hasMoreMedia());
	}

	/** The result is complete; releases {@link #waitOnResult()}. */
	public void ready() {
		latch.countDown();
	}

	/** Blocks until {@link #ready()} is called; an interrupt ends the wait with what is set so far. */
	public DefaultPhotoSourceNavigator.LoadMediaResult waitOnResult() {
		try {
			latch.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
		return this;
	}
}
