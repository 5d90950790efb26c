/*
 * Owns the loading overlay and posts its updates to the main thread. The constructor builds a
 * LoadingOverlay around this object. postReset() queues ScheduledAction mode 0 to hide it, and
 * postEvent() queues HolderUpdateTask mode 1 with the text and flag. Both posts are skipped while
 * no overlay exists.
 */
package app.core;

import android.os.Handler;
import android.widget.RelativeLayout;

import tasks.HolderUpdateTask;

public final class LoadingScreen {
    public boolean ready;
    public Handler mainHandler;
    public Handler uiHandler;
    public LoadingOverlay host;

    /**
     * Returns null when there is no overlay, so callers must check before touching the layout.
     */
    public final RelativeLayout getLayout() {
        LoadingOverlay loadingOverlay = this.host;
        if (loadingOverlay == null) {
            return null;
        }
        return loadingOverlay.root;
    }

    public LoadingScreen() {
        this.ready = false;
        this.mainHandler = new Handler();
        this.uiHandler = new Handler();

        if (this.host != null) {
            LoadingOverlay loadingOverlay = this.host;
            loadingOverlay.hide();
        }
        this.host = new LoadingOverlay(this);
    }

    public final void postReset() {
        if (this.host != null) {
            AppState.executors.postToMain(new ScheduledAction(this, 0));
        }
    }

    public final void postEvent(String text, boolean flag) {
        if (this.host != null) {
            AppState.executors.postToMain(new HolderUpdateTask(this, text, flag, 1));
        }
    }
}
