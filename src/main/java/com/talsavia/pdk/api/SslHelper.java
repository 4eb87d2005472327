/*
 * Installs a TLS socket factory backed by CheckedTrustManager as the process-wide default for
 * HttpsURLConnection, and exposes a shared CheckedHostnameVerifier. installTrustManager has to run
 * before connections are created for them to use the new factory. Failures are only printed.
 */
package com.talsavia.pdk.api;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

final class SslHelper {
    
	private static TrustManager[] trustManagers = new TrustManager[] { new CheckedTrustManager() };
	static final HostnameVerifier hostnameVerifier = new CheckedHostnameVerifier();
	
    public static void installTrustManager() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
