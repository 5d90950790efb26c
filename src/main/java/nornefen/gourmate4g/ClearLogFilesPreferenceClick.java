package nornefen.gourmate4g;

import androidx.preference.Preference;

import nornefen.cloudpos.android_client.R;

import settings.PreferenceClickHandler;
import app.core.Util;

public final class ClearLogFilesPreferenceClick
implements PreferenceClickHandler {
    @Override
    public final void onPreferenceClick(Preference preference) {
        // Deletion runs only through the confirmation dialog, which runs ClearLogFilesTask.
        Util.showConfirmDialog(App.appContext.getString(R.string.confirm), App.appContext.getString(R.string.are_you_sure_to_clear_all_log_files), true, new ClearLogFilesTask(), null);
    }
}
