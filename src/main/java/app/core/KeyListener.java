/*
 * Passes key events to AppState.uiHandler.handleKey with a view chosen by kind: the password box
 * for 0, the user name box for 1, and the WidgetNode's view for any other kind.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

import nornefen.gourmate4g.MainView;

public final class KeyListener implements View.OnKeyListener {
	public final int kind;
	public final Object target;

	public KeyListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is never consumed here, so the system's back handling always runs. Other keys are
		// consumed only when handleKey returns true.
		return switch (kind) {
			case 0 ->
					keyCode != KeyEvent.KEYCODE_BACK && AppState.uiHandler.handleKey(((MainView) this.target).passwordBox, keyCode, event);
			case 1 ->
					keyCode != KeyEvent.KEYCODE_BACK && AppState.uiHandler.handleKey(((MainView) this.target).userNameBox, keyCode, event);
			default -> keyCode != KeyEvent.KEYCODE_BACK && AppState.uiHandler.handleKey(((WidgetNode) this.target).view, keyCode, event);
		};
	}
}
