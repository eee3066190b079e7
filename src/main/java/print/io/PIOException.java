package print.io;

/**
 * Thrown when the SDK cannot start, e.g. because the host's configuration lacks a required value.
 */
public class PIOException extends Exception {

	/**
	 * A fixed value keeps serialized instances readable when this class is rebuilt.
	 */
	private static final long serialVersionUID = 1L;

	public PIOException(String message) {
		super(message);
	}
}
