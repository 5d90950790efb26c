/*
 * Deletes everything under the log directory, then the directory itself, and shows a success
 * toast.
 */
package nornefen.gourmate4g;

import nornefen.cloudpos.android_client.R;

import java.io.File;

import app.core.Logger;
import app.core.Util;

public final class ClearLogFilesTask
implements Runnable {
    @Override
    public final void run() {
        File file = new File(Logger.logDirectory);
        if (file.isDirectory()) {
            for (File file2 : file.listFiles()) {
                Util.deleteRecursive(file2);
            }
        }
        // File.delete removes only an empty directory, so the children go first.
        file.delete();
        Util.showToast(R.string.all_log_files_are_cleared_successfully);
    }
}
