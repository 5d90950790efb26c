/*
 * Pairs an EventRequest with its EventQueue, starting with cancelled and running both false.
 */
package app.core;

public final class QueuedJob {
    public boolean cancelled;
    public EventRequest job = null;
    public boolean running;
    public final EventQueue queue;

    public QueuedJob(EventQueue queue, EventRequest eventRequest) {
        this.queue = queue;
        this.cancelled = false;
        this.running = false;
        this.job = eventRequest;
    }
}
