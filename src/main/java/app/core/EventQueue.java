/*
 * Batches widget events into server requests and runs their timers. dispatchEvent builds a JSON
 * event, files it in AppState.taskQueue under the request's RequestConfig and posts DispatchTask 0
 * to the main looper. send then drains every event for that config into one body, adds the current
 * widget values and hands it to RequestTask on the executor. Timers are one Handler per request,
 * restarted by posting DispatchTask with kind 1 or 2. pendingEvents and scheduled are guarded by
 * this object's monitor, and the timer maps are concurrent. The two-argument constructor builds a
 * scroll-op instance that only scrollToItem uses.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import json.JsonObject;
import json.JsonList;
import nornefen.gourmate4g.VEFrameHorizontalListView;
import nornefen.gourmate4g.VEFrameListView;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 17 is the job queue (event timers, events waiting to be sent), 16 the task queue (one
 * callServer request per RequestConfig, built from the events recorded for it).
 */
public final class EventQueue {
    /** timers "t" and idle timers "i", one handler per request */
    public final ConcurrentHashMap<EventRequest, Handler> timers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<EventRequest, Handler> idleTimers = new ConcurrentHashMap<>();
    /** task queue: the events (request, JSON) waiting per RequestConfig, and the configs whose send is scheduled */
    public final LinkedHashMap<RequestConfig, LinkedList<Object[]>> pendingEvents = new LinkedHashMap<>();
    /**
     * Configs whose send is already posted. Repeated scheduleSend calls collapse into one send
     * until that send runs.
     */
    private final HashSet<RequestConfig> scheduled = new HashSet<>();
    /**
     * Sends and dispatch tasks run on the main looper, so request bodies are built on the UI
     * thread and only RequestTask runs on the executor.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** scroll op of an edit: the type of list that it scrolls (5 vertical, 6 horizontal), and the edit */
    private int listType;
    private EditorHolder edit;

    /** selector 17 or 16 names the queue's role; both roles share this class */
    public EventQueue(int selector) {
    }

    /** A scroll op (deferredOps "scrollToItem") for the list of this type that holds the edit's node. */
    public EventQueue(int listType, EditorHolder edit) {
        this.listType = listType;
        this.edit = edit;
    }

    /** Gesture tags, which refuse a second pointer unless the request allows multi-touch. */
    public static boolean isGesture(String tag) {
        // contentEquals is exact and case-sensitive, so "C" is not a gesture, and a null tag
        // throws NullPointerException.
        return tag.contentEquals("c") || tag.contentEquals("lc") || tag.contentEquals("sl")
                || tag.contentEquals("sr") || tag.contentEquals("st") || tag.contentEquals("sb");
    }

    /** Records the event for its RequestConfig and lets DispatchTask 0 schedule the send. */
    public final void dispatchEvent(EventRequest r, String status) {
        if (!r.enabled) return;
        // A request without a config gets its own new RequestConfig, stored on the request so its
        // later events batch together.
        if (r.listener == null) r.listener = new RequestConfig();
        try {
            JsonObject event = new JsonObject();
            // JsonObject.put takes the value first and the key second.
            event.put(r.eventKey.nodeName, "eventKey");
            event.put(r.eventName, "eventName");
            event.put(r.eventTag, "eventTag");
            if (status != null) event.put(status, "status");
            if (r.state != null) event.put(r.state.value, "state");
            // The event goes into AppState.taskQueue, not necessarily this instance. The private
            // add is reachable because both objects are EventQueues.
            AppState.taskQueue.add(r, event);
        } catch (Exception e) {
            // If building the event fails, nothing is recorded and no DispatchTask is posted.
            AppState.logger.logException(2, e);
            return;
        }
        // Posted even when called on the main thread, so the dispatch runs after the current UI
        // work.
        mainHandler.post(new DispatchTask(this, r, 0));
    }

    private synchronized void add(EventRequest r, JsonObject event) {
        LinkedList<Object[]> events = pendingEvents.get(r.listener);
        if (events == null) {
            events = new LinkedList<>();
            pendingEvents.put(r.listener, events);
        }
        events.add(new Object[]{r, event});
    }

    /** idle timer "i": (re)start */
    public final void startIdleTimer(EventRequest r) {
        start(idleTimers, r, 1);
    }

    /** idle timer "i": stop */
    public final void stopIdleTimer(EventRequest r) {
        stop(idleTimers, r);
    }

    /** timer "t": (re)start */
    public final void startTimer(EventRequest r) {
        start(timers, r, 2);
    }

    /** timer "t": stop */
    public final void stopTimer(EventRequest r) {
        stop(timers, r);
    }

    private void start(ConcurrentHashMap<EventRequest, Handler> timers, EventRequest r, int kind) {
        // One Handler per request is reused, and clearing it drops any firing still pending. So a
        // restart pushes the deadline back by the full intervalMs: with 5000 ms, a restart at 3 s
        // fires at 8 s.
        Handler handler = timers.get(r);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            timers.put(r, handler);
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new DispatchTask(this, r, kind), r.intervalMs);
    }

    private static void stop(ConcurrentHashMap<EventRequest, Handler> timers, EventRequest r) {
        Handler handler = timers.remove(r);
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /** socket feed "f": drop the request's client and disconnect it off the UI thread */
    public static void closeSocket(EventRequest r) {
        // socketClients.value is read as a raw ConcurrentHashMap keyed by request. A request with
        // no client does nothing.
        SocketClient client = (SocketClient) ((ConcurrentHashMap) AppState.socketClients.value).remove(r);
        if (client != null) AppState.executors.execute(client::disconnect);
    }

    /** Sends the events recorded for the config after delayMs; calls that find a send scheduled wait for it. */
    public final void scheduleSend(RequestConfig config, long delayMs) {
        // The check and the add happen together under this lock, so two concurrent calls cannot
        // both post a send. The post itself happens outside the lock.
        synchronized (this) {
            if (scheduled.contains(config)) return;
            scheduled.add(config);
        }
        // Only the first call's delay counts: scheduleSend(c, 500) followed by scheduleSend(c, 0)
        // sends once, at 500 ms.
        mainHandler.postDelayed(() -> send(config), delayMs);
    }

    private void send(RequestConfig config) {
        LinkedList<Object[]> events;
        // Clearing the schedule and taking the events happen together. An event added afterwards
        // starts a new list for a later send instead of joining one already taken.
        synchronized (this) {
            scheduled.remove(config);
            events = pendingEvents.remove(config);
        }
        // No request goes out for an empty batch.
        if (events == null || events.isEmpty()) return;
        try {
            JsonObject body = new JsonObject();
            // label, headers and debug appear in the body only when set, and the headers are
            // copied into a new JsonList.
            if (config.label != null) body.put(config.label, "label");
            if (config.headers != null) {
                JsonList headers = new JsonList();
                headers.items.addAll(config.headers);
                body.put(headers, "headers");
            }
            if (config.debug) body.put(Boolean.TRUE, "debug");
            JsonList list = new JsonList();
            for (Object[] pair : events) {
                EventRequest r = (EventRequest) pair[0];
                JsonObject event = (JsonObject) pair[1];
                // values are read now, when the request leaves (the vc event is queued before the value is set)
                JsonObject values = new JsonObject();
                // The event key's own value always goes in, under its node name. Pending ids whose
                // node is no longer found are skipped.
                values.put(value(r.eventKey), r.eventKey.nodeName);
                for (Object id : r.pending) {
                    WidgetNode node = AppState.viewTree.findNode((String) id, 0, false);
                    if (node != null) values.put(value(node), (String) id);
                }
                // The values land in the same JSON object that dispatchEvent built, which is
                // changed in place.
                event.put(values, "pending");
                list.items.add(event);
            }
            body.put(list, "events");
            // the answer (or its failure) ends the loading overlay that a launch or a wait shows
            Runnable done = AppState.loadingView::postReset;
            AppState.executors.execute(new RequestTask(AppState.serverConnection, body, config.timeoutMs, false, false, done, done));
        } catch (Exception e) {
            AppState.logger.logException(2, e);
        }
    }

    private static String value(WidgetNode node) {
        // The node's view must implement ViewSettings. A null label becomes "", so every key gets
        // a string.
        String value = ((ViewSettings) node.view).getLabel();
        return value == null ? "" : value;
    }

    /** Shut down on reset: timers stop and nothing more is sent. */
    public final void shutDown() {
        for (ConcurrentHashMap<EventRequest, Handler> timers : List.of(timers, idleTimers)) {
            for (Handler handler : timers.values()) handler.removeCallbacksAndMessages(null);
            timers.clear();
        }
        // Drops posted DispatchTasks and pending sends. A RequestTask already handed to the
        // executor is not affected.
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
            pendingEvents.clear();
            scheduled.clear();
        }
    }

    /**
     * A deferred op of a view-tree edit: the list of listType that holds the edited node scrolls
     * once, after the answer is applied, so that the node's item comes first.
     */
    public final void scrollToItem() {
        WidgetNode item = edit.node;
        // The search starts at the parent, so a node with no parent, or with no ancestor of
        // listType, makes this a no-op. The walk then climbs to the list's direct child that holds
        // the node.
        WidgetNode list = item.parent == null ? null : item.parent.findAncestorOfType(listType);
        if (list == null) return;
        while (item.parent != list) item = item.parent;
        // rows queued by this answer are placed now, so the item's row has its index
        ((ViewSettings) list.view).reset();
        // listType 5 takes the vertical path, and any other value is treated as the horizontal
        // list.
        if (listType == 5) {
            VEFrameListView listView = (VEFrameListView) list.view;
            // The index is that of the row wrapping the item's view. indexOfChild gives -1 if that
            // row is not in the container.
            listView.pendingEvent = listView.container.indexOfChild((View) item.view.getParent());
        } else {
            VEFrameHorizontalListView listView = (VEFrameHorizontalListView) list.view;
            listView.pendingEvent = listView.container.indexOfChild((View) item.view.getParent());
        }
        // the list is reset again with the answer's changed nodes, which posts the scroll
        edit.request.dirtyNodes.add(list);
    }
}
