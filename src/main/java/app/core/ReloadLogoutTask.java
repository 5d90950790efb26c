/*
 * Runs one of two session actions on the UI. Action 0 reloads: it resets app state and restarts
 * the session timer, or logs in again with the stored server-selector credentials when the
 * pre-reset state was 2. Any other action logs out, but only while the current activity is a
 * MainView: it resets the app, returns to server index 0 and restarts the timer.
 */
package app.core;

import nornefen.gourmate4g.App;
import nornefen.gourmate4g.MainView;

public final class ReloadLogoutTask implements Runnable {
	public final int action;
	public final String message;
	@Override
	public final void run() {
		switch (this.action) {
			// The default branch handles every action value other than 0.
			default:// logout
				if (App.currentActivity instanceof MainView) {
					AppState.logger.logTagged(4, AppState.class, "logout: ", this.message);
					AppState.resetApp();
					AppState.serverSelector.serverIndex = 0;
					Util.log("reset to server index: 0");
					((MainView)App.currentActivity).startSessionTimer();
				}
				break;
			case 0:// reload
				AppState.logger.logTagged(4, AppState.class, "reload: ", this.message);
				// The state is read before resetApp, so the branch below acts on the state from
				// before the reset.
				int originalState = AppState.serverSelector.state;
				AppState.resetApp();
				if (originalState != 2) {
					((MainView)App.currentActivity).startSessionTimer();
				}
				// doLogin's callbacks give the login permit back, so it is taken here as attemptLogin does
				else if (((MainView)App.currentActivity).loginLock.tryAcquire()) ((MainView)App.currentActivity).doLogin(AppState.serverSelector.clientId, AppState.serverSelector.appVersion, AppState.serverSelector.region, AppState.serverSelector.language, AppState.serverSelector.authToken, AppState.serverSelector.listener);
				break;
		}
	}
	public ReloadLogoutTask(String msg, int action) {
		this.action = action;
		this.message = msg;
	}

}
