/*
 * Dispatches a click by the mode given at construction and casts target to the type that mode
 * needs.
 */
package app.core;

import android.view.View;

/**
 * Click listener by mode: 0 swallows the click (the loading overlay over the screen), 1 commits the
 * typed code of a candidate keyboard, 3 leaves a settings page.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ActionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // Mode 0 and any unknown mode reach default and do nothing.
        switch (mode) {
            case 1: {
                // The selection button puts the typed code into the focused text box as it is.
                View focus = nornefen.gourmate4g.App.currentActivity.getCurrentFocus();
                // If the focused view is not a VETextBox, or nothing has focus, handleKey receives
                // null.
                CandidateKeyboard.handleKey((CandidateKeyboard) target, "SELECTION_SESSION",
                        focus instanceof nornefen.gourmate4g.VETextBox ? (nornefen.gourmate4g.VETextBox) focus : null);
                break;
            }
            case 3:
                // The settings toolbar's arrow goes back like the back key.
                ((nornefen.gourmate4g.SettingView) target).onBackPressed();
                break;
            default:
                break;
        }
    }
}
