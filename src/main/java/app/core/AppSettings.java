/*
 * Caches four boolean preferences. The constructor and every load() call overwrite all four from
 * Util.getBooleanPref.
 */
package app.core;

/**
 * Settings read at reset and again by load() before each login. Keys: SSL_VALIDATION,
 * ALLOW_SCREEN_CAPTURE, FOREGROUND_DETECTION, CAMERA_READER_ENABLED.
 */
public final class AppSettings {
    public boolean sslValidation, allowScreenCapture, timerEnabled, enabled;

    public AppSettings() {
        load();
    }

    public final void load() {
        // When a key is unset, SSL validation and the camera reader default to on, and screen
        // capture and foreground detection default to off.
        sslValidation = Util.getBooleanPref("SSL_VALIDATION", true);
        allowScreenCapture = Util.getBooleanPref("ALLOW_SCREEN_CAPTURE", false);
        timerEnabled = Util.getBooleanPref("FOREGROUND_DETECTION", false);
        enabled = Util.getBooleanPref("CAMERA_READER_ENABLED", true);
    }

    /**
     * The "goes to background" notice after a pause.
     */
    public final boolean isTimerEnabled() {
        return timerEnabled;
    }
}
