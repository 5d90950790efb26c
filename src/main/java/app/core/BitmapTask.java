package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Base64;
import android.widget.ImageView.ScaleType;

import nornefen.gourmate4g.App;
import nornefen.gourmate4g.VEImageView2;

import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * Decodes the image of one cache entry and posts it to the views waiting for it.
 * Mode 0 loads a drawable resource, any other mode decodes an inline base64 image.
 */
public final class BitmapTask implements Runnable {
    public final BitmapCache loader;
    public final Map.Entry entry;
    public final int mode;

    public BitmapTask(BitmapCache loader, Map.Entry entry, int mode)
    {
        this.mode = mode;
        this.loader = loader;
        this.entry = entry;
    }

    /**
     * Loads the drawable named by the entry key and posts it unscaled to each waiting view whose
     * widget text still equals that key.
     */
    private void applyLocalImage()
    {
        if (null == entry) {
            return;
        }

        final PendingViews pvs = (PendingViews) entry.getValue();
        final String id = (String) entry.getKey();

        if (pvs == null || pvs.views.isEmpty()) {
            return;
        }

        final Resources resources = App.appContext.getResources();
        // Keys work with or without a leading "R.drawable." prefix. getIdentifier returns 0 when
        // no drawable has the resulting name.
        final int imgResId = resources.getIdentifier(id.replaceAll("^R.drawable.", ""), "drawable", App.appContext.getPackageName());

        if (imgResId == 0) {
            Util.log("fail to find image res id: ", id);
        }

        final Bitmap bmp;

        // Decoding holds CACHE_LOCK, so it never overlaps other code that holds the same lock.
        synchronized (BitmapCache.CACHE_LOCK) {
            bmp = imgResId == 0 ? null : BitmapFactory.decodeResource(resources, imgResId);
        }

        if (bmp == null) {
            Util.log("fail to load image: ", id);
        }

        for (final VEImageView2 v : pvs.views) {
            final WidgetNode wc = (WidgetNode) v.getTag();
            // A view may have been given another image since it was queued. Only views still
            // showing this id get the bitmap; the rest, and all of them when loading failed, are
            // dropped with the batch.
            if (null == bmp || false == id.contentEquals(wc.text)) {
                continue;
            }

            final Rect destSize;

            if (v.getScaleType() == ScaleType.FIT_XY) {
                destSize = new Rect(0, 0, wc.width - wc.marginBottomPx - wc.marginTopPx, wc.height - wc.marginLeftPx - wc.marginRightPx);
            } else if (v.getScaleType() == ScaleType.CENTER_CROP) {
                destSize = BitmapCache.coverRect(wc.pixelWidth - wc.marginBottomPx - wc.marginTopPx, wc.pixelHeight - wc.marginLeftPx - wc.marginRightPx, bmp.getWidth(), bmp.getHeight());
            } else if (v.getScaleType() == ScaleType.FIT_CENTER) {
                destSize = BitmapCache.fitRect(wc.pixelWidth - wc.marginBottomPx - wc.marginTopPx, wc.pixelHeight - wc.marginLeftPx - wc.marginRightPx, bmp.getWidth(), bmp.getHeight());
            } else {
                destSize = BitmapCache.fitRectAtOrigin(wc.pixelWidth - wc.marginBottomPx - wc.marginTopPx, wc.pixelHeight - wc.marginLeftPx - wc.marginRightPx, bmp.getWidth(), bmp.getHeight());
            }

            BitmapCache.postToView(loader, v, bmp, destSize);
        }

        // Views that asked for this id while decoding ran were collected in pendingViews. With
        // none, the entry leaves the map. Otherwise they become the next batch, and notify wakes
        // one thread waiting on bitmapMap.
        synchronized (loader.bitmapMap) {
            if (pvs.pendingViews.isEmpty()) {
                loader.bitmapMap.remove(entry.getKey());
            } else {
                // prepare for next fetch image sync
                pvs.views = pvs.pendingViews;
                pvs.pendingViews = new HashSet<VEImageView2>();
                pvs.dirty = false;
                loader.bitmapMap.notify();
            }
        }
    }

    /**
     * Decodes the data URI once and posts it to every waiting view that still shows it, scaled down
     * per view. A failed decode ends the loop, but the map bookkeeping below still runs.
     */
    private void applyInlineImage()
    {
        if (null == entry) {
            return;
        }

        final PendingViews pvs = (PendingViews) entry.getValue();
        final String id = (String) entry.getKey();

        if (pvs == null || pvs.views.isEmpty()) {
            return;
        }

        Bitmap bmp = null;

        final TreeMap<String, Bitmap> scaledBmpMap = new TreeMap<String, Bitmap>();

        for (final VEImageView2 v : pvs.views) {
            final WidgetNode wc = (WidgetNode) v.getTag();
            // As in applyLocalImage, only views still showing this data URI get the bitmap. The
            // image is decoded once, from the first of them.
            if (false == id.contentEquals(wc.text)) {
                continue;
            }
            if (null == bmp) {
                // strip the data URI prefix and decode the base64 payload
                final String base64 = wc.text.replaceFirst("^data:image/[^;]*;base64,?", "");
                final byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (null == bmp) {
                    break;
                }
            }

            final Rect destSize;

            if (v.getScaleType() == ScaleType.FIT_XY) {
                destSize = new Rect(0, 0, wc.width - wc.marginBottomPx - wc.marginTopPx, wc.height - wc.marginLeftPx - wc.marginRightPx);
            } else if (v.getScaleType() == ScaleType.CENTER_CROP) {
                destSize = BitmapCache.coverRect(wc.pixelWidth - wc.marginBottomPx - wc.marginTopPx, wc.pixelHeight - wc.marginLeftPx - wc.marginRightPx, bmp.getWidth(), bmp.getHeight());
            } else if (v.getScaleType() == ScaleType.FIT_CENTER) {
                destSize = BitmapCache.fitRect(wc.pixelWidth - wc.marginBottomPx - wc.marginTopPx, wc.pixelHeight - wc.marginLeftPx - wc.marginRightPx, bmp.getWidth(), bmp.getHeight());
            } else {
                destSize = BitmapCache.fitRectAtOrigin(wc.pixelWidth - wc.marginBottomPx - wc.marginTopPx, wc.pixelHeight - wc.marginLeftPx - wc.marginRightPx, bmp.getWidth(), bmp.getHeight());
            }

            // Scaled copies are shared by target size, so views of equal size reuse one bitmap.
            // Only downscaling happens: a target at least as wide as the source gets the original.
            // For example, a 400x300 source with a 200x150 target is scaled by 0.5 on each axis.
            final String sizeKey = destSize.width() + "x" + destSize.height();
            Bitmap scaledBmp = scaledBmpMap.get(sizeKey);
            if (null == scaledBmp) {
                if (destSize.width() < bmp.getWidth()) {
                    final Matrix mat = new Matrix();
                    mat.postScale((float) destSize.width() / bmp.getWidth(), (float) destSize.height() / bmp.getHeight());
                    // filter=false samples pixels without smoothing.
                    scaledBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, false);
                }
                if (null == scaledBmp) {
                    scaledBmp = bmp;
                }
                scaledBmpMap.put(sizeKey, scaledBmp);
            }

            BitmapCache.postToView(loader, v, scaledBmp, destSize);
        }

        synchronized (loader.bitmapMap) {
            if (pvs.pendingViews.isEmpty()) {
                loader.bitmapMap.remove(entry.getKey());
            } else {
                // prepare for next fetch image sync
                pvs.views = pvs.pendingViews;
                pvs.pendingViews = new HashSet<VEImageView2>();
                pvs.dirty = false;
                loader.bitmapMap.notify();
            }
        }
    }

    @Override
    public void run()
    {
        switch (mode) {
            case 0:
                applyLocalImage();
                break;
            default:
                applyInlineImage();
        }
    }
}
