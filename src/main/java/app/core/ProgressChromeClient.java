/*
 * Logs WebView loading progress and otherwise keeps WebChromeClient's default behaviour.
 */
package app.core;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import nornefen.gourmate4g.VEWebView;

public final class ProgressChromeClient
extends WebChromeClient {
    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        AppState.logger.logTagged(4, VEWebView.class, "onProgressChanged");
        // The progress value, from 0 to 100, is logged only when the view and its URL are
        // non-null.
        if (webView != null && webView.getUrl() != null) {
            AppState.logger.logTagged(4, VEWebView.class, "onProgressChanged progress: ", progress);
        }
        super.onProgressChanged(webView, progress);
    }
}
