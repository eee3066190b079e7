/*
 * Extends Apache HttpClient's SSLSocketFactory but builds its sockets from a TLS SSLContext
 * instead, checking host names with the browser-compatible verifier. Any exception in the
 * constructor is logged and swallowed, and socketFactory then stays unset.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustAllSSLSocketFactory extends SSLSocketFactory {
    
    private javax.net.ssl.SSLSocketFactory socketFactory;
    
    public TrustAllSSLSocketFactory() throws java.security.GeneralSecurityException {
        // Passes a null KeyStore to the base constructor; both createSocket methods below use
        // socketFactory rather than the base class's sockets.
        super((java.security.KeyStore) null);
        
        try {

            SSLContext sslContext = SSLContext.getInstance("TLS");
            
            // Null arguments make the context use the platform's default key managers, trust
            // managers and source of randomness.
            sslContext.init(null, null, null);
            
            socketFactory = sslContext.getSocketFactory();
            
            setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            
        } catch (Exception e) {
            
            Log.e("paypal.sdk", "TrustAllSSLSocketFactory caught exception " + e.getMessage());
            
        }
        
    }

    public Socket createSocket() throws IOException {
        return this.socketFactory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the one underneath. The host name is checked as the base class does.
        SSLSocket sslSocket = (SSLSocket) this.socketFactory.createSocket(socket, host, port, autoClose);
        // The verification runs after the TLS socket is created and before it is returned to the
        // caller.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
    
}
