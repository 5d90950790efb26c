package app.core;

import android.view.View;

/**
 * Click listener by mode: 0 swallows the click (the loading overlay over the screen).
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
        switch (mode) {
            case 3:
                // The settings toolbar's arrow goes back like the back key.
                ((nornefen.gourmate4g.SettingView) target).onBackPressed();
                break;
            default:
                break;
        }
    }
}
