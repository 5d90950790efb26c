/*
 * Holds the map from image keys to waiting views, plus one daemon loader thread that the
 * constructor starts and hands this instance. The static helpers place a bitmap inside a view:
 * covering it, fitting it centred, or fitting it at the origin. Loaders deliver their results
 * through postToView, which hands the bitmap to the main thread.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Rect;

import nornefen.gourmate4g.App;
import nornefen.gourmate4g.VEImageView2;

import java.io.File;
import java.util.HashMap;

/**
 * Image loader of the VEImageView2 widgets: keys (drawable names, data URLs or URLs) map to the
 * views waiting for them, and the daemon thread (TaskRunnable 10) serves them.
 */
public final class BitmapCache {
    public static final Object CACHE_LOCK = new Object();
    /** Directory of the downloaded image files whose rows are in hero_image_caches. */
    public static final String CACHE_DIR = App.appContext.getCacheDir().getAbsolutePath() + "/images/";

    public final HashMap<String, PendingViews> bitmapMap = new HashMap<String, PendingViews>();
    public Thread loaderThread;

    public BitmapCache() {
        // mkdirs runs on every construction; if the directory already exists it just returns
        // false.
        new File(CACHE_DIR).mkdirs();
        loaderThread = new Thread(new TaskRunnable(10, this));
        // As a daemon, the loader never keeps the process alive by itself.
        loaderThread.setDaemon(true);
        loaderThread.start();
    }

    /** Scales to cover the whole area, centred (parts may lie outside). */
    public static Rect coverRect(int width, int height, int bmpWidth, int bmpHeight) {
        // Example: a 200x100 area and a 100x100 bitmap give s = max(2, 1) = 2, so the bitmap is
        // 200x200 at (0, -50) and overflows top and bottom.
        float s = Math.max((float) width / bmpWidth, (float) height / bmpHeight);
        int w = (int) (bmpWidth * s), h = (int) (bmpHeight * s);
        return new Rect((width - w) / 2, (height - h) / 2, (width - w) / 2 + w, (height - h) / 2 + h);
    }

    /** Scales to fit inside the area, centred. */
    public static Rect fitRect(int width, int height, int bmpWidth, int bmpHeight) {
        // With the same 200x100 area and 100x100 bitmap, s = min(2, 1) = 1, giving 100x100 at (50,
        // 0).
        float s = Math.min((float) width / bmpWidth, (float) height / bmpHeight);
        int w = (int) (bmpWidth * s), h = (int) (bmpHeight * s);
        return new Rect((width - w) / 2, (height - h) / 2, (width - w) / 2 + w, (height - h) / 2 + h);
    }

    /** Scales to fit inside the area, at its top left corner. */
    public static Rect fitRectAtOrigin(int width, int height, int bmpWidth, int bmpHeight) {
        float s = Math.min((float) width / bmpWidth, (float) height / bmpHeight);
        return new Rect(0, 0, (int) (bmpWidth * s), (int) (bmpHeight * s));
    }

    /** Workers call this; the view is changed on the UI thread. */
    public static void postToView(BitmapCache cache, final VEImageView2 view, final Bitmap bmp, final Rect rect) {
        AppState.executors.postToMain(() -> view.showBitmap(bmp, rect));
    }
}
