/*
 * Handles the soft keyboard's Done action on the login screen by starting a login attempt on the
 * MainView and hiding the overlay; every other editor action is left alone.
 */
package app.core;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import nornefen.gourmate4g.MainView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
	public final MainView activity;

	public EditorActionListener(MainView activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			MainView.attemptLogin(activity, "");
			AppState.overlayManager.hide();
			// Returning true consumes Done, so the editor's default handling for that action does
			// not also run.
			return true;
		}
		return false;
	}
}
