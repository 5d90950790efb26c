/*
 * Turns a touch release on the login screen into a login step. Mode 0 follows mainview.loginState:
 * 0 focuses the user name box, 1 focuses the password box and shows the login prompt, 2 attempts
 * login with an empty string; any other mode attempts login with "anonymous".
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.MainView;

public final class MainViewTouchListener implements View.OnTouchListener {
	public final int mode;
	public final MainView mainview;

	@Override
	public final boolean onTouch(final View v, final MotionEvent e) {
	switch (this.mode) {
		case 0:
			// Up, cancel and pointer-up all count as a release; other actions do nothing, and
			// every event is reported as consumed.
			switch (e.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP: {
					switch (this.mainview.loginState) {
						case 0: this.mainview.userNameBox.requestFocus(); break;
						case 1:
							this.mainview.passwordBox.requestFocus();
							this.mainview.messageLabel.setText2(this.mainview.getString(R.string.login));
							break;
						case 2: MainView.attemptLogin(this.mainview, ""); break;
					}
					break;
				}
			} return true;
		default: // anonymous login
			switch (e.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP: {
					MainView.attemptLogin(this.mainview, "anonymous");
					break;
				}
			} return true;
		} // end switch
	}

	public MainViewTouchListener(MainView view, int mode) {
		this.mode = mode;
		this.mainview = view;
	}
}
