/*
 * Turns queued server answers into UI edits. queueResponse() stores a DeferredTask per sequence
 * number. processResponse() removes it and parses the request text into EditorHolders on the
 * calling thread. It then posts one main-thread job that applies the edits in order, repaints
 * every node they marked dirty, drains AppState.deferredCommands and finally runs the success
 * callback. A parse failure, or a RuntimeException while applying, runs the error callback instead
 * and skips the rest.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.color.FocusTaskData;

import event.EventState;
import request.Request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A holder of two objects (g, h), or of a handler's request settings (b timeoutMs, c label,
 * d headers, e enabled, f debug, g the ActionItem); selector 22 is the response processor, which
 * turns an answer (a JSON array of edits) into EditorHolders and applies them on the UI thread.
 */
public final class ObjectHolder {
    public final int selector;
    /**
     * -100 means no timeout was given, the same marker NodeProps uses.
     */
    public int b = -100;
    public Object c, d, e, f, g, h;
    /** processor: the answers waiting for processResponse, by sequence */
    public final ConcurrentHashMap<Integer, DeferredTask> pending = new ConcurrentHashMap<>();

    public ObjectHolder(int selector) {
        this.selector = selector;
    }

    public final void queueResponse(int seq, Request request, Runnable ok, Runnable fail) {
        this.pending.put(seq, new DeferredTask(request, true, ok, fail));
    }

    /** Parses the answer of this sequence here, then applies it on the UI thread. */
    public final void processResponse(int seq) {
        // Removing the task means each sequence is processed once: a second call with the same seq
        // finds nothing and returns.
        final DeferredTask task = this.pending.remove(seq);
        if (task == null) return;
        final ArrayList<EditorHolder> holders;
        try {
            // Parsing finishes before any UI work, so a malformed answer leaves the screen
            // untouched.
            holders = parse(task.request);
        } catch (JSONException e) {
            AppState.logger.logException(2, e);
            // Posted so the error callback also runs on the main thread; inside the lambda below
            // it is run directly because that code already runs there.
            if (task.onError != null) AppState.executors.postToMain(task.onError);
            return;
        }
        AppState.executors.postToMain(() -> {
            try {
                // Edits apply in answer order. If one throws, the earlier ones stay applied, while
                // the later ones, the repaint and the deferred commands are skipped.
                for (EditorHolder holder : holders) EditorHolder.apply(holder);
            } catch (RuntimeException e) {
                AppState.logger.logException(2, e);
                if (task.onError != null) task.onError.run();
                return;
            }
            // dirtyNodes is filled while edits apply, for example by WidgetShadow.flush, and is a
            // set, so each changed node is repainted once however many of its props changed.
            for (Object o : task.request.dirtyNodes) {
                if (o == null) continue;
                WidgetNode node = (WidgetNode) o;
                // A fresh drawable carries the node's current colour and corner radii; the view
                // then applies its pending settings, lays out again and invalidates its subtree.
                GradientDrawable background = new GradientDrawable();
                background.setColor(node.backgroundColor);
                background.setCornerRadii(node.cornerRadii);
                node.view.setBackground(background);
                ((ViewSettings) node.view).reset();
                node.view.requestLayout();
                node.invalidateTree(false);
            }
            LinkedList<Runnable> commands = AppState.deferredCommands.commands;
            while (!commands.isEmpty()) commands.removeFirst().run();
            // Success runs last, once the screen reflects the whole answer.
            if (task.onSuccess != null) task.onSuccess.run();
        });
    }

    /** The edits of an answer, in order; an empty answer has none. */
    private static ArrayList<EditorHolder> parse(Request request) throws JSONException {
        ArrayList<EditorHolder> holders = new ArrayList<>();
        // Null, empty or blank text gives an empty list, so the success path still runs with no
        // edits.
        if (request.text == null || request.text.trim().isEmpty()) return holders;
        // Text that is not a JSON array throws JSONException here, which sends processResponse
        // down the error path.
        JSONArray edits = new JSONArray(request.text);
        for (int i = 0; i < edits.length(); i++) {
            JSONObject edit = edits.getJSONObject(i);
            EditorHolder holder = new EditorHolder(request);
            holder.viewId = string(edit, "viewId");
            holder.type = string(edit, "type");
            holder.parentId = string(edit, "parentId");
            holder.label = string(edit, "label");
            JSONObject props = edit.optJSONObject("props");
            if (props != null) holder.props = props(holder, props);
            JSONObject handlers = edit.optJSONObject("actionQueue");
            if (handlers != null) {
                // The handler queue is an ObjectHolder whose g is the list of MessageQueue groups,
                // one per tag key, and whose h is the owning holder.
                ObjectHolder queue = new ObjectHolder(0);
                LinkedList<MessageQueue> groups = new LinkedList<>();
                queue.g = groups;
                queue.h = holder;
                for (Iterator<String> tags = handlers.keys(); tags.hasNext(); ) {
                    String tag = tags.next();
                    MessageQueue group = new MessageQueue(queue, tag);
                    JSONArray items = handlers.getJSONArray(tag);
                    for (int j = 0; j < items.length(); j++) group.items.add(item(group, items.getJSONObject(j)));
                    groups.add(group);
                }
                holder.actionQueue = queue;
            }
            JSONObject ops = edit.optJSONObject("deferredOps");
            if (ops != null) {
                DeferredOps deferred = new DeferredOps(holder);
                // optBoolean gives false for absent keys, so operations left out of the answer
                // stay off.
                deferred.a = ops.optBoolean("detachNode");
                deferred.b = ops.optBoolean("removeNode");
                deferred.c = ops.optBoolean("bringToFront");
                deferred.d = ops.optBoolean("requestFocus");
                // scrollToItem creates two EventQueues, kinds 5 and 6, both bound to this holder.
                if (ops.optBoolean("scrollToItem")) {
                    deferred.e = new EventQueue(5, holder);
                    deferred.f = new EventQueue(6, holder);
                }
                JSONObject fire = ops.optJSONObject("event");
                if (fire != null) {
                    FocusTaskData event = new FocusTaskData(deferred);
                    event.eventName = string(fire, "eventName");
                    // The delay defaults to 0 when absent.
                    event.delay = fire.optInt("delay", 0);
                    deferred.g = event;
                }
                holder.deferredOps = deferred;
            }
            holders.add(holder);
        }
        return holders;
    }

    private static NodeProps props(EditorHolder holder, JSONObject o) throws JSONException {
        NodeProps p = new NodeProps(holder);
        // Absent numbers become -100, the NodeProps "unchanged" marker.
        p.x = o.optInt("x", -100);
        p.y = o.optInt("y", -100);
        p.left = o.optInt("left", -100);
        p.top = o.optInt("top", -100);
        p.width = o.optInt("width", -100);
        p.height = o.optInt("height", -100);
        p.code = o.optInt("code", -100);
        p.status = o.optInt("status", -100);
        p.level = o.optInt("level", -100);
        p.label = string(o, "label");
        p.title = string(o, "title");
        p.subtitle = string(o, "subtitle");
        p.text = string(o, "text");
        p.name = string(o, "name");
        p.number = string(o, "number");
        p.value = string(o, "value");
        p.extra = string(o, "extra");
        p.tagA = string(o, "tagA");
        p.tagB = string(o, "tagB");
        p.tagC = string(o, "tagC");
        p.tagD = string(o, "tagD");
        p.flagA = bool(o, "flagA");
        p.flagB = bool(o, "flagB");
        p.flagC = bool(o, "flagC");
        JSONObject shadow = o.optJSONObject("image");
        if (shadow != null) {
            // A null result from Util.parseColor becomes colour 0; missing a, b or c become 0
            // through optInt.
            Integer color = Util.parseColor(string(shadow, "d"));
            p.image = new WidgetShadow(shadow.optInt("a"), shadow.optInt("b"), shadow.optInt("c"), color == null ? 0 : color);
            // The link back lets WidgetShadow.flush reach the owner's node and request.
            p.image.props = p;
        }
        return p;
    }

    private static ActionItem item(MessageQueue group, JSONObject o) throws JSONException {
        ActionItem item = new ActionItem(group);
        item.title = string(o, "title");
        item.flagA = bool(o, "flagA");
        item.flagB = bool(o, "flagB");
        item.flagC = bool(o, "flagC");
        item.flagD = bool(o, "flagD");
        // An EventState is created only when the pageRef key exists.
        if (o.has("pageRef")) item.pageRef = new EventState(o.getString("pageRef"));
        item.status = o.optInt("status", -100);
        JSONArray ids = o.optJSONArray("items");
        if (ids != null) {
            // Ids are collected into a set, so repeated ids in the array collapse to one.
            item.items = new HashSet();
            for (int i = 0; i < ids.length(); i++) item.items.add(ids.getString(i));
        }
        JSONObject s = o.optJSONObject("settings");
        if (s != null) {
            ObjectHolder settings = new ObjectHolder(0);
            settings.b = s.optInt("timeoutMs", -100);
            settings.c = string(s, "label");
            JSONArray headers = s.optJSONArray("headers");
            if (headers != null) {
                // LinkedHashSet keeps the headers in answer order and drops repeated entries.
                LinkedHashSet<String> set = new LinkedHashSet<>();
                for (int i = 0; i < headers.length(); i++) set.add(headers.getString(i));
                settings.d = set;
            }
            settings.e = bool(s, "enabled");
            settings.f = bool(s, "debug");
            // g points back to the item, so the settings can reach their owner.
            settings.g = item;
            item.settings = settings;
        }
        JSONObject c = o.optJSONObject("config");
        if (c != null) {
            ConnectionConfig config = new ConnectionConfig();
            config.owner = item;
            config.title = string(c, "title");
            config.host = string(c, "host");
            // Port, timeout and delay become -100 when absent.
            config.port = c.optInt("port", -100);
            config.path = string(c, "path");
            config.dataType = string(c, "dataType");
            config.timeoutMs = c.optInt("timeoutMs", -100);
            config.delayMs = c.optInt("delayMs", -100);
            item.config = config;
        }
        return item;
    }

    private static String string(JSONObject o, String key) throws JSONException {
        // has and isNull together map both an absent key and a JSON null to null; any other value
        // is read with getString.
        return o.has(key) && !o.isNull(key) ? o.getString(key) : null;
    }

    private static Boolean bool(JSONObject o, String key) throws JSONException {
        // getBoolean throws JSONException for a value it cannot read as a boolean, which aborts
        // the parse of the whole answer.
        return o.has(key) && !o.isNull(key) ? o.getBoolean(key) : null;
    }
}
