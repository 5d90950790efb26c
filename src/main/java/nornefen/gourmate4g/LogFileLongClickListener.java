package nornefen.gourmate4g;

import android.content.Intent;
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

    /**
     * Opens the log in an outside viewer. It always returns true, so the long click is consumed
     * and no normal click follows.
     */
    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int n, long l) {
        String fileName = this.owner.fileNames[n];
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(Logger.logDirectory);
        pathBuilder.append(fileName);
        // The path is plain string concatenation, so Logger.logDirectory must end with a
        // separator.
        File file = new File(pathBuilder.toString());
        // From API 24, file URIs given to other apps fail, so a content URI is built instead.
        if (Build.VERSION.SDK_INT >= 24) {
            Intent intent = new Intent();
            // This authority must match the FileProvider declared for the package; file_paths
            // must hold a root that contains the log directory.
            Uri uri = FileProvider.getUriForFile(App.currentActivity, App.appContext.getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.setAction("android.intent.action.VIEW");
            intent.setFlags(1);
            intent.setDataAndType(uri, "text/*");
            // Each package that can handle the intent is also granted the URI directly, not only
            // through the intent's flags.
            for (ResolveInfo resolveInfo : App.appContext.getPackageManager().queryIntentActivities(intent, 65536)) {
                String packageName = resolveInfo.activityInfo.packageName;
                App.appContext.grantUriPermission(packageName, uri, 1);
            }
            App.currentActivity.startActivity(intent);
        } else {
            Intent intent = new Intent();
            // Below API 24 the file URI is passed as is.
            intent.setDataAndType(Uri.fromFile(file), "text/*");
            App.currentActivity.startActivity(intent);
        }
        return true;
    }
}
