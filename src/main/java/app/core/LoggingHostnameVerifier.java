/*
 * Decides whether a TLS hostname is accepted. Every check is logged. When SSL validation is on,
 * the decision goes to the platform's default verifier; otherwise a simple substring test decides.
 */
package app.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class LoggingHostnameVerifier
implements HostnameVerifier {
    /**
     * Captured once, when the class is loaded.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        Logger logger = AppState.logger;
        String message = "trust manager: ".concat(String.valueOf(hostname));
        logger.logTagged(4, AppState.class, message);
        if (AppState.sslSettings.sslValidation) {
            return PLATFORM_VERIFIER.verify(hostname, sslSession);
        }
        return hostname.contains("google") && hostname.contains("gstatic") ? false : true;
    }
}
