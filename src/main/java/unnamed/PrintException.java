/*
 * Unchecked exception carrying a message, a cause or both; as a RuntimeException it need not be
 * declared by methods that throw it.
 */
package unnamed;

public class PrintException extends RuntimeException {

    static final long serialVersionUID = -4086729973971783390L;

    public PrintException(String message) {
        super(message);
    }

    public PrintException(String message, Throwable cause) {
        super(message, cause);
    }

    public PrintException(Throwable cause) {
        super(cause);
    }

}
