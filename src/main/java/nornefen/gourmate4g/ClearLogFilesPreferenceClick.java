/*
 * Asks for confirmation before deleting all log files, handing ClearLogFilesTask to the confirm
 * dialog; returning true marks the click handled.
 */
package nornefen.gourmate4g;

import androidx.preference.Preference;

import nornefen.cloudpos.android_client.R;

import app.core.Util;

public final class ClearLogFilesPreferenceClick
implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Util.showConfirmDialog(App.appContext.getString(R.string.confirm), App.appContext.getString(R.string.are_you_sure_to_clear_all_log_files), true, new ClearLogFilesTask(), null);
        return true;
    }
}
