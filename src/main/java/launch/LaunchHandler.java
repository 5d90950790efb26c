package launch;

import app.core.WidgetNode;
import tree.ViewTree;

import java.util.ArrayList;

/**
 * On a successful connect the login screen leaves the root, which the server's screens fill.
 */
public final class LaunchHandler {
    public static void onLaunch(WidgetNode root) {
        for (WidgetNode child : new ArrayList<>(root.children)) {
            ViewTree.removeNode(child);
        }
    }
}
