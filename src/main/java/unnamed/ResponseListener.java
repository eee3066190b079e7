package unnamed;

/** Listener for responses and completion. */
public interface ResponseListener {
	/**
	 * Receives each response through onResponse and a final completion signal through onComplete.
	 */
	public void onComplete();
	public void onResponse(Response response);
}
