/*
 * Clears the WebView cache, disk files included, and reports success with a toast.
 */
package nornefen.gourmate4g;

import android.webkit.WebView;

import androidx.preference.Preference;

import nornefen.cloudpos.android_client.R;

import app.core.Util;

public final class ClearBrowserCacheAction
implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The WebView cache is per application, so a throwaway instance clears it for every
        // WebView.
        new WebView(App.currentActivity).clearCache(true);
        Util.showToast(R.string.browser_caching_is_cleared_successfully);
        return true;
    }
}
