package nornefen.gourmate4g;

import androidx.preference.Preference;

import nornefen.cloudpos.android_client.R;

import settings.PreferenceClickHandler;
import app.core.Util;

public final class ClearImageCachePreferenceClick
implements PreferenceClickHandler {
    @Override
    public final void onPreferenceClick(Preference preference) {
        // Clearing runs only after confirmation, through ClearImageCacheTask, which empties both
        // the cache table and the directory.
        Util.showConfirmDialog(App.appContext.getString(R.string.confirm), App.appContext.getString(R.string.are_you_sure_to_clear_all_cached_image_files), true, new ClearImageCacheTask(), null);
    }
}
