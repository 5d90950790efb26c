/*
 * Holds the state of one touch press on a WidgetNode: down, start and current coordinates,
 * offsets, bounds, press time, event type and a Handler for delayed work. reset() ends the press,
 * cancels pending handler callbacks, restores the tracked item's alpha and forgets the item.
 */
package app.core;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;

public final class LongPressTracker {

	public WidgetNode item;
	public Handler handler;

	public Rect bounds;
	public int eventType;
	public long pressTime;
	public boolean pressed;
	public boolean moved;
	public float startX;
	public float startY;
	public float currentX;
	public float currentY;
	public float offsetX;
	public float offsetY;
	public float downX;
	public float downY;

	public LongPressTracker() {
		eventType = 0;
		pressTime = 0;
		pressed = false;
		moved = false;
	}

	public final void reset() {
		pressed = false;
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (item != null)
			setItemAlpha(item, 1.0f);
		item = null;
		moved = false;
	}

	/**
	 * An empty key sends nothing; otherwise the stored eventType goes along with the key.
	 */
	public final void sendEvent(WidgetNode item, String eventKey) {
		if (!eventKey.isEmpty()) {
			item.dispatchEventType(eventKey, eventType);
		}
	}

	public final void setItemAlpha(WidgetNode item, float alpha) {
		// The alpha is set on the tracked item's view, so reset calls this before it nulls item.
		this.item.view.setAlpha(alpha);
		// On API 26 and above, a renderable item is redrawn through LongClickTask mode 1 posted to
		// the main thread; otherwise the tree is invalidated directly on the calling thread.
		if (Build.VERSION.SDK_INT >= 26) {
			if (item.isRenderable()) {
				AppState.executors.postToMain(new LongClickTask(this, item, 1));
				return;
			}
		}
		item.invalidateTree(true);
	}
}
