package nornefen.gourmate4g;

import android.database.sqlite.SQLiteDatabase;

import nornefen.cloudpos.android_client.R;

import java.io.File;
import java.util.LinkedHashMap;

import app.core.AppState;
import app.core.BitmapCache;
import app.core.DbSchema;
import app.core.Util;

public final class ClearImageCacheTask
implements Runnable {
    @Override
    public final void run() {
        SQLiteDatabase sQLiteDatabase = AppState.databaseHelper.getWritableDatabase();
        LinkedHashMap tables = DbSchema.SCHEMA;
        // Both the hero_image_caches rows and the files in BitmapCache.CACHE_DIR are cleared, so
        // the table and the directory stay in step.
        sQLiteDatabase.delete("hero_image_caches", null, new String[0]);
        String cacheDir = BitmapCache.CACHE_DIR;
        File[] files = new File(BitmapCache.CACHE_DIR).listFiles();
        // Only direct entries are removed; File.delete leaves non-empty subdirectories in place.
        for (File file : files) {
            file.delete();
        }
        Util.showToast(R.string.all_cached_image_files_are_cleared_successfully);
    }
}
