/*
 * Builds a full-screen overlay that holds a "loading" panel pinned to the right edge and a centred
 * connection-lost panel with an icon and text. The overlay starts hidden. Two
 * LoadingVisibilityTask instances, posted on the LoadingScreen's uiHandler, show the loading panel
 * and then poll connectivity every second. hide() ends the cycle by clearing the screen's ready
 * flag, dropping every pending callback on both handlers and hiding the root.
 */
package app.core;

import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;

public final class LoadingOverlay {
    public LinearLayout panel;

    public LinearLayout statusPanel;

    public RelativeLayout root;

    public ImageView statusIcon;

    public TextView statusText;
    public TextView loadingText;

    /**
     * Owner of the ready flag and of the mainHandler and uiHandler that the tasks are posted on
     * and that hide() clears.
     */
    public final LoadingScreen screen;
    
    public final LoadingVisibilityTask showTask;
    /**
     * Reposts itself every second once showTask runs, so it is this same instance that hide() must
     * cancel through the handler.
     */
    public final LoadingVisibilityTask connectivityCheck;

    public LoadingOverlay(LoadingScreen holder) {
        screen = holder;

        // "로딩 중" 메시지창을 나타나게 하는 태스크
        showTask = new LoadingVisibilityTask(this, 0);
        // 1초마다 네트워크 연결 상태를 확인하는 태스크
        connectivityCheck = new LoadingVisibilityTask(this, 1);

        // UI 루트 (자식 뷰의 컨테이너 처럼 동작)
        this.root = new RelativeLayout(App.currentActivity);
        // Starts as GONE, so nothing is drawn until the root is made visible.
        this.root.setVisibility(8);
        // MATCH_PARENT in both directions at offset 0,0, so the root covers the whole parent.
        this.root.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
        // Registering a click listener makes the full-screen root clickable, so taps on the
        // overlay are handled here instead of reaching the views behind it.
        this.root.setOnClickListener(new ActionClickListener(0, this));

        // "로딩 중" 메시지 컨테이너
        this.panel = new LinearLayout(App.currentActivity);
        RelativeLayout.LayoutParams panel_params = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 11 is ALIGN_PARENT_RIGHT, which pins the loading panel to the right edge of the
        // root.
        panel_params.addRule(11);
        this.panel.setLayoutParams(panel_params);
        this.panel.setOrientation(LinearLayout.VERTICAL);
        this.panel.setBackgroundColor(Color.LTGRAY);
        // Padding values go through AppState.screenSize.scaleToMin, so the spacing follows the
        // screen size and not fixed pixels.
        this.panel.setPadding(AppState.screenSize.scaleToMin(20), AppState.screenSize.scaleToMin(15), AppState.screenSize.scaleToMin(20), AppState.screenSize.scaleToMin(15));
        this.panel.setAlpha(0.9f);
        this.root.addView(this.panel);
        // "로딩 중" 메시지 텍스트
        this.loadingText = new TextView(App.currentActivity);
        RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(-2, -2);
        this.loadingText.setLayoutParams(text_params);
        this.loadingText.setTextColor(Color.BLACK);
        // Unit 0 is raw pixels, so the scaled value is used directly as the text size.
        this.loadingText.setTextSize(0, AppState.screenSize.scaleToMin(24));
        this.panel.addView(this.loadingText);
        this.loadingText.setText(R.string.loading);

        // 상태 메시지 컨테이너 (네트워크 연결 끊김 메시지)       
        this.statusPanel = new LinearLayout(App.currentActivity);
        RelativeLayout.LayoutParams status_panel_params = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 13 is CENTER_IN_PARENT, so the connection-lost panel sits in the middle of the
        // screen.
        status_panel_params.addRule(13);
        this.statusPanel.setLayoutParams(status_panel_params);
        this.statusPanel.setOrientation(LinearLayout.HORIZONTAL);
        this.statusPanel.setBackgroundColor(Color.LTGRAY);
        this.statusPanel.setPadding(AppState.screenSize.scaleToMin(20), AppState.screenSize.scaleToMin(15), AppState.screenSize.scaleToMin(20), AppState.screenSize.scaleToMin(15));
        this.statusPanel.setAlpha(0.9f);
        this.root.addView(this.statusPanel);
        // 상태 메시지 컨테이너 > 상태 아이콘
        this.statusIcon = new ImageView(App.currentActivity);
        LinearLayout.LayoutParams status_icon_params = new LinearLayout.LayoutParams(AppState.screenSize.scaleToMin(50), AppState.screenSize.scaleToMin(50));
        this.statusIcon.setLayoutParams(status_icon_params);
        this.statusIcon.setImageResource(R.drawable.ic_disconnected);
        this.statusIcon.setScaleType(ImageView.ScaleType.FIT_START);
        this.statusPanel.addView(this.statusIcon);
        // 상태 메시지 컨테이너 > 상태 텍스트
        this.statusText = new TextView(App.currentActivity);
        // Full parent height combined with gravity 16 (CENTER_VERTICAL) below lines the text up
        // with the middle of the 50-unit icon.
        LinearLayout.LayoutParams status_text_params = new LinearLayout.LayoutParams(-2, -1);
        this.statusText.setLayoutParams(status_text_params);
        this.statusText.setText(R.string.connection_lost);
        this.statusText.setTextColor(Color.BLACK);
        this.statusText.setTextSize(0, AppState.screenSize.scaleToMin(24));
        this.statusText.setGravity(16);
        this.statusPanel.addView(this.statusText);
    }

    /**
     * Does nothing unless the screen is ready. Removing callbacks with a null token cancels all
     * pending posts on both handlers, which stops showTask and the self-reposting connectivity
     * check before the root is hidden.
     */
    public final void hide() {
        LoadingScreen holder = this.screen;
        if (!holder.ready) {
            return;
        }
        holder.ready = false;
        holder.mainHandler.removeCallbacksAndMessages(null);
        holder.uiHandler.removeCallbacksAndMessages(null);
        this.root.setVisibility(8);
    }
}
