package nornefen.gourmate4g;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import core.Logger;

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
            // This authority must match the FileProvider declared for the package.
            x.i_2 pathStrategy = FileProvider.a(App.currentActivity, App.appContext.getApplicationContext().getPackageName() + ".fileprovider");
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            }
            catch (IOException iOException) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
            // Pick the configured root with the longest path that contains the file
            Map.Entry root = null;
            // For example, with roots /a and /a/logs, a file under /a/logs maps to /a/logs.
            for (Map.Entry entry : (Set<Map.Entry>)pathStrategy.b.entrySet()) {
                String rootPath = ((File)entry.getValue()).getPath();
                if (canonicalPath.startsWith(rootPath)
                        && (root == null || rootPath.length() > ((File)root.getValue()).getPath().length())) {
                    root = entry;
                }
            }
            if (root == null) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
            }
            String rootPath = ((File)root.getValue()).getPath();
            // For example, root "/a/logs" and file "/a/logs/x.txt" give "x.txt". The +1 skips the
            // separator unless the root already ends with "/".
            String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length()) : canonicalPath.substring(rootPath.length() + 1);
            // "/" stays unencoded in the relative part so that subdirectories remain path
            // segments.
            String encodedPath = Uri.encode((String)root.getKey()) + "/" + Uri.encode(relativePath, "/");
            Uri uri = new Uri.Builder().scheme("content").authority(pathStrategy.a).encodedPath(encodedPath).build();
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
            intent.setDataAndType(Uri.fromFile(file), "file/*");
            App.currentActivity.startActivity(intent);
        }
        return true;
    }
}
