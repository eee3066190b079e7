/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android no longer ships (removed with
 * the platform's Apache HTTP client). Only the members the SDK calls are here; they hand on to
 * Apache httpclient 4.5 with the settings of the original class: a thread-safe (pooling)
 * connection manager, the given user agent, 60 second timeouts and no automatic redirects.
 */
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * An HTTP client that may be shared by several threads.
 */
public final class AndroidHttpClient {

    /** Timeout of the original class for connecting and for reading, in milliseconds. */
    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(CloseableHttpClient delegate) {
        this.delegate = delegate;
    }

    /**
     * Creates a client sending the given user agent.
     *
     * @param userAgent User agent of every request
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(SOCKET_OPERATION_TIMEOUT)
                .setSocketTimeout(SOCKET_OPERATION_TIMEOUT)
                .setRedirectsEnabled(false)
                .build();
        // The socket factories are given here because httpclient's default https factory does not
        // load next to the older org.apache.http.conn.ssl classes that android.jar still carries.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory())
                        .build());
        return new AndroidHttpClient(HttpClientBuilder.create()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(config)
                .setUserAgent(userAgent)
                .build());
    }

    /** Runs the request on the calling thread; the caller consumes the response entity. */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // Unlike Android's class, which throws when a request is made on the main thread, this
        // stub runs the request on any thread.
        return delegate.execute(request);
    }

    /** Opens TLS connections with the platform's default SSL sockets, checking the host name. */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
                throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters parameters = sslSocket.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(parameters);
            sslSocket.startHandshake();
            return sslSocket;
        }
    }
}
