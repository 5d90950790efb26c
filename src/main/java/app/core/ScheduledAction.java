/*
 * Main-thread step posted by LoadingScreen.
 */
package app.core;

import android.view.ViewGroup;

/**
 * Mode 0 hides the loading overlay; mode 1 also takes the old overlay off the screen (reset).
 */
public final class ScheduledAction implements Runnable {
    public final LoadingScreen holder;
    public final int mode;

    public ScheduledAction(LoadingScreen holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public final void run() {
        holder.host.hide();
        // The parent check turns a repeat removal, or an overlay that was never attached, into a
        // no-op.
        if (mode == 1 && holder.getLayout().getParent() != null) {
            ((ViewGroup) holder.getLayout().getParent()).removeView(holder.getLayout());
        }
    }
}
