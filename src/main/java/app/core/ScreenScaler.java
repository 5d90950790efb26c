/*
 * Sizes the UI for the current screen. setupScreen sets orientation from DISPLAY_MODE and measures
 * the usable area. setDesignSize derives scale factors against a fixed design size. The scaleTo
 * methods convert design units to pixels, and views are placed on a full-screen AbsoluteLayout.
 */
package app.core;

import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import nornefen.gourmate4g.App;

public final class ScreenScaler {
    public int screenWidth;
    public int screenHeight;
    public double scaleWidth;
    public double scaleHeight;
    public double scale;
    public AbsoluteLayout root;

    /**
     * setupScreen must run before the scale methods are used. App.currentActivity must be set,
     * because the root becomes its content view.
     */
    public ScreenScaler() {
        this.scaleWidth = 1.0;
        this.scaleHeight = 1.0;
        this.scale = 1.0;
        this.setupScreen();
        this.root = new AbsoluteLayout(App.currentActivity);
        // -1 is 0xFFFFFFFF, opaque white; the layout params of -1 are MATCH_PARENT in both
        // directions.
        this.root.setBackgroundColor(-1);
        this.root.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        App.currentActivity.setContentView(this.root);
    }

    public static int getDisplayMode() {
        // A non-numeric preference makes parseInt throw NumberFormatException.
        return Integer.parseInt(Util.getStringPref("DISPLAY_MODE", "0"));
    }

    public final void setupScreen() {
        int displayMode = ScreenScaler.getDisplayMode();
        // Mode 1 is portrait (7 is sensor portrait, 1 is fixed portrait) and any other mode is
        // landscape (6 is sensor landscape, 0 is fixed). The sensor variants are used only while
        // auto-rotate is on.
        if (displayMode != 1) {
            if (Settings.System.getInt(App.appContext.getContentResolver(), "accelerometer_rotation", 0) == 1) {
                App.currentActivity.setRequestedOrientation(6);
            } else {
                App.currentActivity.setRequestedOrientation(0);
            }
        } else if (Settings.System.getInt(App.appContext.getContentResolver(), "accelerometer_rotation", 0) == 1) {
            App.currentActivity.setRequestedOrientation(7);
        } else {
            App.currentActivity.setRequestedOrientation(1);
        }
        // The status bar height is only subtracted when the window is not fullscreen (0x400)
        int fullscreenFlag = App.currentActivity.getWindow().getAttributes().flags & 0x400;
        int notFullscreen = fullscreenFlag == 0 ? 1 : 0;
        int statusBarHeight = 0;
        if (notFullscreen != 0) {
            int identifier = App.currentActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is missing, and the height then stays 0.
            statusBarHeight = identifier > 0 ? App.currentActivity.getResources().getDimensionPixelSize(identifier) : 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)App.appContext.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels - statusBarHeight;
        if (displayMode != 1) {
            // Example: 1920x1080 with a 60 px status bar gives a height of 1020. Against 1280x750
            // that gives scaleWidth 1.5 and scaleHeight 1.36.
            this.setDesignSize(1280, 750);
        } else {
            this.setDesignSize(480, 800);
        }
    }

    public final void setDesignSize(int designWidth, int designHeight) {
        this.scaleWidth = (double)this.screenWidth / (double)designWidth;
        this.scaleHeight = (double)this.screenHeight / (double)designHeight;
        // The smaller factor keeps a uniformly scaled design within both screen dimensions.
        this.scale = Math.min(this.scaleWidth, this.scaleHeight);
    }

    // A positive size is never scaled down to zero
    public final int scaleToWidth(int n) {
        int scaled = (int)((double)n * this.scaleWidth);
        // Example: n=1 with scaleWidth 0.5 casts to 0 and returns 1. Negative values are truncated
        // toward zero unchanged.
        return scaled == 0 && n > 0 ? 1 : scaled;
    }

    public final int scaleToHeight(int n) {
        int scaled = (int)((double)n * this.scaleHeight);
        return scaled == 0 && n > 0 ? 1 : scaled;
    }

    public final int scaleToMin(int n) {
        int scaled = (int)((double)n * this.scale);
        return scaled == 0 && n > 0 ? 1 : scaled;
    }

    public final void addView(ViewGroup viewGroup) {
        this.root.addView(viewGroup);
    }
}
