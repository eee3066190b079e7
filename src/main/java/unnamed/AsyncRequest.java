package unnamed;

/**
 * Shows progress on sideMenu while running and delivers results on the UI thread, dropping them
 * once the request is cancelled or detached.
 */
public abstract class AsyncRequest<R> extends BaseRequest<R> implements RequestCallback<R> {
	private boolean started = false;

	@Override
	protected void onExecute() {
		// The started flag pairs each startProgress with exactly one stopProgress in release.
		if (!started && !cancelled) {
			started = true;
			sideMenu.startProgress();
		}
	}

	@Override
	protected void onResultDelivered() {
		sideMenu.runOnUiThread(new Runnable() {
			public void run() {
				// Delivery holds the lock on this request while it decides which callbacks to run.
				synchronized (AsyncRequest.this) {
					if (cancelled) {
						return;
					} else if (sideMenu.isAttached()) { // We are currently attached
						if (success) {
							if (fromCache) {
								onSuccess(result);
								release();
							} else {
								release();
								onFailure();
							}
							// Notify the batcher that we have completed processing
							if (AsyncRequest.this.batch != null) {
								batch.onRequestComplete(AsyncRequest.this);
							}
						} else { // api request failure
							if (batch != null) {
								batch.onRequestFailed(AsyncRequest.this, true);
							}
							release();
							onNetworkFailure();
						}
					} else { // the fragment has been detached. So it cannot accept the result anymore
						// When detached, progress is released and the batch is told both that this
						// request completed and that its owner detached.
						release();
						if (batch != null) {
							batch.onRequestComplete(AsyncRequest.this);
							batch.onDetached();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onCacheHit() {
		sideMenu.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (AsyncRequest.this) {
					if (cancelled) {
						return;
					} else if (sideMenu.isAttached()) {
						onSuccess(result);
						release();
						if (batch != null) {
							batch.onRequestComplete(AsyncRequest.this);
						}
					} else { // the fragment has been disconnected
						release();
						if (batch != null) {
							batch.onRequestComplete(AsyncRequest.this);
							batch.onDetached();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onCancel() {
		release();
	}

	/** Lets the owner fragment know that we no longer need it to be in-progress. */
	protected void release() {
		// Safe to call repeatedly, because progress is stopped only once per start.
		if (started) {
			started = false;
			sideMenu.stopProgress();
		}
	}
}
