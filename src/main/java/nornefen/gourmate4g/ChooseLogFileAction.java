/*
 * Lists the log directory's file names in a dialog, or shows a toast when there are none; row tap
 * and long-press handlers are attached by LogFileListDialogListener once the dialog shows.
 */
package nornefen.gourmate4g;

import android.app.AlertDialog;

import androidx.preference.Preference;

import nornefen.cloudpos.android_client.R;

import java.io.File;

import app.core.Logger;
import app.core.Util;

public final class ChooseLogFileAction
implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        File file = new File(Logger.logDirectory);
        // A missing directory yields an empty array, which leads to the toast branch.
        String[] fileNames = file.exists() ? file.list() : new String[]{};
        if (fileNames.length > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(App.currentActivity);
            builder.setTitle(R.string.choose_log_file);
            builder.setItems(fileNames, null);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new LogFileListDialogListener(dialog, fileNames));
            dialog.show();
        } else {
            Util.showToast(R.string.no_log_file_found);
        }
        // Returning true marks the click as handled.
        return true;
    }
}
