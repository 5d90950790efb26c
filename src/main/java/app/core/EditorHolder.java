/*
 * Applies one queued edit to the widget tree. The caller fills the public input fields (viewId,
 * type, parentId, label, props, actionQueue, deferredOps) and then calls the static apply. apply
 * finds the node and re-parents it, then pushes property changes into a node and its view,
 * creates, patches or removes event requests, and runs deferred tree operations. Redraws are not
 * done directly: changed nodes are added to the dirtyNodes set of the props owner's request, or of
 * this holder's request for enclosing containers. Scaled values are written back into props, so
 * applying the same props a second time would scale them again.
 */
package app.core;

import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import app.color.FocusTaskData;
import format.TextFormatter;
import request.Request;
import app.core.TaskRunnable;
import tree.ViewTree;
import types.NodeType;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public final class EditorHolder {

    /**
     * Request whose dirtyNodes set receives the enclosing type 5 or 6 container at the end of
     * apply. Property changes are recorded in the props owner's request instead.
     */
    public final Request request;
    public boolean dirty = false;

    /**
     * Id looked up in the view tree. apply turns null into the empty string before the lookup and
     * before the "_ROOT" comparison, so contentEquals never runs on null.
     */
    public String viewId = null;
    /**
     * Name matched against the NodeType names to get the type code passed to findNode. Null or an
     * unknown name leaves the code at 0.
     */
    public String type = null;
    /**
     * Id of the node to attach under. When null or empty, the node goes under the root, but only
     * if its attached flag is set.
     */
    public String parentId = null;
    /**
     * When non-null, copied into the found node's valueMirrorIds.
     */
    public String label = null;

    /**
     * Property edits. Their owner holder supplies both the node that is changed and the request
     * that collects dirty nodes. Numeric fields use -100 to mean not set.
     */
    public NodeProps props = null;
    /**
     * Its g field holds a list of message queues. Their action items describe event requests to
     * create, change or remove.
     */
    public ObjectHolder actionQueue = null;
    /**
     * Fields a to d are flags for detach, remove, bring to front and a queued command. e and f are
     * event queues to scroll, g carries focus data, and h is the holder whose node the first three
     * act on.
     */
    public DeferredOps deferredOps = null;
    /**
     * Set by apply. node is the found node. parentNode is its parent as it was before any
     * re-parenting, so the old container can still be marked dirty once the node has moved.
     */
    public WidgetNode node = null;
    public WidgetNode parentNode = null;

    public EditorHolder(Request request) {
        this.request = request;
    }

    /**
     * Does nothing beyond the type lookup when findNode returns null. Otherwise the steps run in a
     * fixed order: re-parent, detach orphans, label and props, action items, deferred ops, and
     * finally mark the containers dirty.
     */
    public static void apply(EditorHolder editorHolder) {
        if (editorHolder.viewId == null) {
            editorHolder.viewId = "";
        }

        int typeCode = 0;
        if (editorHolder.type != null) {
            // Linear scan over all type codes. The first name that matches wins, and it stays 0
            // when none matches.
            for (int i : NodeType.values()) {
                if (editorHolder.type.contentEquals(NodeType.getName(i))) {
                    typeCode = i;
                    break;
                }
            }
        }

        // The lookup uses the resolved type code, so an unknown type name searches with code 0.
        editorHolder.node = AppState.viewTree.findNode(editorHolder.viewId, typeCode, true);
        if (editorHolder.node != null) {
            // Captured before attachChild can change node.parent. If the node had no parent,
            // parentNode stays null and the old-container step at the end is skipped.
            if (editorHolder.node.parent != null) {
                editorHolder.parentNode = editorHolder.node.parent;
            }
            if (editorHolder.parentId != null && !editorHolder.parentId.isEmpty()) {
                // attach to a specific parent
                var node = AppState.viewTree.findNode(editorHolder.parentId, 0, false);
                if (node != null) {
                    // Attaching is skipped when the node already sits under this parent, so a
                    // repeated edit does not re-insert it.
                    if (editorHolder.node.parent != node) {
                        ViewTree.attachChild(node, editorHolder.node, -1);
                    }
                } else {
                    // A missing parent is only logged. The node keeps its current parent, and if
                    // it has none it is detached just below.
                    Util.log("cannot find parent id: ", editorHolder.parentId);
                }
            } else {
                // Without a parentId, only nodes whose attached flag is set are moved under the
                // root. Other nodes stay where they are.
                if (editorHolder.node.attached) {
                    // attach to the root by default
                    ViewTree.attachChild((WidgetNode) AppState.viewTree.root, editorHolder.node, -1);
                }
            }
            // A node left without a parent, other than "_ROOT", is detached, and the else branch
            // is skipped. Its label, props, actions, deferred ops and dirty marking are then never
            // applied.
            if (editorHolder.node.parent == null && !editorHolder.viewId.contentEquals("_ROOT")) {
                ViewTree.detachNode(editorHolder.node);
            } else {
                if (editorHolder.label != null) {
                    editorHolder.node.valueMirrorIds = editorHolder.label;
                }
                if (editorHolder.props != null) {
                    // All property edits below target the props owner's node, which need not be
                    // the node found above. The attached flag tested here is that owner node's
                    // flag.
                    WidgetNode currentNode = editorHolder.props.owner.node;
                    // unspecified (-100) values fall back to defaults before scaling
                    int x;
                    int y;
                    int left;
                    int top;
                    // The attached flag is cleared here, so the zero defaults apply only on the
                    // first pass. Later passes fall back to the node's current dip size and
                    // position. Example: a first call with x=-100 gives local x 0 and props.x =
                    // scaleToWidth(0); a later one uses dipWidth.
                    if (currentNode.attached) {
                        currentNode.attached = false;

                        // Only the local x, y, left and top keep the defaulted, unscaled value.
                        // The props fields are overwritten with the scaled result.
                        x = editorHolder.props.x;
                        if (x == -100) {
                            x = 0;
                        }
                        editorHolder.props.x = AppState.screenSize.scaleToWidth(x);

                        y = editorHolder.props.y;
                        if (y == -100) {
                            y = 0;
                        }
                        editorHolder.props.y = AppState.screenSize.scaleToHeight(y);

                        left = editorHolder.props.left;
                        if (left == -100) {
                            left = 0;
                        }
                        editorHolder.props.left = AppState.screenSize.scaleToHeight(left);

                        top = editorHolder.props.top;
                        if (top == -100) {
                            top = 0;
                        }
                        editorHolder.props.top = AppState.screenSize.scaleToWidth(top);

                    } else {
                        // The size fallbacks read dipWidth and dipHeight and the position
                        // fallbacks read dipX and dipY. So an unset value keeps the node's current
                        // dip size or position.
                        x = editorHolder.props.x;
                        if (x == -100) {
                            x = currentNode.dipWidth;
                        }
                        editorHolder.props.x = AppState.screenSize.scaleToWidth(x);

                        y = editorHolder.props.y;
                        if (y == -100) {
                            y = editorHolder.props.owner.node.dipHeight;
                        }
                        editorHolder.props.y = AppState.screenSize.scaleToHeight(y);

                        left = editorHolder.props.left;
                        if (left == -100) {
                            left = editorHolder.props.owner.node.dipX;
                        }
                        editorHolder.props.left = AppState.screenSize.scaleToHeight(left);

                        top = editorHolder.props.top;
                        if (top == -100) {
                            top = editorHolder.props.owner.node.dipY;
                        }
                        editorHolder.props.top = AppState.screenSize.scaleToWidth(top);
                    }

                    // Margins start at 0. The branches below replace them with parsed values, the
                    // node's current margins, or the fixed value for type 4.
                    int defMarginLeft = 0;
                    int defMarginTop = 0;
                    int defMarginRight = 0;
                    int defMarginBottom = 0;

                    // Spaces are stripped before splitting. For example, "8, 4" becomes "8,4":
                    // left 8, top 4, and right and bottom taken from the node's current margins. A
                    // string with five or more parts leaves all four at 0.
                    if (editorHolder.props.label != null) {
                        // layout margins
                        // margin is in order of left, top, right, bottom
                        editorHolder.props.label = editorHolder.props.label.replace(" ", "");
                        if (!editorHolder.props.label.isEmpty()) {
                            var parts = editorHolder.props.label.split(",");
                            if (parts.length == 1) {
                                // One value sets all four sides. A part that is not an integer
                                // makes parseInt throw NumberFormatException, which ends apply
                                // with every later step skipped.
                                int margin = Integer.parseInt(parts[0]);
                                defMarginLeft = margin;
                                defMarginTop = margin;
                                defMarginRight = margin;
                                defMarginBottom = margin;
                            } else if (parts.length > 1 && parts.length <= 4) {
                                // left & top
                                defMarginLeft = Integer.parseInt(parts[0]);
                                // Always true in this branch because it needs at least two parts,
                                // so the fallback to marginTop is never taken.
                                if (parts.length >= 2) {
                                    defMarginTop = Integer.parseInt(parts[1]);
                                } else {
                                    defMarginTop = editorHolder.props.owner.node.marginTop;
                                }
                                // right
                                if (parts.length >= 3) {
                                    defMarginRight = Integer.parseInt(parts[2]);
                                } else {
                                    defMarginRight = editorHolder.props.owner.node.marginRight;
                                }
                                // bottom
                                if (parts.length >= 4) {
                                    defMarginBottom = Integer.parseInt(parts[3]);
                                } else {
                                    defMarginBottom = editorHolder.props.owner.node.marginBottom;
                                }
                            }
                        } else if (editorHolder.props.owner.node.typeCode == 4) {
                            // An empty margin string gives 4 on every side for type 4 nodes and
                            // leaves 0 on every side for all other types.
                            defMarginLeft = 4;
                            defMarginTop = 4;
                            defMarginRight = 4;
                            defMarginBottom = 4;
                        }
                    } else {
                        // Without a margin string, the node's current margins are passed on
                        // unchanged.
                        defMarginLeft = editorHolder.props.owner.node.marginLeft;
                        defMarginTop = editorHolder.props.owner.node.marginTop;
                        defMarginRight = editorHolder.props.owner.node.marginRight;
                        defMarginBottom = editorHolder.props.owner.node.marginBottom;
                    }
                    Request ownerRequest = editorHolder.props.owner.request;
                    // Layout receives the local, unscaled x, y, left and top with their defaults
                    // applied, while props now holds the scaled values. Every node returned by
                    // layoutChildren is added to the owner's dirty set.
                    var layouts = editorHolder.props.owner.node.layoutChildren(
                            left, top, x, y,
                            defMarginLeft, defMarginTop, defMarginRight, defMarginBottom);
                    ((HashSet) ownerRequest.dirtyNodes).addAll(layouts);

                    if (editorHolder.props.width != -100) {
                        // The width is scaled first and then raised to at least the scaled x. For
                        // example, a scaled width of 50 with a scaled x of 80 sets a content width
                        // of 80. The node is marked dirty only when the view reports a change.
                        editorHolder.props.width = AppState.screenSize.scaleToWidth(
                                editorHolder.props.width);
                        boolean updated = ((ViewSettings) editorHolder.props.owner.node.view).
                                setContentWidth(Math.max(editorHolder.props.width,
                                        editorHolder.props.x));
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }

                    if (editorHolder.props.height != -100) {
                        // Mirrors the width step with scaleToHeight and the scaled y as the lower
                        // bound.
                        editorHolder.props.height = AppState.screenSize.scaleToHeight(
                                editorHolder.props.height);
                        boolean updated = ((ViewSettings) editorHolder.props.owner.node.view).
                                setContentHeight(Math.max(editorHolder.props.height,
                                        editorHolder.props.y));
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }

                    if (editorHolder.props.title != null) {
                        // The title is run through TextFormatter before it becomes the node value.
                        // setValue reports whether anything changed.
                        var replacement = TextFormatter.format(editorHolder.props.title);
                        var updated = editorHolder.props.owner.node.setValue(replacement, false);
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }
                    if (editorHolder.props.flagB != null) {
                        // true maps to VISIBLE and false to GONE, and nothing happens when the
                        // view already has that visibility. Showing a node marks nothing dirty
                        // here.
                        int v = editorHolder.props.flagB ? View.VISIBLE : View.GONE;
                        if (editorHolder.props.owner.node.view.getVisibility() != v) {
                            editorHolder.props.owner.node.view.setVisibility(v);
                            if (!editorHolder.props.flagB) {
                                // mark the parent dirty only when hiding
                                ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.
                                        node.parent);
                            }
                        }
                    }
                    if (editorHolder.props.flagC != null) {
                        WidgetNode target = editorHolder.props.owner.node;
                        boolean enabledValue = editorHolder.props.flagC;
                        boolean updated;
                        // Both the node's enabled field and the view are changed only on a real
                        // change, and only then is the node marked dirty.
                        if (target.enabled == enabledValue) {
                            updated = false;
                        } else {
                            target.enabled = enabledValue;
                            target.view.setEnabled(enabledValue);
                            updated = true;
                        }
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }

                    if (editorHolder.props.subtitle != null) {
                        // A color string that parseColor returns null for leaves the background
                        // untouched.
                        Integer colorValue = Util.parseColor(editorHolder.props.subtitle);
                        if (colorValue != null) {
                            // The change test runs before the assignment. The value is always
                            // written, but the node is marked dirty only when it differed.
                            boolean updated = editorHolder.props.owner.node.backgroundColor !=
                                    colorValue;
                            editorHolder.props.owner.node.backgroundColor = colorValue;
                            if (updated) {
                                ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                            }
                        }
                    }

                    if (editorHolder.props.flagA != null) {
                        // Same pattern as the background: compare, always assign, and mark dirty
                        // only on a change.
                        boolean updated = editorHolder.props.owner.node.selected !=
                                editorHolder.props.flagA;
                        editorHolder.props.owner.node.selected = editorHolder.props.flagA;
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }

                    // Corner radii are eight floats, one x/y pair per corner. A single value fills
                    // all eight through scaleToMin. Two to four values fill pairs in order through
                    // scaleToWidth and scaleToHeight and leave the rest 0; e.g. "4,8" sets pairs one and two
                    // and zeroes pairs three and four. An empty string or five or more parts gives
                    // all zeros.
                    if (editorHolder.props.text != null) {
                        editorHolder.props.text = editorHolder.props.text.replace(" ", "");
                        // A fresh zeroed array is built each time. Unset pairs therefore become 0
                        // rather than keeping their old radii.
                        float[] radius = new float[8];
                        if (!editorHolder.props.text.isEmpty()) {
                            var parts = editorHolder.props.text.split(",");
                            if (parts.length == 1) {
                                var value = Integer.parseInt(parts[0]);
                                radius[0] = AppState.screenSize.scaleToMin(value);
                                radius[1] = radius[0];
                                radius[2] = radius[0];
                                radius[3] = radius[0];
                                radius[4] = radius[0];
                                radius[5] = radius[0];
                                radius[6] = radius[0];
                                radius[7] = radius[0];
                            } else if (parts.length > 1 && parts.length <= 4) {
                                // Each part fills one x/y pair. The same number is scaled by width
                                // for the x entry and by height for the y entry.
                                for (var i = 0; i < parts.length; i++) {
                                    radius[i * 2] = AppState.screenSize.scaleToWidth(
                                            Integer.parseInt(parts[i]));
                                    radius[i * 2 + 1] =
                                            AppState.screenSize.scaleToHeight(
                                                    Integer.parseInt(parts[i]));
                                }
                            }
                        }
                        // eval and update ui
                        boolean updated = false;
                        // The first differing entry is enough to mark the node dirty. The array is
                        // replaced either way.
                        for (var i = 0; i < 8; i++) {
                            if (editorHolder.props.owner.node.cornerRadii[i] != radius[i]) {
                                updated = true;
                                break;
                            }
                        }
                        editorHolder.props.owner.node.cornerRadii = radius;
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }

                    if (editorHolder.props.code != -100) { // stroke width
                        if (editorHolder.props.owner.node.typeCode == 4 &&
                                editorHolder.props.code == 0) {
                            // a zero stroke width becomes 1 on type 4 nodes
                            editorHolder.props.code = 1;
                        }
                        // Stroke width is scaled with scaleToMin. The value is always written, and
                        // the node is marked dirty only if it changed.
                        int value = AppState.screenSize.scaleToMin(editorHolder.props.code);
                        boolean updated = editorHolder.props.owner.node.strokeWidth != value;
                        editorHolder.props.owner.node.strokeWidth = value;
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }

                    if (editorHolder.props.name != null) { // stroke color
                        // A stroke color that parseColor returns null for leaves the stroke color
                        // unchanged.
                        Integer colorValue = Util.parseColor(editorHolder.props.name);
                        if (colorValue != null) {
                            boolean updated = editorHolder.props.owner.node.strokeColor !=
                                    colorValue;
                            editorHolder.props.owner.node.strokeColor = colorValue;
                            if (updated) {
                                ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                            }
                        }
                    }

                    if (editorHolder.props.number != null) {
                        // The string is read with parseColor, and a null result skips the update.
                        // Otherwise the number goes to setMaxLines2, which reports whether
                        // anything changed.
                        Integer numberValue = Util.parseColor(editorHolder.props.number);
                        if (numberValue != null) {
                            boolean updated = ((ViewSettings) editorHolder.props.owner.node.view).
                                    setMaxLines2(numberValue);
                            if (updated) {
                                ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                            }
                        }
                    }

                    if (editorHolder.props.value != null) {
                        // Words are split on commas and trimmed, and the matching Gravity
                        // constants are ORed together. For example, "top, left" gives TOP | LEFT.
                        // Unknown words are ignored, and an empty string still passes 0 to the
                        // view.
                        int alignment = 0;
                        if (!editorHolder.props.value.isEmpty()) {
                            var parts = editorHolder.props.value.split(",");
                            for (var part : parts) {
                                part = part.trim();
                                if (part.contentEquals("top")) alignment |= Gravity.TOP;
                                else if (part.contentEquals("bottom"))
                                    alignment |= Gravity.BOTTOM;
                                else if (part.contentEquals("left")) alignment |= Gravity.LEFT;
                                else if (part.contentEquals("right")) alignment |= Gravity.RIGHT;
                                else if (part.contentEquals("center")) alignment |= Gravity.CENTER;
                                else if (part.contentEquals("center_vertical"))
                                    alignment |= Gravity.CENTER_VERTICAL;
                                else if (part.contentEquals("center_horizontal"))
                                    alignment |= Gravity.CENTER_HORIZONTAL;
                            }
                        }
                        boolean updated = ((ViewSettings) editorHolder.props.owner.node.view).
                                setLineSpacing(alignment);
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }

                    if (editorHolder.props.extra != null) {
                        // An empty string passes 0. Unknown words are ignored, and repeated words
                        // have no further effect.
                        int typeFlag = 0;
                        if (!editorHolder.props.extra.isEmpty()) {
                            boolean bold = false;
                            boolean italic = false;
                            boolean autoSize = false;
                            boolean noWrap = false;
                            boolean forceSize = false;
                            var parts = editorHolder.props.extra.split(",");
                            for (var part : parts) {
                                part = part.trim();
                                if (part.contentEquals("bold")) bold = true;
                                else if (part.contentEquals("italic")) italic = true;
                                else if (part.contentEquals("auto_size")) autoSize = true;
                                else if (part.contentEquals("no_wrap")) noWrap = true;
                                else if (part.contentEquals("force_size")) forceSize = true;
                            }
                            // Bold and italic give a base of 0 to 3, and the other words add bits.
                            // For example, "bold,italic,no_wrap" gives 3 | 8 = 11, and
                            // "italic,force_size" gives 2 | 16 = 18.
                            typeFlag = (bold ? (italic ? 3 : 1) : (italic ? 2 : 0));
                            if (autoSize) typeFlag |= 4;
                            if (noWrap) typeFlag |= 8;
                            if (forceSize) typeFlag |= 0x10;
                        }
                        boolean updated = ((ViewSettings) editorHolder.props.owner.node.view).
                                setInputTypeFlags(typeFlag);
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }

                    if (editorHolder.props.status != -100) {
                        // Text size is scaled with scaleToMin, not with scaleToWidth or scaleToHeight.
                        int value = AppState.screenSize.scaleToMin(editorHolder.props.status);
                        var updated = ((ViewSettings) editorHolder.props.owner.node.view).
                                setTextSize2(value);
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }

                    if (editorHolder.props.level != -100) {
                        var node = editorHolder.props.owner.node;
                        // The node is moved to the given index among its siblings only when its
                        // parent has type 5 or 6. Otherwise level is ignored.
                        if (node.parent != null && (node.parent.typeCode == 5 ||
                                node.parent.typeCode == 6)) {
                            ViewTree.attachChild(node.parent, node, editorHolder.props.level);
                        }
                    }

                    if (editorHolder.props.tagA != null) {
                        // "password" sets the password transformation and "default" clears it. Any
                        // other value is ignored.
                        if (editorHolder.props.tagA.contentEquals("password")) {
                            boolean updated = ((ViewSettings) editorHolder.props.owner.node.view).
                                    setPasswordMethod(PasswordTransformationMethod.getInstance());
                            if (updated) {
                                ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                            }
                        } else {
                            if (editorHolder.props.tagA.contentEquals("default")) {
                                boolean updated = ((ViewSettings) editorHolder.props.owner.node.view).
                                        setPasswordMethod(null);
                                if (updated) {
                                    ((HashSet) ownerRequest.dirtyNodes).add(
                                            editorHolder.props.owner.node);
                                }
                            }
                        }
                    }
                    if (editorHolder.props.tagB != null) {
                        // The hint is compared with node.text. node.text is updated before
                        // setHint2 is called, so both stay equal afterwards.
                        if (!editorHolder.props.owner.node.text.contentEquals(editorHolder.props.tagB)) {
                            editorHolder.props.owner.node.text = editorHolder.props.tagB;
                            boolean updated = ((ViewSettings) editorHolder.props.owner.node.view).
                                    setHint2(editorHolder.props.owner.node.text);
                            if (updated) {
                                ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                            }
                        }
                    }
                    if (editorHolder.props.tagC != null) {
                        // An unknown scale name falls back to FIT_START, the same result as
                        // "scale_aspect_fit".
                        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_START;
                        if (editorHolder.props.tagC.contentEquals("scale_to_fit")) {
                            scaleType = ImageView.ScaleType.FIT_XY;
                        } else if (editorHolder.props.tagC.contentEquals("scale_aspect_fit")) {
                            scaleType = ImageView.ScaleType.FIT_START;
                        } else if (editorHolder.props.tagC.contentEquals("scale_aspect_fit_center")) {
                            scaleType = ImageView.ScaleType.FIT_CENTER;
                        } else if (editorHolder.props.tagC.contentEquals("scale_aspect_fill")) {
                            scaleType = ImageView.ScaleType.CENTER_CROP;
                        }
                        boolean updated = ((ViewSettings) editorHolder.props.owner.node.view).
                                setScaleType(scaleType);
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }

                    if (editorHolder.props.tagD != null) {
                        // The error text goes through TextFormatter, as the title does.
                        boolean updated = ((ViewSettings) editorHolder.props.owner.node.view).
                                setError(TextFormatter.format(editorHolder.props.tagD));
                        if (updated) {
                            ((HashSet) ownerRequest.dirtyNodes).add(editorHolder.props.owner.node);
                        }
                    }

                    if (editorHolder.props.image != null) {
                        // This runs after every other property step, once per apply, whenever an
                        // image is set.
                        editorHolder.props.image.flush();
                    }
                }
                // Each action item finds an event request on the owning holder's node by tag
                // (owner.eventTag) and name (title), or creates and registers one. The item's
                // remaining fields then patch that request.
                if (editorHolder.actionQueue != null) {
                    // Each element of the outer list is cast to MessageQueue, and each of its
                    // items is applied in order.
                    for (Object queue : (LinkedList) editorHolder.actionQueue.g) {
                        for (ActionItem item : (LinkedList<ActionItem>) ((MessageQueue) queue).items) {
                            // An item without a title keeps the selected request it already holds.
                            // An item with a title has selected replaced by the match or by null.
                            if (item.title != null) {
                                // look up an existing event request with the same tag and name
                                EventRequest match = null;
                                // Listeners are searched on the node of the holder reached through
                                // item.owner.owner.h, which may be a holder other than the one
                                // being applied.
                                for (Object candidate : ((EditorHolder) item.owner.owner.h).node.listeners) {
                                    EventRequest eventRequest = (EventRequest) candidate;
                                    if (eventRequest.eventTag.contentEquals(item.owner.eventTag) &&
                                            eventRequest.eventName.contentEquals(item.title)) {
                                        match = eventRequest;
                                        break;
                                    }
                                }
                                item.selected = match;
                            }
                            // A newly created request is added to the node's list and sets
                            // pendingFlagScan.
                            if (item.selected == null) {
                                // The new request is tied to that holder's node, the item's title
                                // (possibly null) and the owner's tag.
                                item.selected = new EventRequest(((EditorHolder) item.owner.owner.h).node,
                                        item.title, item.owner.eventTag);
                                ((EditorHolder) item.owner.owner.h).node.listeners.add(item.selected);
                                ((EditorHolder) item.owner.owner.h).node.pendingFlagScan = true;
                            }
                            // If no request matched, one was just created above and is removed
                            // here, which still sets pendingFlagScan. The job queue is told of the
                            // removal by tag ("t", "i" or "f"). continue skips all other settings
                            // for this item.
                            if (item.flagB != null && item.flagB) {
                                // remove the event request
                                ((EditorHolder) item.owner.owner.h).node.listeners.remove(item.selected);
                                ((EditorHolder) item.owner.owner.h).node.pendingFlagScan = true;
                                // Each tag stops its own resource: "t" stops a timer, "i" stops an
                                // idle timer and "f" closes a socket. Other tags only lose the
                                // listener.
                                if (item.owner.eventTag.contentEquals("t")) {
                                    AppState.jobQueue.stopTimer(item.selected);
                                }
                                if (item.owner.eventTag.contentEquals("i")) {
                                    AppState.jobQueue.stopIdleTimer(item.selected);
                                }
                                if (item.owner.eventTag.contentEquals("f")) {
                                    EventQueue.closeSocket(item.selected);
                                }
                                continue;
                            }
                            // The following fields are patched only when set. Null and -100 leave
                            // the request's current value.
                            if (item.flagC != null) {
                                // enable | disable
                                item.selected.enabled = item.flagC;
                            }
                            if (item.pageRef != null) {
                                item.selected.state = item.pageRef;
                            }
                            if (item.flagD != null) {
                                item.selected.multiTouch = item.flagD;
                            }
                            if (item.status != -100) {
                                item.selected.intervalMs = item.status;
                            }
                            if (item.flagA != null) {
                                item.selected.repeating = item.flagA;
                            }
                            if (item.items != null) {
                                item.selected.pending = item.items;
                            }
                            if (item.settings != null) {
                                // set settings
                                var listener = ((ActionItem) item.settings.g).selected;
                                if (listener.listener == null) {
                                    listener.listener = new RequestConfig();
                                }
                                if (item.settings.c != null) {
                                    listener.listener.label = (String) item.settings.c;
                                }
                                if (item.settings.d != null) {
                                    listener.listener.headers = (LinkedHashSet) item.settings.d;
                                }
                                // For tag "f" the config's enabled flag is always forced to false,
                                // and settings.e is ignored.
                                if (listener.eventTag.contentEquals("f")) {
                                    ((ActionItem) item.settings.g).selected.listener.enabled = false;
                                } else {
                                    if (item.settings.e != null) {
                                        ((ActionItem) item.settings.g).selected.listener.enabled =
                                                (Boolean) item.settings.e;
                                    }
                                }
                                if (item.settings.b != -100) {
                                    ((ActionItem) item.settings.g).selected.listener.timeoutMs =
                                            item.settings.b;
                                }
                                if (item.settings.f != null) {
                                    ((ActionItem) item.settings.g).selected.listener.debug =
                                            (Boolean) item.settings.f;
                                }
                            }
                            if (item.config != null) {
                                // set config
                                var listener = item.config.owner.selected;
                                if (listener.callback == null) {
                                    listener.callback = new ConnectionConfig();
                                }
                                if (item.config.title != null) {
                                    listener.callback.title = item.config.title;
                                }
                                if (item.config.host != null) {
                                    listener.callback.host = item.config.host;
                                }
                                if (item.config.port != -100) {
                                    listener.callback.port = item.config.port;
                                }
                                if (item.config.path != null) {
                                    listener.callback.path = item.config.path;
                                }
                                if (item.config.dataType != null) {
                                    listener.callback.dataType = item.config.dataType;
                                }
                                if (item.config.timeoutMs != -100) {
                                    listener.callback.timeoutMs = item.config.timeoutMs;
                                }
                                if (item.config.delayMs != -100) {
                                    listener.callback.delayMs = item.config.delayMs;
                                }
                            }
                            // Timers start only after every field above has been patched. Items
                            // that were removed never reach this point, because of the continue.
                            if (item.owner.eventTag.contentEquals("t")) {
                                AppState.jobQueue.startTimer(item.selected);
                            }
                            if (item.owner.eventTag.contentEquals("i")) {
                                AppState.jobQueue.startIdleTimer(item.selected);
                            }
                            if (item.owner.eventTag.contentEquals("f")) {
                                // Socket handling needs all three: an enabled request, an event
                                // key of type 13 and a non-null callback.
                                if (item.selected.enabled && item.selected.eventKey.typeCode ==
                                        13) {
                                    // is a socket event client
                                    if (item.selected.callback != null) { // no callback set is ok
                                        var sockets = (ConcurrentHashMap) AppState.socketClients.value;
                                        var socketClient = (SocketClient) sockets.get(item.selected);
                                        // With no client for this request yet, any callback title
                                        // other than "socket" skips the rest of the item.
                                        if (socketClient == null) {
                                            if (!item.selected.callback.title.contentEquals(
                                                    "socket")) {
                                                continue;
                                            }
                                            // The client is put in the map, keyed by the request,
                                            // before its start task is handed to the executor. A
                                            // later item therefore finds it and does not create a
                                            // second client.
                                            socketClient = new SocketClient(item.selected);
                                            sockets.put(item.selected, socketClient);
                                            AppState.executors.execute(new TaskRunnable(
                                                    AppState.socketClients, item.selected,
                                                    socketClient, 6));
                                        }
                                        // Runs for both a new and an existing client whenever the
                                        // callback path is not empty.
                                        if (!item.selected.callback.path.isEmpty()) {
                                            AppState.executors.execute(new AppTask(AppState.socketClients, 8,
                                                    socketClient));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (editorHolder.deferredOps != null) {
                    // Detach, remove and bring to front run at once, in this order, on the node of
                    // deferredOps.h. The flags are cast to Boolean, so each of a to d must be
                    // non-null.
                    if ((Boolean) editorHolder.deferredOps.a) {
                        ViewTree.detachNode(((EditorHolder) editorHolder.deferredOps.h).node);
                    }
                    if ((Boolean) editorHolder.deferredOps.b) {
                        ViewTree.removeNode(((EditorHolder) editorHolder.deferredOps.h).node);
                    }
                    if ((Boolean) editorHolder.deferredOps.c) {
                        ((EditorHolder) editorHolder.deferredOps.h).node.view.bringToFront();
                    }
                    if ((Boolean) editorHolder.deferredOps.d) {
                        // Removing before adding moves an equal command to the end of the list
                        // instead of stacking a second copy, whenever TaskRunnable equality
                        // matches the earlier entry.
                        TaskRunnable command = new TaskRunnable(11, editorHolder.deferredOps);
                        AppState.deferredCommands.commands.remove(command);
                        AppState.deferredCommands.commands.add(command);
                    }
                    if (editorHolder.deferredOps.e != null) {
                        ((EventQueue) editorHolder.deferredOps.e).scrollToItem();
                    }
                    if (editorHolder.deferredOps.f != null) {
                        ((EventQueue) editorHolder.deferredOps.f).scrollToItem();
                    }
                    if (editorHolder.deferredOps.g != null) {
                        // Focus is queued only when the focus data names an event. It uses the
                        // same remove-then-add step as command 11.
                        if ((String) ((FocusTaskData) editorHolder.deferredOps.g).eventName != null) {
                            TaskRunnable command = new TaskRunnable(13,
                                    editorHolder.deferredOps.g);
                            AppState.deferredCommands.commands.remove(command);
                            AppState.deferredCommands.commands.add(command);
                        }
                    }
                }

                WidgetNode parent = null;
                // The nearest type 5 or 6 ancestor of the node is marked dirty in this holder's
                // request.
                parent = editorHolder.node.findAncestorOfType(5, 6);
                if (parent != null) {
                    ((HashSet) editorHolder.request.dirtyNodes).add(parent);
                }
                // When the node changed parents, the old parent's type 5 or 6 container is marked
                // dirty too, so both containers update.
                if (editorHolder.parentNode != null &&
                        editorHolder.parentNode != editorHolder.node.parent) {
                    parent = editorHolder.parentNode.findAncestorOfType(5, 6);
                    if (parent != null) {
                        ((HashSet) editorHolder.request.dirtyNodes).add(parent);
                    }
                }
            }
        }
    }
}
