/*
 * Runs a deferred show or hide of the keyboard. Mode 0 shows it and every other mode hides it. The
 * USE_ANDROID_NATIVE_KEYBOARD preference chooses between the system input method and the owner's
 * built-in keyboard panel.
 */
package app.core;

import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import nornefen.gourmate4g.App;

public final class KeyboardRunnable
implements Runnable {
    public final int mode;
    public final KeyboardHost owner;

    public KeyboardRunnable(KeyboardHost keyboardHost, int n) {
        this.mode = n;
        this.owner = keyboardHost;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                if (!Util.getBooleanPref("USE_ANDROID_NATIVE_KEYBOARD", false)) {
                    this.owner.keyboardManager.a();
                } else {
                    // new Handler() binds to the calling thread's Looper, so this branch must run
                    // on a looper thread. The KeyboardHider runs 50 ms later.
                    Handler handler = new Handler();
                    Runnable runnable = new KeyboardHider(null, 0);
                    handler.postDelayed(runnable, 50L);
                }
                break;
            }
            case 0: {
                if (!Util.getBooleanPref("USE_ANDROID_NATIVE_KEYBOARD", false)) {
                    this.owner.keyboardManager.f(null);
                } else {
                    View view = App.currentActivity.getCurrentFocus();
                    if (view != null) {
                        Util.log("postDelayed showKeyboard in Util");
                        InputMethodManager inputMethodManager = (InputMethodManager)App.appContext.getSystemService("input_method");
                        // Flag 1 is InputMethodManager.SHOW_IMPLICIT. Nothing is shown when no
                        // view has focus.
                        inputMethodManager.showSoftInput(view, 1);
                    }
                }
                break;
            }
        }
    }
}
