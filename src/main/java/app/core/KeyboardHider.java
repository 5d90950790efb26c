/*
 * Hides the soft keyboard in two passes of the same class. Mode 0 chooses the view and reposts
 * itself as mode 1 through executors.postToMain. Mode 1 asks the InputMethodManager to hide the
 * keyboard for that view's window.
 */
package app.core;

import static app.core.AppState.executors;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import nornefen.gourmate4g.App;

public final class KeyboardHider implements Runnable {
    public final int mode;
    public final View view;

    public KeyboardHider(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public void run()
    {
        switch (mode) {
            case 0: {
                View view = this.view;
                // With no view given, the current activity's focused view is used; when nothing
                // has focus, no work is posted.
                if (view == null) {
                    view = App.currentActivity.getCurrentFocus();
                }
                if (view != null) {
                    executors.postToMain(new KeyboardHider(view, 1));
                }
                break;
            }
            default: {
                Util.log("postDelayed hideKeyboard in Util");
                final InputMethodManager imm = (InputMethodManager) App.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
