package app.core;

public final class QueuedJob {
    public boolean cancelled;
    public EventRequest job = null;
    public boolean running;
    public final androidx.activity.result.d_2 queue;

    public QueuedJob(androidx.activity.result.d_2 queue, EventRequest eventRequest) {
        this.queue = queue;
        this.cancelled = false;
        this.running = false;
        this.job = eventRequest;
    }
}
