/*
 * Image view that, on its first draw with text present, registers its VEImageView2 owner with the
 * shared BitmapCache. The owner is stored in a PendingViews entry keyed by the tag's text inside
 * bitmapMap. A new key also wakes any thread waiting on that map. All map access is synchronized
 * on bitmapMap.
 */
package app.core;

import android.app.Activity;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatImageView;

import nornefen.gourmate4g.VEImageView2;

public final class TaggedImageView extends AppCompatImageView {
    public final VEImageView2 view;

    public TaggedImageView(VEImageView2 view, Activity activity) {
        super(activity);
        this.view = view;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Setting empty before the size check means registration is tried only once, even when a
        // zero size skips it.
        if (!view.empty && !view.text.isEmpty()) {
            view.empty = true;

            BitmapCache imageLoader = AppState.imageLoader;
            final VEImageView2 view = this.view;
            WidgetNode tag = (WidgetNode) view.getTag();
            // A tag with zero width or height is never queued.
            if (tag.width != 0 && tag.height != 0) {
                synchronized (imageLoader.bitmapMap) {
                    PendingViews views = (PendingViews) imageLoader.bitmapMap.get(tag.text);
                    boolean isNew = false;
                    if (views == null) {
                        views = new PendingViews();
                        isNew = true;
                    }
                    // A dirty entry sends the view to pendingViews instead of views.
                    if (!views.dirty) {
                        views.views.add(view);
                    } else {
                        views.pendingViews.add(view);
                    }
                    if (isNew) {
                        imageLoader.bitmapMap.put(tag.text, views);
                        // The notify runs while the lock is held and only for a newly created key,
                        // waking a thread waiting on bitmapMap.
                        imageLoader.bitmapMap.notify();
                    }
                }
            }
        }
    }
}
