/*
 * Asks for confirmation before clearing cached images, handing ClearImageCacheTask to the confirm
 * dialog with a localized title and message; returning true marks the click handled.
 */
package nornefen.gourmate4g;

import androidx.preference.Preference;

import nornefen.cloudpos.android_client.R;

import app.core.Util;

public final class ClearImageCachePreferenceClick
implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Util.showConfirmDialog(App.appContext.getString(R.string.confirm), App.appContext.getString(R.string.are_you_sure_to_clear_all_cached_image_files), true, new ClearImageCacheTask(), null);
        return true;
    }
}
