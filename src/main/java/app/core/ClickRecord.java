/*
 * Fixed once built: all three fields are final and set by the one constructor, which checks
 * neither type nor index.
 */
package app.core;

import android.view.View;

/**
 * A queued change of a list: type 1 puts the view at index (negative: last), 2 removes it.
 */
public final class ClickRecord {
    public final int type;
    public final View view;
    public final int index;

    public ClickRecord(int type, View view, int index) {
        this.type = type;
        this.view = view;
        this.index = index;
    }
}
