package unnamed;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;

/**
 * CertChainCleaner rearranges certificate chains received by the client
 * prior to chain verification.
 */

class CertChainCleaner {
  
  private X509Certificate[] certificates;
  private CertificateStore trustAnchors;
  
  /*
   * The CertChainCleaner cleans and rearranges certificates in the 
   * certificate chain so that it can be verified against platform 
   * keystore.
   * 
   * @param certificates certificate chain received by the client
   * @param trustAnchors local trust anchors
   */
  CertChainCleaner(X509Certificate[] certificates, CertificateStore trustAnchors) {
    this.certificates = certificates;
    this.trustAnchors = trustAnchors;
  }
  
  /* 
   * Checks if the cert is the issuer of a prior cert in the chain.
   * @param issuerCandidate Certificate that supposedly issued cert
   * @param cert Certificate whose signature you want to check
   * @return True if issuerCandidate issued cert
   */
  private static boolean isSignedBy(X509Certificate issuerCandidate, X509Certificate cert) {
    // Check the subject/issuer
    if (!issuerCandidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
      // The name check runs first, so the signature is verified only for a matching issuer name.
      return false;
    }
    
    // Check the signature
    try {
      cert.verify(issuerCandidate.getPublicKey());
      return true;
    } catch (GeneralSecurityException ignore) {
      // Any verification failure, including an unsupported key or algorithm, counts as not signed.
      return false;
    }
  }
  
  static KeyStore loadTrustStore() {
    try {
      KeyStore k;
      byte[] encodedCerts;

      // Try creating BKS first
      try {
        // If the platform lacks BKS, getInstance throws and the JKS store with its own encoded
        // data is used instead.
        k = KeyStore.getInstance("BKS");
        encodedCerts = Base64.decode(CertificateData.encodedPrimary, Base64.DEFAULT);
      } catch (KeyStoreException e) {
        // Fallback to JKS
        k = KeyStore.getInstance("JKS");
        encodedCerts = Base64.decode(CertificateData.encodedSecondary, Base64.DEFAULT);
      }

      // Load the cert store
      InputStream in = new ByteArrayInputStream(encodedCerts);
      // The stream is closed even when load fails; a failed close is only logged.
      try {
        k.load(in, "hunkyhunkyburninglove".toCharArray());
      } finally {
        try {
          in.close();
        } catch (IOException e) {
          Log.w("SystemKeyStore", e);
        }
      }
      
      return k;
    } catch (KeyStoreException e) {
      // Every load failure becomes an unchecked AssertionError, so callers handle no checked
      // exceptions.
      throw new AssertionError(e);
    } catch (NoSuchAlgorithmException e) {
      throw new AssertionError(e);
    } catch (java.security.cert.CertificateException e) {
      throw new AssertionError(e);
    } catch (android.content.res.Resources.NotFoundException e) {
      throw new AssertionError(e);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }
  
  /*
   * Cleans and reorders the certificate chain.
   * @return Cleaned certificate chain
   * @throws CertificateException If no trust anchor was found for the chain
   */
  public final X509Certificate[] cleanChain() throws CertificateException {
    // Maintain the cleaned certificates in this structure
    LinkedList<X509Certificate> chain = new LinkedList<X509Certificate>();
    
    // Keep track of whether there was a cert that was directly trusted
    boolean valid = false;
    // An empty array throws here. The first certificate is always kept, trusted or not.
    if (trustAnchors.isTrusted(certificates[0])) {
      valid = true;
    }
    
    // Add the first certificate to the cleaned chain
    chain.add(certificates[0]);
    
    int i = 1;
    for (; i < certificates.length; i++) {
      // Check the trust anchor
      if (trustAnchors.isTrusted(certificates[i])) {
        valid = true;
      }
      
      // Check the issuer/subject pairs
      if (!isSignedBy(certificates[i], certificates[i-1])) {
        // The walk stops at the first certificate that did not sign its predecessor, and the rest
        // are dropped.
        break;
      }
      chain.add(certificates[i]);
    }
    // i now points at the last certificate added to the chain.
    i--;
    
    // Check to see if we can add a validating root
    X509Certificate root = trustAnchors.findIssuer(certificates[i]);
    if (root != null) {
      chain.add(root);
      valid = true;
    }
    
    // Convert the reordered list to an array
    if (valid) {
      // The array keeps chain order, starting with the first certificate received.
      return chain.toArray(new X509Certificate[chain.size()]);
    } else {
      throw new CertificateException("Didn't find a trust anchor in chain cleanup!");
    }
  }
}
