/*
 * run() never returns by itself, so it needs a thread of its own. Only an interrupt during the
 * sleep ends the loop; an attached debugger ends the whole process.
 */
package app.core;

import android.os.Debug;

/**
 * Ends the process when a debugger attaches; checks once a second.
 */
public final class DebuggerWatchdog implements Runnable {
    @Override
    public void run() {
        while (true) {
            if (Debug.isDebuggerConnected()) System.exit(0);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
