/*
 * Forwards client and server certificate checks to the platform's default X509 trust manager,
 * which the constructor looks up once. If no such manager is found, both checks throw
 * CertificateException and no issuers are accepted.
 */
package com.talsavia.pdk.api;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class CheckedTrustManager implements X509TrustManager {
    // 系统默认的证书校验器
    private final X509TrustManager defaultManager;

    CheckedTrustManager() {
        X509TrustManager found = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    // Only the first X509TrustManager the factory returns is kept.
                    break;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // Stays null when the factory throws or returns no X509TrustManager. The check methods
        // test for this before delegating.
        defaultManager = found;
    }

    final public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (defaultManager == null) {
            throw new CertificateException("No default trust manager");
        }
        defaultManager.checkClientTrusted(chain, authType);
    }

    final public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (defaultManager == null) {
            throw new CertificateException("No default trust manager");
        }
        defaultManager.checkServerTrusted(chain, authType);
    }

    final public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array rather than null when there is no default manager.
        return defaultManager == null ? new X509Certificate[0] : defaultManager.getAcceptedIssuers();
    }
}
