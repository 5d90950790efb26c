/*
 * Value holder used in two roles: as a node's live shadow, and as parsed edit props that flush()
 * scales and copies into that live shadow.
 */
package app.core;

import java.util.HashSet;

/**
 * Shadow of a widget: a dx, b dy, c blur radius, d ARGB colour (pixels). As the props of an edit
 * (props = the NodeProps) it holds design units until flush() gives them to the node.
 */
public final class WidgetShadow {
    public int a;
    public int b;
    public int c;
    public int d;
    public Object props;

    public WidgetShadow(int a, int b, int c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public final void flush() {
        NodeProps props = (NodeProps) this.props;
        WidgetNode node = props.owner.node;
        WidgetShadow s = node.shadow;
        // The offsets scale with screen width and height and the blur with scaleToMin; the colour
        // is copied unscaled.
        int dx = AppState.screenSize.scaleToWidth(this.a), dy = AppState.screenSize.scaleToHeight(this.b), blur = AppState.screenSize.scaleToMin(this.c);
        // Identical values return early, so the node is marked dirty only when its shadow really
        // changes.
        if (s.a == dx && s.b == dy && s.c == blur && s.d == this.d) return;
        s.a = dx;
        s.b = dy;
        s.c = blur;
        s.d = this.d;
        ((HashSet) props.owner.request.dirtyNodes).add(node);
    }
}
