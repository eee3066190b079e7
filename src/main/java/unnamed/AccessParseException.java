package unnamed;

/** Thrown when a Photobucket token answer is not the JSON it should be. */
public class AccessParseException extends Exception {

	/**
	 * Kept fixed, as the class adds no serialized fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public AccessParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
