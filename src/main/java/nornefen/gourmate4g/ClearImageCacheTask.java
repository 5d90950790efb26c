/*
 * Empties the hero_image_caches table, deletes the entries of the bitmap cache directory, then
 * shows a success toast.
 */
package nornefen.gourmate4g;

import android.database.sqlite.SQLiteDatabase;

import nornefen.cloudpos.android_client.R;

import java.io.File;

import app.core.AppState;
import app.core.BitmapCache;
import app.core.Util;

public final class ClearImageCacheTask
implements Runnable {
    @Override
    public final void run() {
        SQLiteDatabase database = AppState.databaseHelper.getWritableDatabase();
        // A null where clause deletes every row.
        database.delete("hero_image_caches", null, new String[0]);
        File[] files = new File(BitmapCache.CACHE_DIR).listFiles();
        for (File file : files) {
            // File.delete removes files and empty directories only.
            file.delete();
        }
        Util.showToast(R.string.all_cached_image_files_are_cleared_successfully);
    }
}
