/*
 * Announces that the app is going to the background: it logs this, shows a long toast on the
 * current activity and posts a notification with the same message.
 */
package app.core;

import android.widget.Toast;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;

public final class ForegroundRunnable implements Runnable {
  @Override
  public void run() {
    AppState.logger.logInfo(App.currentActivity.getClass(), "Acme Register goes to background");
    Toast.makeText(App.currentActivity, App.appContext.getString(R.string.nornefen_cloud_pos_goes_to_background), 1).show();
    AppState.notifications.getClass();
    NotificationHelper.showNotification(App.appContext.getString(R.string.foreground_detection), App.appContext.getString(R.string.nornefen_cloud_pos_goes_to_background));
  }
}
