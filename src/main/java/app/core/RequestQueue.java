package app.core;

import java.util.concurrent.ConcurrentHashMap;

import tasks.TaskRunner;

public final class RequestQueue {
    //constructor
    public RequestQueue()
    {
    }

    public final TaskRunner handler = new TaskRunner(1, this);
    /**
     * Raw map: keys and values are untyped, so readers must cast.
     */
    public ConcurrentHashMap cache = new ConcurrentHashMap();
    public boolean loading = false;
}
