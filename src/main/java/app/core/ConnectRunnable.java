/*
 * Runs one of three connection outcomes, chosen by kind. Kind 0 handles a successful connect: it
 * marks the server selector, releases the login lock, pins the screen orientation and clears the
 * WebView cache. It then dispatches a launch event and clears the pending IDs and the NFC reader
 * state. Kind 1 handles a failed connect: it resets the selector, releases the lock and restarts
 * the app. Any other kind loads a login layout text from the assets, queues it as a response under
 * a freshly decremented request ID and processes that response at once.
 */
package app.core;

import android.graphics.Point;
import android.view.Display;
import android.webkit.WebView;

import nornefen.gourmate4g.App;
import nornefen.gourmate4g.MainView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import launch.LaunchHandler;
import request.Request;

public final class ConnectRunnable implements Runnable {
  public final int kind;
  public final MainView view;

  @Override
  public void run() {
    switch (kind) {
      case 0:
        AppState.logger.logTagged(4, MainView.class, "connect success");
        AppState.serverSelector.update(2, null, null, null, null, null, null);
        view.loginLock.release();
        AppState.screenSize.getClass();
        Display defaultDisplay = App.currentActivity.getWindowManager().getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int height = point.y;
        int width = point.x;
        // Lock the screen to the orientation it currently has.
        int orientation = 0;
        // Rotation values 0 to 3 mean 0, 90, 180 and 270 degrees, and the orientation values are
        // the ActivityInfo constants 0 landscape, 1 portrait, 8 reverse landscape and 9 reverse
        // portrait. For example, rotation 2 on a 600x1024 display (height greater than width)
        // gives 9.
        switch (rotation) {
          case 1:
            if (width <= height)
              orientation = 9;
            break;
          case 2:
            orientation = height > width ? 9 : 8;
            break;
          case 3:
            orientation = width > height ? 8 : 1;
            break;
          default:
            if (height > width)
              orientation = 1;
            break;
        }
        App.currentActivity.setRequestedOrientation(orientation);
        // clearCache(true) clears the application-wide WebView cache, disk files included, so a
        // throwaway WebView is enough.
        new WebView(App.currentActivity).clearCache(true);
        EventRequest eventRequest = new EventRequest(new WidgetNode("_launch", 2), "LaunchEvent", "c");
        eventRequest.listener = new RequestConfig();
        AppState.loadingView.postEvent(null, true);
        AppState.jobQueue.dispatchEvent(eventRequest, null);
        LaunchHandler.onLaunch((WidgetNode) AppState.viewTree.root);
        AppState.pendingIds.nodes.clear();
        AppState.nfcReader.setActive(false);
        return;
      case 1:
        AppState.logger.logTagged(2, MainView.class, "connect failed");
        AppState.serverSelector.update(0, null, null, null, null, null, null);
        view.loginLock.release();
        AppState.restartApp("connect failed");
        return;
      default:
        String assetName;
        try {
          // The decremented counter is the one ID passed to both queueResponse and
          // processResponse, so the two calls refer to the same entry.
          int requestId = AppState.serverConnection.receiveCount.decrementAndGet();
          AppState.screenSize.getClass();
          boolean vertical = ScreenScaler.getDisplayMode() == 1;
          // LOGIN_TYPE "1" picks the anonymous layout and hands "anonymous" to the callback; any
          // other value, including the default "0", hands over an empty string.
          String loginType = Util.getStringPref("LOGIN_TYPE", "0");
          if (loginType.contentEquals("1")) {
            assetName = vertical ? "login_anonymous_vertical.txt" : "login_anonymous.txt";
            loginType = "anonymous";
          } else {
            String name = vertical ? "login_vertical.txt" : "login_new.txt";
            loginType = "";
            assetName = name;
          }
          ObjectHolder helper = AppState.responseQueue;
          InputStream input = App.appContext.getAssets().open(assetName);
          ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          byte[] buffer = new byte[1024];
          // Reads the whole asset in 1 KiB chunks until read returns -1.
          while (true) {
            int read = input.read(buffer);
            if (read == -1) {
              break;
            }
            byteArrayOutputStream.write(buffer, 0, read);
          }
          input.close();
          byte[] byteArray = byteArrayOutputStream.toByteArray();
          String layout = new String(byteArray, "UTF-8");
          AppTask callback = new AppTask(this, 11, loginType);
          helper.queueResponse(requestId, new Request(layout), callback, null);
          AppState.responseQueue.processResponse(requestId);
          return;
        } catch (IOException e) {
          AppState.logger.logException(2, e);
          return;
        } catch (Exception e) {
          AppState.logger.logException(2, e);
          return;
        }
    }
  }

  public ConnectRunnable(MainView mainView, int kind) {
    this.kind = kind;
    view = mainView;
  }
}
