/*
 * Helpers the Robolectric tests use to step the paused main looper from the test thread while
 * pools and servers work on other threads. idle() advances the looper a short time, await()
 * alternates real sleeps with idle() until a condition holds, and edit() applies a JSON answer
 * through AppState.responseQueue.
 */
package app.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import request.Request;

/** The main looper as the tests drive it while the pools and servers work, and server answers applied on it. */
public final class MainLooper {
    /**
     * Only static helpers; no instances.
     */
    private MainLooper() {
    }

    public static void idle() {
        // Advances the looper clock 50 ms and runs every task due in that time, including delayed
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, 20 s at most. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        // Each round sleeps 20 ms of real time for other threads, then runs the looper. After the
        // deadline the condition is checked once more, so the failure message names what was
        // awaited.
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** A server answer (a JSON array of edits) applied as the program applies one. */
    public static void edit(String json) {
        // a sequence that no request takes
        AppState.responseQueue.queueResponse(Integer.MIN_VALUE, new Request(json), null, null);
        // Applies the queued answer for that sequence; idle() runs what applying posts.
        AppState.responseQueue.processResponse(Integer.MIN_VALUE);
        idle();
    }
}
