/*
 * Maps one row of the hero_image_caches table, found by URL hash, to an object that holds
 * thumbnail and request size limits along with created and modified times. findByUrlHash reads the
 * first matching row, or returns null. save inserts the row when id is 0 and keeps the new row id;
 * otherwise it updates the row that has that id.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.LinkedHashMap;

public final class ImageCacheEntry {
  public long created;
  /**
   * Zero means the entry is not stored yet; save uses this to choose between insert and update.
   */
  public long id;
  public int maxRequestHeight;
  public int maxRequestWidth;
  public int maxThumbnailHeight;
  public int maxThumbnailWidth;
  public long modified;
  public String urlHash;

  public ImageCacheEntry() {
    this.id = 0;
  }

  public static ImageCacheEntry findByUrlHash(String urlHash) {
    SQLiteDatabase readableDatabase = AppState.databaseHelper.getReadableDatabase();
    LinkedHashMap schema = DbSchema.SCHEMA;
    // String.valueOf turns a null hash into the text "null", so the query then matches only that
    // text.
    Cursor query = readableDatabase.query("hero_image_caches", null, "imac_url_hash = ?", new String[]{String.valueOf(urlHash)}, null, null, null);
    try {
      try {
        // Only the first matching row is read; any further rows are ignored.
        if (query.moveToFirst()) {
          ImageCacheEntry imageCacheEntry = new ImageCacheEntry();
          imageCacheEntry.id = query.getInt(query.getColumnIndexOrThrow("imac_id"));
          imageCacheEntry.urlHash = query.getString(query.getColumnIndexOrThrow("imac_url_hash"));
          imageCacheEntry.maxThumbnailWidth = query.getInt(query.getColumnIndexOrThrow("imac_max_thumbnail_width"));
          imageCacheEntry.maxThumbnailHeight = query.getInt(query.getColumnIndexOrThrow("imac_max_thumbnail_height"));
          imageCacheEntry.maxRequestWidth = query.getInt(query.getColumnIndexOrThrow("imac_max_request_width"));
          imageCacheEntry.maxRequestHeight = query.getInt(query.getColumnIndexOrThrow("imac_max_request_height"));
          imageCacheEntry.created = query.getInt(query.getColumnIndexOrThrow("created"));
          imageCacheEntry.modified = query.getInt(query.getColumnIndexOrThrow("modified"));
          return imageCacheEntry;
        }
        return null;
      } catch (IllegalArgumentException e) {
        AppState.logger.logException(2, e);
        return null;
      } catch (Exception e) {
        AppState.logger.logException(2, e);
        return null;
      }
    } finally {
      query.close();
    }
  }

  public void save() {
    // Times are stored as whole seconds (12,345 ms becomes 12). created is set only while id is 0,
    // and modified is refreshed on every save.
    if (this.id == 0)
      this.created = new Date().getTime() / 1000;
    this.modified = new Date().getTime() / 1000;
    ContentValues contentValues = new ContentValues();
    LinkedHashMap schema = DbSchema.SCHEMA;
    contentValues.put("imac_url_hash", this.urlHash);
    contentValues.put("imac_max_thumbnail_width", Integer.valueOf(this.maxThumbnailWidth));
    contentValues.put("imac_max_thumbnail_height", Integer.valueOf(this.maxThumbnailHeight));
    contentValues.put("imac_max_request_width", Integer.valueOf(this.maxRequestWidth));
    contentValues.put("imac_max_request_height", Integer.valueOf(this.maxRequestHeight));
    contentValues.put("created", Long.valueOf(this.created));
    contentValues.put("modified", Long.valueOf(this.modified));
    if (this.id == 0) {
      // insert returns the new row id, which is kept so that the next save updates this same row.
      this.id = AppState.databaseHelper.getWritableDatabase().insert("hero_image_caches", null, contentValues);
      return;
    }
    SQLiteDatabase writableDatabase = AppState.databaseHelper.getWritableDatabase();
    // The where argument is id as decimal text.
    writableDatabase.update("hero_image_caches", contentValues, "imac_id=?", new String[]{"" + this.id});
  }

  public ImageCacheEntry(String urlHash, int maxThumbnailWidth, int maxThumbnailHeight, int maxRequestWidth, int maxRequestHeight) {
    this.id = 0;
    this.urlHash = urlHash;
    this.maxThumbnailWidth = maxThumbnailWidth;
    this.maxThumbnailHeight = maxThumbnailHeight;
    this.maxRequestWidth = maxRequestWidth;
    this.maxRequestHeight = maxRequestHeight;
    // Both times start in milliseconds; because id is still 0, the first save replaces both with
    // seconds.
    this.created = new Date().getTime();
    this.modified = new Date().getTime();
  }
}
