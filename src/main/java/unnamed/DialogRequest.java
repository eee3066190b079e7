package unnamed;

/**
 * An extension of {@link AsyncRequest} that also displays dialogs to report failures and network
 * errors. Requests in a batch share one {@link DialogHandler}; a request without a batch shows its
 * own dialogs.
 */
public abstract class DialogRequest<R> extends AsyncRequest<R> implements ConnectionErrorDialog.Listener {
    /**
     * Holds only the most recently shown dialog; dismissProgress closes that one.
     */
    private ProgressDialogFragment progressDialog;

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

	/**
	 * Lazy-initializes the dialog handler.
	 */
	private DialogHandler getDialogHandler() {
		// All requests in a batch share one handler stored as the batch tag, so a batch shows at
		// most one error dialog and one retry dialog.
		synchronized (batch) { // Lock the batch so only one task will perform initialization
			Object handler = batch.getUserData();
			if (handler == null) {
				DialogHandler newHandler = new DialogHandler();
				batch.setUserData(newHandler);
				return newHandler;
			}
			return (DialogHandler) handler;
		}
	}

    @Override
    public void onFailure() {
        if (batch != null) {
            getDialogHandler().showError(this);
        } else {
            progressDialog = DialogUtils.showRetryDialog(sideMenu);
        }
    }

    @Override
    public void onNetworkFailure() {
        logNetworkFailure();
        if (batch != null) {
            getDialogHandler().showRetry(this);
        } else {
            progressDialog = DialogUtils.showConnectionError(sideMenu, this);
        }
    }

    @Override
    public void onCancelled() {
        dismissProgress();
    }

    @Override
    public void onRetry() {
        // Runs the same request again.
        start();
    }

    @Override
    protected void onCancel() {
        // Holds the lock so the dialog is dismissed together with the cancel.
        synchronized (this) {
            super.onCancel();
            // Cancelling any request dismisses the dialogs shared by its whole batch.
            if (batch != null) {
                getDialogHandler().dismissAll();
            }
            dismissProgress();
        }
    }

	protected void logNetworkFailure() {
		LOG.debug("Network failure. " + this);
	}

	class DialogHandler implements ConnectionErrorDialog.Listener {
		private ProgressDialogFragment errorDialog; // Dialog used for displaying error messages
		private ProgressDialogFragment retryDialog; // Dialog used for network errors

		private DialogHandler() {
		}

		/** Dismisses the error and network retry dialogs. */
		public void dismissAll() {
			synchronized (this) {
				if (errorDialog != null) {
					errorDialog.dismiss();
					errorDialog = null;
				}
				if (retryDialog != null) {
					retryDialog.dismiss();
					retryDialog = null;
				}
			}
		}

		/** Displays the retry dialog unless it is already shown */
		public void showRetry(DialogRequest<?> caller) {
			synchronized (this) {
				// A network failure replaces an error dialog that is already shown with the retry
				// dialog.
				if (errorDialog != null) {
					errorDialog.dismiss();
					errorDialog = null;
				}
				if (retryDialog == null) {
					retryDialog = DialogUtils.showConnectionError(sideMenu, this);
				}
			}
		}

		/** Displays the generic error dialog. */
		public void showError(DialogRequest<R> caller) {
			synchronized (this) {
				// The error dialog is skipped while either dialog is up, so a pending retry takes
				// precedence.
				if (retryDialog == null && errorDialog == null) {
					errorDialog = DialogUtils.showRetryDialog(sideMenu);
				}
			}
		}

		@Override
		public void onRetry() {
			// The retry dialog is closed by now; clearing it lets a failed retry show a new one.
			synchronized (this) {
				retryDialog = null;
			}
			// Retry applies to the whole batch, not only to the request that failed.
			batch.retry();
		}

		@Override
		public void onCancelled() {
			synchronized (this) {
				// Clearing both references lets later failures show new dialogs; cancelling
				// affects every request in the batch.
				retryDialog = errorDialog = null;
				batch.cancel();
			}
		}
	}
}
