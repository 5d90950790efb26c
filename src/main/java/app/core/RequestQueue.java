package app.core;

import java.util.concurrent.ConcurrentHashMap;

import tasks.ClockTickReceiver;

public final class RequestQueue {
    //constructor
    public RequestQueue()
    {
    }

    public final ClockTickReceiver handler = new ClockTickReceiver(1, this);
    /**
     * Raw map: keys and values are untyped, so readers must cast.
     */
    public ConcurrentHashMap cache = new ConcurrentHashMap();
    public boolean loading = false;
}
