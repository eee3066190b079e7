/*
 * Final exception that passes a message or a cause straight to SdkBaseException.
 */
package unnamed;

public final class SdkException extends SdkBaseException {
    private static final long serialVersionUID = 1;

    public SdkException(String message) {
        super(message);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }
}
