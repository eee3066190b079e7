package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Forwards every trust check to the first trust manager that the default factory builds from the
 * given trust store.
 */
public final class DelegatingTrustManager implements X509TrustManager {

    private X509TrustManager trustManager = null;

    public DelegatingTrustManager(KeyStore trustStore)
            throws KeyStoreException, NoSuchAlgorithmException {
        // The factory is initialised with the given trust store; a null one selects the platform's
        // default trust material.
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
            algorithm);
        trustManagerFactory.init(trustStore);

        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // An empty result is reported as NoSuchAlgorithmException so callers handle one checked
        // exception type.
        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }

        // Assumes the first manager is an X509TrustManager; any other type fails here with
        // ClassCastException.
        this.trustManager = (X509TrustManager) trustManagers[0];
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] x509Certificates, String tipoChave)
            throws CertificateException {
        this.trustManager.checkClientTrusted(x509Certificates, tipoChave);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509Certificates, String tipoChave)
            throws CertificateException {
        this.trustManager.checkServerTrusted(x509Certificates, tipoChave);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.trustManager.getAcceptedIssuers();
    }
}
