/*
 * Runnable with two behaviours that share one LoadingOverlay. Mode 0 shows the loading panel and
 * schedules the overlay's connectivity check one second later. Any other mode shows or hides the
 * connection-lost panel according to the active network, then reposts itself, so it loops until
 * the handler's callbacks are removed.
 */
package app.core;

import android.net.ConnectivityManager;
import android.view.View;

import nornefen.gourmate4g.App;

public final class LoadingVisibilityTask implements Runnable {
    public final int mode;
    public final LoadingOverlay overlay;

    public LoadingVisibilityTask(LoadingOverlay overlay, int mode) {
        this.mode = mode;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // "로딩 중" 메시지창 나타나기
                Util.log("loading appear");
                overlay.panel.setVisibility(View.VISIBLE);
                overlay.screen.uiHandler.postDelayed(overlay.connectivityCheck, 1000L);
                return;
            default:
                ConnectivityManager cm = (ConnectivityManager)App.appContext.getSystemService("connectivity");
                // A null active network counts as disconnected, and so does a network that is
                // neither connected nor connecting.
                boolean connected = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
                // 화면에 연결 상태 표시
                if (!connected) {
                    overlay.statusPanel.setVisibility(View.VISIBLE);
                } else {
                    overlay.statusPanel.setVisibility(View.GONE);
                }
                // Posts overlay.connectivityCheck rather than this, so the loop runs on the
                // instance that the overlay owns.
                overlay.screen.uiHandler.postDelayed(overlay.connectivityCheck, 1000L);
                return;
        }
    }
}
