/*
 * An X509TrustManager that logs each call. It accepts every client chain. A server chain passes if
 * it is non-empty and its auth type is on a fixed list. When SSL validation is on, the chain must
 * also pass the platform's default trust manager.
 */
package app.core;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    /**
     * Builds a fresh default TrustManagerFactory on each call; a null KeyStore selects the system
     * trust store. Setup failures are rethrown as CertificateException.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        AppState.logger.logTagged(4, AppState.class, "checkClientTrusted");
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Logger logger = AppState.logger;
        String message = "checkServerTrusted 1: ".concat(String.valueOf(chain));
        logger.logTagged(4, AppState.class, message);
        // A null or empty chain throws IllegalArgumentException rather than CertificateException.
        if (chain != null) {
            if (chain.length != 0) {
                logger = AppState.logger;
                message = "checkServerTrusted 2: ".concat(String.valueOf(authType));
                logger.logTagged(4, AppState.class, message);
                if (authType != null && authType.length() != 0) {
                    // The auth type is checked; with SSL validation on, the chain is also checked against the platform trust store
                    if (!authType.equalsIgnoreCase("GENERIC") && !authType.equalsIgnoreCase("ECDHE_RSA") && !authType.equalsIgnoreCase("ECDHE_ECDSA") && !authType.equalsIgnoreCase("RSA") && !authType.equalsIgnoreCase("ECDSA")) {
                        // The comparison ignores case, so "rsa" passes while "DHE_RSA" is
                        // rejected.
                        throw new CertificateException("Certificate is not trust, Authtype: ".concat(authType));
                    }
                    if (AppState.sslSettings.sslValidation) {
                        // When the flag is off, any non-empty chain with a listed auth type is
                        // accepted without checking the chain.
                        platformTrustManager().checkServerTrusted(chain, authType);
                    }
                    logger = AppState.logger;
                    message = "checkServerTrusted 3: ".concat(String.valueOf(authType));
                    logger.logTagged(4, AppState.class, message);
                    return;
                }
                // A null or empty auth type is rejected with IllegalArgumentException.
                IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Authtype is null or empty");
                throw illegalArgumentException;
            }
        }
        IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Certificate is null or empty");
        throw illegalArgumentException;
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        AppState.logger.logTagged(4, AppState.class, "getAcceptedIssuers");
        // An empty array advertises no accepted issuers.
        return new X509Certificate[0];
    }
}
