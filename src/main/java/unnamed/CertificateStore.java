package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * A central place to find certificates that are trusted as roots, and to find their issuers.
 * 
 */
public class CertificateStore {

	/** trusted certificates keyed by subject */
	private final HashMap certificates;

	/** Private Constructor */
	private CertificateStore() {
		// The trust store is read only once, when the singleton is first requested.
		this.certificates = loadCertificates(CertChainCleaner.loadTrustStore());
	}

	private static CertificateStore instance = null;

	private static HashMap loadCertificates(KeyStore keyStore) {
		try {
			HashMap map = new HashMap();
			Enumeration aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				String alias = (String)aliases.nextElement();
				CertificateStore.class.getSimpleName();
				new StringBuilder("\t adding cert. alias:").append(alias);
				X509Certificate cert = (X509Certificate)keyStore.getCertificate(alias);
				// Aliases without a certificate are skipped.
				if (cert != null) {
					// Keyed by subject, so if two certificates share a subject, only the last one
					// read is kept.
					map.put(cert.getSubjectX500Principal(), cert);
				}
			}
			return map;
		} catch (KeyStoreException e) {
			// aliases() throws this only when the key store is not loaded, which is treated as a
			// programming error.
			throw new AssertionError(e);
		}

	}

	/** classic singleton pattern */
	public static CertificateStore getInstance() {
		// Lazy creation under the class lock; every call takes the lock.
		synchronized (CertificateStore.class) {
			if (instance == null) {
				instance = new CertificateStore();
			}
			return instance;
		}
	}

	/** returns true if a stored certificate with the same subject has the same public key. */
	public final boolean isTrusted(X509Certificate x509Certificate) {

		// A match needs the same subject and an equal public key; signature and validity dates are
		// not checked here.
		X509Certificate storedCertficate = (X509Certificate)this.certificates.get(x509Certificate.getSubjectX500Principal());
		if (storedCertficate != null && storedCertficate.getPublicKey().equals(x509Certificate.getPublicKey())) {
			return true;
		}

		return false;
	}

	/**
	 * Method returns certificate completing the certificate's chain
	 * 
	 * @param x509Certificate
	 * @return returns next certificate in chain if one is needed otherwise null
	 */
	public final X509Certificate findIssuer(X509Certificate x509Certificate) {
		X509Certificate issuer = (X509Certificate)this.certificates.get(x509Certificate.getIssuerX500Principal());

		if (issuer == null) { // can't find for truststore
			return null;
		}
		// A self-issued certificate yields null, so chain building stops instead of returning the
		// same certificate again.
		if (issuer.getSubjectX500Principal().equals(x509Certificate.getSubjectX500Principal())) {
			return null; // same certificate
		} else {
			try {
				// The candidate is returned only if its key verifies this certificate's signature.
				x509Certificate.verify(issuer.getPublicKey());
			} catch (GeneralSecurityException e) {
				return null;
			}
		}
		return issuer;
	}
}
