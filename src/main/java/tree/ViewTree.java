package tree;

import android.view.View;

import app.core.AppState;
import app.core.EventQueue;
import app.core.EventRequest;
import app.core.ViewSettings;
import app.core.WidgetNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The nodes of the screen by id, under the root node "_ROOT" that fills the container.
 */
public final class ViewTree {
    public HashMap<String, WidgetNode> elements;
    public AtomicInteger idCounter;
    public Object root;
    public View container;
    public Object focused;

    public ViewTree(int capacity) {
        this.elements = new HashMap<>(capacity);
    }

    /**
     * The node with this id (type 0 takes any type); a missing one is made when create is set.
     */
    public final WidgetNode findNode(String id, int type, boolean create) {
        WidgetNode node = this.elements.get(id);
        if (node != null || !create) return node;
        node = new WidgetNode(id, type);
        this.elements.put(id, node);
        return node;
    }

    /** Moves child under parent at index (negative: last), also within the same parent. */
    public static void attachChild(WidgetNode parent, WidgetNode child, int index) {
        if (child.parent != null) detachNode(child);
        parent.children.add(child);
        child.parent = parent;
        ((ViewSettings) parent.view).addChildView(child.view, index);
    }

    public static void detachNode(WidgetNode node) {
        if (node.parent == null) return;
        ((ViewSettings) node.parent.view).removeChildView(node.view);
        node.parent.children.remove(node);
        node.parent = null;
    }

    /** Detaches the node and forgets it and its descendants, stopping their timers and sockets. */
    public static void removeNode(WidgetNode node) {
        detachNode(node);
        HashSet<WidgetNode> nodes = node.collectDescendants();
        nodes.add(node);
        for (WidgetNode n : nodes) {
            AppState.viewTree.elements.remove(n.nodeName);
            AppState.pendingIds.nodes.remove(n);
            for (EventRequest r : n.listeners) {
                if (r.eventTag.contentEquals("t")) AppState.jobQueue.stopTimer(r);
                if (r.eventTag.contentEquals("i")) AppState.jobQueue.stopIdleTimer(r);
                if (r.eventTag.contentEquals("f")) EventQueue.closeSocket(r);
            }
        }
        AppState.nfcReader.setActive(!AppState.pendingIds.nodes.isEmpty());
    }
}
