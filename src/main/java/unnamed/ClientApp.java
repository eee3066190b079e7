/*
 * Client apps, each carrying a fixed integer code that getCode returns.
 */
package unnamed;

public enum ClientApp {
    UNKNOWN(0),
    PAYPAL(10),
    EBAY(11),
    MSDK(12);
    
    private int code;

    private ClientApp(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
