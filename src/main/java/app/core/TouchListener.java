/*
 * Dims the touched view to 0.3 alpha while pressed and restores it on release or cancel, then
 * hides the owner's BottomPanel. Mode 0 also opens the pause menu after hiding; any other mode
 * only hides the panel.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

public final class TouchListener implements View.OnTouchListener {
	public final int mode;
	public final ObjectHolder owner;

	public TouchListener(ObjectHolder owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (mode) {
			case 0:
				// getActionMasked and the ACTION_MASK expression give the same action code, so
				// both modes react to the same events.
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						v.setAlpha(0.3f);
						break;
					// A cancelled gesture is handled like a release, so a touch taken over by a
					// parent view still hides the panel and opens the menu.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setAlpha(1.0f);
						((BottomPanel) owner.h).hide();
						AppState.pauseMenu.showMenu();
						break;
					// Lifting any one finger of a multi-touch gesture also counts as a release.
					case MotionEvent.ACTION_POINTER_UP:
						v.setAlpha(1.0f);
						((BottomPanel) owner.h).hide();
						AppState.pauseMenu.showMenu();
						break;
				}
				break;
			default:
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						v.setAlpha(0.3f);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setAlpha(1.0f);
						((BottomPanel) owner.h).hide();
						break;
					case MotionEvent.ACTION_POINTER_UP:
						v.setAlpha(1.0f);
						((BottomPanel) owner.h).hide();
						break;
				}
				break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch and click handling
		// still runs.
		return false;
	}
}
