/*
 * Caches bitmaps in an LruCache whose 64 MiB budget is counted in bytes rather than in entries.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Build;

import android.util.LruCache;

public final class BitmapSizeCache extends LruCache {
  // Holds up to 64 MiB of bitmaps.
  public BitmapSizeCache() {
    super(67108864);
  }

  @Override
  public int sizeOf(Object key, Object value) {
    Bitmap bitmap = (Bitmap) value;
    int sdkInt = Build.VERSION.SDK_INT;
    // getAllocationByteCount exists only from API 19, so older versions fall back to getByteCount.
    return sdkInt < 19 ? bitmap.getByteCount() : bitmap.getAllocationByteCount();
  }
}
