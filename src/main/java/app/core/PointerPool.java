/*
 * Holds 32 LongPressTracker instances created up front, plus the system long-press timeout read
 * once at class load.
 */
package app.core;

import android.view.ViewConfiguration;

/**
 * Fixed pool of pointer events.
 */
public final class PointerPool {
	public static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	
	public LongPressTracker[] pool;

	public PointerPool() {
		this.pool = new LongPressTracker[32];
		for (int i = 0; i < pool.length; i++)
			this.pool[i] = new LongPressTracker();
	}
}
