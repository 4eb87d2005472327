/*
 * Delegates every hostname check to the platform default verifier, which is captured when the
 * instance is created.
 */
package com.talsavia.pdk.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class CheckedHostnameVerifier implements HostnameVerifier {
    // 创建时保存系统默认校验器，避免被替换后递归调用
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    final public boolean verify(String hostname, SSLSession session) {
        return defaultVerifier.verify(hostname, session);
    }
}
