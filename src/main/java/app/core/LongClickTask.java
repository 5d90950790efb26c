/*
 * Runnable used with LongPressTracker: mode 0 completes a long click, and any other mode redraws
 * the item's node tree.
 */
package app.core;

public final class LongClickTask implements Runnable {
	public final int mode;
	public final LongPressTracker tracker;
	public final WidgetNode item;

	public LongClickTask(LongPressTracker tracker, WidgetNode item, int mode) {
		this.mode = mode;
		this.tracker = tracker;
		this.item = item;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0:
				Util.log("long click completed");
				// Nothing happens when no enabled "lc" handler is found. Otherwise the tracker is
				// reset first, and the event is sent only if the press-down point lies inside the
				// tracker's bounds.
				WidgetNode longClick = item.findEnabledWithStates("lc");
				if (longClick != null) {
					tracker.reset();
					if (tracker.bounds.contains((int) tracker.downX, (int) tracker.downY))
						tracker.sendEvent(longClick, "lc");
				}
				break;
			default:
				item.invalidateTree(true);
				break;
		}
	}
}
