package app.core;

import java.util.concurrent.ConcurrentHashMap;

public final class DispatchTask implements Runnable {
    public final EventRequest item;
    public final int kind;
    public final androidx.activity.result.d_2 queue;

    @Override
    public final void run() {
        int kindValue = this.kind;
        androidx.activity.result.d_2 target = this.queue;
        EventRequest eventRequest = this.item;
        switch (kindValue) {
            case 0:
                RequestConfig config = eventRequest.listener;
                if (config.enabled) {
                    AppState.taskQueue.l(config, 0L);
                    return;
                } else if (!eventRequest.eventTag.contentEquals("t")) {
                    AppState.taskQueue.l(eventRequest.listener, 1000L);
                    return;
                } else {
                    return;
                }
            case 1:
                if (eventRequest.enabled && eventRequest.eventKey.view.isEnabled()) {
                    target.dispatchEvent(eventRequest, null);
                }
                if (eventRequest.repeating) {
                    target.E(eventRequest);
                    return;
                } else {
                    ((ConcurrentHashMap) target.h).remove(eventRequest);
                    return;
                }
            default:
                if (eventRequest.enabled && eventRequest.eventKey.view.isEnabled()) {
                    target.dispatchEvent(eventRequest, null);
                }
                if (eventRequest.repeating) {
                    target.F(eventRequest);
                    return;
                } else {
                    ((ConcurrentHashMap) target.g).remove(eventRequest);
                    return;
                }
        }
    }

    public DispatchTask(androidx.activity.result.d_2 queue, EventRequest eventRequest, int kind) {
        this.kind = kind;
        this.queue = queue;
        this.item = eventRequest;
    }
}
