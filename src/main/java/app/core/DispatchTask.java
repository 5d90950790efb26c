/*
 * A Runnable that an EventQueue schedules to act on one EventRequest. kind picks the action: kind
 * 0 resends the request's listener config, and any other kind dispatches the event and then rearms
 * or drops its timer.
 */
package app.core;

public final class DispatchTask implements Runnable {
    public final EventRequest item;
    public final int kind;
    public final EventQueue queue;

    @Override
    public final void run() {
        int kindValue = this.kind;
        EventQueue target = this.queue;
        EventRequest eventRequest = this.item;
        switch (kindValue) {
            // Kind 0 sends the listener config through AppState.taskQueue at once when it is
            // enabled, and retries after 1000 ms when it is not. It stops retrying when the
            // request's eventTag is "t".
            case 0:
                RequestConfig config = eventRequest.listener;
                if (config.enabled) {
                    AppState.taskQueue.scheduleSend(config, 0L);
                    return;
                } else if (!eventRequest.eventTag.contentEquals("t")) {
                    AppState.taskQueue.scheduleSend(eventRequest.listener, 1000L);
                    return;
                } else {
                    return;
                }
            case 1:
                // The event is dispatched only while both the request and its view are enabled,
                // but the timer is still rearmed or removed either way.
                if (eventRequest.enabled && eventRequest.eventKey.view.isEnabled()) {
                    target.dispatchEvent(eventRequest, null);
                }
                if (eventRequest.repeating) {
                    target.startIdleTimer(eventRequest);
                    return;
                } else {
                    target.idleTimers.remove(eventRequest);
                    return;
                }
            // Every kind other than 0 and 1 uses the timers map and startTimer instead of the idle
            // ones.
            default:
                if (eventRequest.enabled && eventRequest.eventKey.view.isEnabled()) {
                    target.dispatchEvent(eventRequest, null);
                }
                if (eventRequest.repeating) {
                    target.startTimer(eventRequest);
                    return;
                } else {
                    target.timers.remove(eventRequest);
                    return;
                }
        }
    }

    public DispatchTask(EventQueue queue, EventRequest eventRequest, int kind) {
        this.kind = kind;
        this.queue = queue;
        this.item = eventRequest;
    }
}
