/*
 * Shared state for the clock labels: a receiver built with this ticker as its owner, an untyped
 * concurrent map, and a loading flag that starts false.
 */
package app.core;

import java.util.concurrent.ConcurrentHashMap;

import tasks.ClockTickReceiver;

/**
 * The clock labels (VEClockLabel) with their time formats, and the ACTION_TIME_TICK receiver that
 * refreshes them; loading is set once that receiver is registered.
 */
public final class ClockTicker {
    //constructor
    public ClockTicker()
    {
    }

    /**
     * Built during field initialization, so the receiver is given this object before the
     * constructor body runs.
     */
    public final ClockTickReceiver handler = new ClockTickReceiver(1, this);
    /**
     * Raw map: keys and values are untyped, so readers must cast.
     */
    public ConcurrentHashMap cache = new ConcurrentHashMap();
    public boolean loading = false;
}
