package handler;

import android.os.Handler;
import android.os.Looper;

import app.core.ThreadPools;

/**
 * The main-thread handler of ThreadPools (kind 2); it runs posted tasks on the given looper.
 */
public final class ThreadHandler extends Handler {
    public ThreadHandler(ThreadPools owner, Looper looper, int kind) {
        super(looper);
    }
}
