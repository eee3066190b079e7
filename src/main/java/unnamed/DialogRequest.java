package unnamed;

/**
 * Shows a dialog around the request unless it is silent.
 */
public abstract class DialogRequest<R> extends AsyncRequest<R> implements ConnectionErrorDialog.Listener {
    /**
     * Holds only the most recently shown dialog; dismissProgress closes that one.
     */
    private BaseDialogFragment progressDialog;

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void tryCache() {
        if (!silent) {
            progressDialog = DialogUtils.showRetryDialog(context);
        }
    }

    @Override
    public void onRequestStart() {
        logNetworkFailure();
        if (!silent) {
            progressDialog = DialogUtils.showConnectionError(context, this);
        }
    }

    @Override
    public void describe() {
        dismissProgress();
    }

    @Override
    public void onRequestError() {
        // Runs the same request again.
        execute();
    }

    @Override
    protected void onCancel() {
        // Holds the lock so the dialog is dismissed together with the cancel.
        synchronized (this) {
            super.onCancel();
            
            dismissProgress();
        }
    }

	protected void logNetworkFailure() {
		logger.debug("Network failure. " + this);
	}
}
