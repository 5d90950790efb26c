/*
 * Logs the page lifecycle, loading, error and SSL events of a WebView, and otherwise keeps
 * WebViewClient's default behaviour. Two shared settings change what it does. The
 * DISABLE_BROWSER_CACHING preference clears the cache after each page finishes. The
 * AppState.sslSettings.sslValidation flag decides how SSL errors are answered.
 */
package app.core;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nornefen.gourmate4g.VEWebView;

public final class BrowserWebViewClient
extends WebViewClient {
    @Override
    public final void onLoadResource(WebView webView, String url) {
        AppState.logger.logTagged(4, VEWebView.class, "onLoadResource url: ", url);
        super.onLoadResource(webView, url);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        AppState.logger.logTagged(4, VEWebView.class, "onPageFinished url: ", url);
        super.onPageFinished(webView, url);
        // clearCache(true) also removes disk files, so when the preference is set every finished
        // page leaves no cached content for the next load.
        if (Util.getBooleanPref("DISABLE_BROWSER_CACHING", false)) {
            AppState.logger.logTagged(4, VEWebView.class, "onPageFinished disable and clear cache");
            webView.clearCache(true);
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        AppState.logger.logTagged(4, VEWebView.class, "onPageStarted url: ", url);
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        AppState.logger.logTagged(2, VEWebView.class, "onReceivedError ", errorCode, "url: ", failingUrl);
        AppState.logger.logTagged(2, VEWebView.class, "onReceivedError description: ", description);
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        AppState.logger.logTagged(2, VEWebView.class, "onReceivedSslError");
        // The URL line is logged only when both the view and its current URL are non-null, as
        // happens before the first page has loaded.
        if (webView != null && webView.getUrl() != null) {
            AppState.logger.logTagged(2, VEWebView.class, "onReceivedSslError url: ", webView.getUrl());
        }
        // Exactly one of cancel or proceed is sent to the handler, and the choice rests only on
        // the shared flag, never on the kind of SSL error.
        if (AppState.sslSettings.sslValidation) {
            AppState.logger.logTagged(2, VEWebView.class, "onReceivedSslError->isSSLValidation true->cancel");
            sslErrorHandler.cancel();
        } else {
            AppState.logger.logTagged(2, VEWebView.class, "onReceivedSslError->isSSLValidation false->proceed");
            sslErrorHandler.proceed();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        AppState.logger.logTagged(4, VEWebView.class, "shouldOverrideUrlLoading url: ", url);
        // The default WebViewClient returns false here, so the WebView itself loads every URL.
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
