/*
 * Opens the long-pressed log file as text in an external viewer the system picks. On Android N and
 * later it shares a FileProvider content URI with read access granted; earlier versions pass a
 * plain file URI.
 */
package nornefen.gourmate4g;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import java.io.File;

import app.core.Logger;

public final class LogFileLongClickListener
implements AdapterView.OnItemLongClickListener {
    public final LogFileListDialogListener owner;

    public LogFileLongClickListener(LogFileListDialogListener logFileListDialogListener) {
        this.owner = logFileListDialogListener;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        String fileName = this.owner.fileNames[position];
        // Plain concatenation, so Logger.logDirectory must end with a path separator.
        File file = new File(Logger.logDirectory + fileName);
        // From Android N, exposing a file URI to another app throws FileUriExposedException, hence
        // the content URI here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent();
            // This authority must match the FileProvider declared for the package; file_paths
            // must hold a root that contains the log directory.
            Uri uri = FileProvider.getUriForFile(App.currentActivity, App.appContext.getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "text/*");
            // Each activity able to handle the intent gets an explicit read grant, so whichever
            // one opens it can read the file.
            for (ResolveInfo resolveInfo : App.appContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                String packageName = resolveInfo.activityInfo.packageName;
                App.appContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            App.currentActivity.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setDataAndType(Uri.fromFile(file), "text/*");
            App.currentActivity.startActivity(intent);
        }
        // Returning true consumes the long press so the row's click handler does not also fire.
        return true;
    }
}
