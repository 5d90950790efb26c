/*
 * Immutable value for one held-back key event: the target view (possibly null), its key code and
 * the event itself, kept in arrival order for replay.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

/** One key event held back by KeyboardInputHandler, with the view it was meant for. */
public final class KeyEventRecord {
    public final View view;
    public final int keyCode;
    public final KeyEvent event;

    public KeyEventRecord(View view, int keyCode, KeyEvent event) {
        this.view = view;
        this.keyCode = keyCode;
        this.event = event;
    }
}
