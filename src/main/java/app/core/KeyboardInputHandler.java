/*
 * Buffers key events while card reader nodes are pending and schedules one flush after the last
 * key of a burst. Each held event restarts a 100 ms timer on a main-looper Handler, so only the
 * final TaskRunnable 17 of a burst runs; recentEvents and pressedKeys are the state it shares with
 * that runnable.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Tells a card swipe (a keyboard-wedge reader) from typing. While card reader nodes exist, key
 * events are held back; when no key comes for getDelay() ms, TaskRunnable 17 gives a burst of six
 * or more to the card readers and replays a shorter one to the views it was meant for.
 */
public final class KeyboardInputHandler {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<KeyEventRecord> recentEvents = new ArrayList<>();
    /** Key codes whose down event was held back, so that their up event is held back too. */
    public final HashSet<Integer> pressedKeys = new HashSet<>();

    public final long getDelay() {
        return 100L;
    }

    /** Returns true when the event was held back; view may be null. */
    public final boolean handleKey(View view, int keyCode, KeyEvent event) {
        if (AppState.pendingIds.nodes.isEmpty())
            return false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Recording the down lets the matching up be held back too; an up whose down went
            // through unbuffered is passed on unchanged.
            pressedKeys.add(keyCode);
        } else if (!pressedKeys.remove(keyCode)) {
            return false;
        }
        recentEvents.add(new KeyEventRecord(view, keyCode, event));
        // Dropping every pending callback is what restarts the delay on each key: with keys 30 ms
        // apart, the flush runs 100 ms after the last one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new TaskRunnable(17, this), getDelay());
        return true;
    }
}
