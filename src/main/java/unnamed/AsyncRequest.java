package unnamed;

/**
 * Shows progress on sideMenu while running and delivers results on the UI thread, dropping them
 * once the request is cancelled or detached.
 */
public abstract class AsyncRequest<R> extends ApiRequestHandler<R> {
	private boolean started = false;

	/** Receives the response of a successful request whose payload was parsed. */
	public abstract void onResponse(R response);

	/** Called when the request succeeded but its payload could not be parsed. */
	public abstract void onFailure();

	/** Called when the request failed: no connection, an HTTP error or bad JSON. */
	public abstract void onNetworkFailure();

	@Override
	protected void onExecute() {
		// The started flag pairs each incrementProgress with exactly one decrementProgress in release.
		if (!started && !cancelled) {
			started = true;
			sideMenu.incrementProgress();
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
					} else if (sideMenu.isActivityResumed()) { // We are currently attached
						if (success) {
							if (parsed) {
								onResponse(result);
								release();
							} else {
								release();
								onFailure();
							}
							// Notify the batcher that we have completed processing
							if (AsyncRequest.this.batch != null) {
								batch.completeRequest(AsyncRequest.this, false);
							}
						} else { // api request failure
							if (batch != null) {
								batch.completeRequest(AsyncRequest.this, true);
							}
							release();
							onNetworkFailure();
						}
					} else { // the fragment has been detached. So it cannot accept the result anymore
						// When detached, progress is released and the batch is told both that this
						// request completed and that its owner detached.
						release();
						if (batch != null) {
							batch.completeRequest(AsyncRequest.this, false);
							batch.reset();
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
					} else if (sideMenu.isActivityResumed()) {
						onResponse(result);
						release();
						if (batch != null) {
							batch.completeRequest(AsyncRequest.this, false);
						}
					} else { // the fragment has been disconnected
						release();
						if (batch != null) {
							batch.completeRequest(AsyncRequest.this, false);
							batch.reset();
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
			sideMenu.decrementProgress();
		}
	}
}
