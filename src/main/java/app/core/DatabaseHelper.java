/*
 * Opens the SQLite file cloudpos.db at schema version 1 through App.appContext, which must be set
 * before construction. onCreate and onUpgrade change nothing.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nornefen.gourmate4g.App;

/**
 * The app's database; AppState.resetApp creates its tables.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper() {
        super(App.appContext, "cloudpos.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
