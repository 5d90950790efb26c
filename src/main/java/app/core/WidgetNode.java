/*
 * Wraps one Android View in a tree node that is created from a numeric type code and keeps the
 * geometry, margins, border, shadow and event listeners for it. The constructor builds the view,
 * tags it with the node and installs touch and key dispatchers. layoutChildren turns dip geometry
 * into pixels, clamps it to the parent, applies AbsoluteLayout params and re-lays out children
 * that no longer fit. hasAnyState lazily rebuilds per-tag flags from listeners, which the ancestor
 * walks use to find event targets. setValue raises "vc" events, sets the view text and copies the
 * value to mirror nodes. The draw methods paint a shadow and a rounded border onto a canvas.
 */
package app.core;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.widget.AbsoluteLayout;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;
import nornefen.gourmate4g.VEButton;
import nornefen.gourmate4g.VECanvasView;
import nornefen.gourmate4g.VEClockLabel;
import nornefen.gourmate4g.VECodeReader;
import nornefen.gourmate4g.VEForwarder;
import nornefen.gourmate4g.VEFrameHorizontalListView;
import nornefen.gourmate4g.VEFrameListView;
import nornefen.gourmate4g.VEFrameScrollView;
import nornefen.gourmate4g.VEFrameView;
import nornefen.gourmate4g.VEImageView2;
import nornefen.gourmate4g.VEKeyboardReader;
import nornefen.gourmate4g.VELabel;
import nornefen.gourmate4g.VESwipeCardReader;
import nornefen.gourmate4g.VETextBox;
import nornefen.gourmate4g.VEWebView;

import java.util.HashSet;

public final class WidgetNode {
	public final String nodeName;
	public final int typeCode;
	public final View view;
	public final boolean isContainer;
	public WidgetNode parent;
	/**
	 * The dip fields hold the requested geometry; layoutChildren converts them to the pixel fields
	 * with AppState.screenSize.
	 */
	public int dipX = 0, dipY = 0, dipWidth = 0, dipHeight = 0, pixelY = 0, pixelX = 0, pixelWidth = 0, pixelHeight = 0;// position & size settings
	public int marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0, marginLeftPx = 0, marginTopPx = 0, marginRightPx = 0, marginBottomPx = 0;
	/**
	 * The pixel size after clamping to the parent. Border and shadow drawing use it, and a zero
	 * value makes isShownInTree false.
	 */
	public int width = 0, height = 0;// actual size
	public String text = "";
	public boolean visible = true;
	public boolean enabled = true;
	public int backgroundColor = 0;
	/**
	 * A comma-separated list of node ids; setValue trims each id and pushes the same value to
	 * every node it finds.
	 */
	public String valueMirrorIds;
	public boolean selected = false;
	/**
	 * Eight floats, an x and a y radius per corner, in the order GradientDrawable and
	 * RoundRectShape take them.
	 */
	public float[] cornerRadii = new float[8];
	public int strokeWidth = 0, strokeColor = 0;
	/**
	 * In the draw code, a and b offset the shadow rectangle, c is the blur and corner radius and
	 * also widens the clip, and d is the colour.
	 */
	public final WidgetShadow shadow = new WidgetShadow(0, 0, 0, 0);
	public boolean pressed = false;
	public int touchCount = 0;
	/**
	 * While pendingFlagScan is true, the has*State flags are stale, and hasAnyState rebuilds them
	 * from listeners before reading them.
	 */
	public boolean pendingFlagScan = false, hasClickState = false, hasLongClickState = false, hasSwipeLeftState = false, hasSwipeRightState = false, hasSwipeTopState = false, hasSwipeBottomState = false, hasValueChangeState = false, hasTextState = false, hasInputState = false, hasFocusState = false;
	/**
	 * lastValue and lastValueTime let setValue suppress a repeated "vc" event for the same value
	 * within 1000 ms.
	 */
	public String lastValue = "";
	public long lastValueTime = 0;
	public boolean attached;
	public final HashSet<WidgetNode> children;
	public final HashSet<EventRequest> listeners;

	public WidgetNode(String nodeName, int typeCode) {
		this.nodeName = nodeName;
		this.typeCode = typeCode;
		boolean container;
		// Codes 2, 5, 6, 7 and any unknown code make container nodes; every other listed code
		// makes a leaf.
		switch (typeCode) {
			case 0 -> {
				VEFrameView o = new VEFrameView(App.currentActivity);
				view = o;
				container = false;
			}
			case 1 -> {
				VEButton b = new VEButton(App.currentActivity);
				view = b;
				container = false;
			}
			case 2 -> {
				VEFrameView o = new VEFrameView(App.currentActivity);
				view = o;
				container = true;
			}
			case 3 -> {
				VELabel o = new VELabel(App.currentActivity);
				view = o;
				container = false;
			}
			case 4 -> {
				// The text box is inflated from a layout without a parent root and gets a default
				// dark border scaled to the screen.
				view = App.layoutInflater.inflate(R.layout.ve_text_box, null);
				strokeColor = Color.rgb(51, 51, 51);
				strokeWidth = AppState.screenSize.scaleToMin(2);
				// scale the default radii; non-zero corners stay at least one pixel
				float[] radii = new float[8];
				// Example: a default radius of 0.4 at scale 1.5 gives 0.6, which is raised to 1.0,
				// while a radius of 0 stays 0.
				for (int idx = 0; idx < 8; idx++) {
					float radius = VETextBox.borderRadii[idx];
					float scaled = (float) (radius * AppState.screenSize.scale);
					if (scaled < 1.0F && radius > 0.0F) scaled = 1.0F;
					radii[idx] = scaled;
				}
				int i;
				for (i = 0; i < cornerRadii.length; i++) {
					if (cornerRadii[i] != radii[i]) break;
				}
				cornerRadii = radii;
				// These dip margins are the starting values; layoutChildren replaces them with its
				// arguments, and in nornefenMode it compares the arguments against them.
				marginLeft = marginTop = marginRight = marginBottom = 4;
				container = false;
			}
			case 5 -> {
				VEFrameListView o = new VEFrameListView(App.currentActivity);
				view = o;
				container = true;
			}
			case 6 -> {
				VEFrameHorizontalListView o = new VEFrameHorizontalListView(App.currentActivity);
				view = o;
				container = true;
			}
			case 7 -> {
				VEFrameScrollView o = new VEFrameScrollView(App.currentActivity);
				view = o;
				container = true;
			}
			case 8 -> {
				VEImageView2 o = new VEImageView2(App.currentActivity);
				view = o;
				container = false;
			}
			case 9 -> {
				VEWebView o = new VEWebView(App.currentActivity);
				view = o;
				container = false;
			}
			case 10 -> {
				VESwipeCardReader o = new VESwipeCardReader(App.currentActivity);
				view = o;
				// the card reader nodes get the fast key bursts (TaskRunnable 17) and the NFC values
				AppState.pendingIds.nodes.add(this);
				// The NFC reader is switched on as soon as any card-reader node is built.
				AppState.nfcReader.setActive(true);
				container = false;
			}
			case 11 -> {
				VECodeReader o = new VECodeReader(App.currentActivity);
				view = o;
				container = false;
			}
			case 12 -> {
				VEKeyboardReader o = new VEKeyboardReader(App.currentActivity);
				view = o;
				container = false;
			}
			case 13 -> {
				VEForwarder o = new VEForwarder(App.currentActivity);
				view = o;
				container = false;
			}
			case 14 -> {
				VEClockLabel o = new VEClockLabel(App.currentActivity);
				view = o;
				container = false;
			}
			case 15 -> {
				VECanvasView o = new VECanvasView(App.currentActivity);
				view = o;
				container = false;
			}
			default -> { // unknown type: frame view container
				VEFrameView o = new VEFrameView(App.currentActivity);
				view = o;
				container = true;
			}
		}
		this.isContainer = container;
		this.attached = true;
		this.children = new HashSet<>();
		this.listeners = new HashSet<>();
		// The tag stores this node, so code that holds only the View can get back to the node with
		// getTag.
		view.setTag(this);
		view.setOnTouchListener(new TouchDispatcher(1, this));
		view.setOnKeyListener(new KeyListener(2, this));
		view.setOnClickListener(null);
	}

	public final void drawClipShadow(Canvas canvas) {
		if (!this.isRenderable()) return;
		canvas.save();
		try {
			Rect localRect = new Rect();
			View v = this.view;
			WidgetShadow s = this.shadow;
			if (Build.VERSION.SDK_INT < 26) {
				canvas.getClipBounds(localRect);
				Rect r2 = new Rect();
				canvas.getClipBounds(r2);
				// The values give how far the shadow reaches past each edge. For example, c=8 and
				// a=3 give 5 on the left and 11 on the right. When the clip already extends past
				// an edge, the reach there is capped at that extension. A side counts only if its
				// result is positive.
				int lefta = s.c - s.a, righta = s.c + s.a, topa = s.c - s.b, bottoma = s.c + s.b, leftb = r2.left != 0 ? Math.min(lefta, -r2.left) : lefta, rightb = r2.right != this.width ? Math.min(righta, r2.right - this.width) : righta, topb = r2.top != 0 ? Math.min(topa, -r2.top) : topa, bottomb = r2.bottom != this.height ? Math.min(bottoma, r2.bottom - this.height) : bottoma, leftc = leftb > 0 ? 1 : 0, rightc = rightb > 0 ? 1 : 0, topc = topb > 0 ? 1 : 0, bottomc = bottomb > 0 ? 1 : 0;
				// nothing sticks out of the clip bounds: no shadow to draw
				if (leftc == 0 && rightc == 0 && topc == 0 && bottomc == 0) return;
				Rect r3 = new Rect();
				((View) v.getParent()).getGlobalVisibleRect(r3);
				Rect r4 = new Rect();
				v.getGlobalVisibleRect(r4);
				// widen the clip by the shadow extent, bounded by the parent's visible area
				int dleft = -(r3.left - r4.left), dtop = -(r3.top - r4.top), dright = r3.right - r4.right, dbottom = r3.bottom - r4.bottom;
				// Each flagged side grows by the smaller of the room left inside the parent's
				// visible rect and the full shadow reach c+a or c+b.
				if (leftc != 0) localRect.left -= Math.min(dleft, s.c + s.a);
				if (topc != 0) localRect.top -= Math.min(dtop, s.c + s.b);
				if (bottomc != 0) localRect.bottom += Math.min(dbottom, s.c + s.b);
				if (rightc != 0) localRect.right += Math.min(dright, s.c + s.a);
			}
			else {
				// On API 26 and later, the visible rect is always widened by the full shadow reach
				// on all four sides.
				v.getLocalVisibleRect(localRect);
				localRect.left -= s.c + s.a;
				localRect.top -= s.c + s.b;
				localRect.bottom += s.c + s.b;
				localRect.right += s.c + s.a;
			}
			float f = s.c;
			RoundRectShape localRoundRectShape = new RoundRectShape(new float[]{f, f, f, f, f, f, f, f}, null, null);
			Paint localPaint = new ShapeDrawable(localRoundRectShape).getPaint();
			if (Build.VERSION.SDK_INT < 26) {
				localPaint.setStyle(Paint.Style.FILL);
				localPaint.setColor(s.d);
				// REPLACE sets the clip to localRect even where that reaches past the current
				// clip. The other branch can only intersect with the existing clip.
				canvas.clipRect(localRect, Region.Op.REPLACE);
			}
			else {
				localPaint.setMaskFilter(new BlurMaskFilter(s.c, BlurMaskFilter.Blur.NORMAL));
				// Keeps the RGB of d and forces alpha to 0x40; for example, 0xFF000000 becomes
				// 0x40000000.
				localPaint.setColor(((s.d & 0x00ffffff) | 0x40000000));
				canvas.clipRect(localRect, Region.Op.INTERSECT);
			}
			localPaint.setShadowLayer(s.c, 0.0f, 0.0f, s.d);
			// The rectangle is the node's own size shifted by (a, b). The shadow layer has zero
			// offset, so the a/b shift alone places the shadow.
			canvas.drawRect(s.a, s.b, s.a + this.width, s.b + this.height, localPaint);
		} finally {
			// The restore sits in finally so the clip change never leaks to later drawing,
			// including the early return.
			canvas.restore();
		}
	}

	public final void drawBorder(Canvas canvas) {
		// A strokeColor of 0 (fully transparent) counts as no border, just like a non-positive
		// width.
		boolean hasBorder = (this.strokeWidth > 0 && this.strokeColor != 0);
		if (!hasBorder) return;
		GradientDrawable localGradientDrawable = new GradientDrawable();
		localGradientDrawable.setColor(Color.TRANSPARENT);
		localGradientDrawable.setShape(GradientDrawable.RECTANGLE);
		float[] radii = new float[8];
		// Each radius shrinks by half the stroke plus 1 so the stroke follows the inner corner.
		// With integer halving, radius 10 and stroke 4 give 7, and stroke 3 gives 8.
		radii[0] = this.cornerRadii[0] - this.strokeWidth / 2 - 1.0f;
		radii[1] = this.cornerRadii[1] - this.strokeWidth / 2 - 1.0f;
		radii[2] = this.cornerRadii[2] - this.strokeWidth / 2 - 1.0f;
		radii[3] = this.cornerRadii[3] - this.strokeWidth / 2 - 1.0f;
		radii[4] = this.cornerRadii[4] - this.strokeWidth / 2 - 1.0f;
		radii[5] = this.cornerRadii[5] - this.strokeWidth / 2 - 1.0f;
		radii[6] = this.cornerRadii[6] - this.strokeWidth / 2 - 1.0f;
		radii[7] = this.cornerRadii[7] - this.strokeWidth / 2 - 1.0f;
		localGradientDrawable.setCornerRadii(radii);
		localGradientDrawable.setStroke(this.strokeWidth, this.strokeColor);
		// The bounds cover the clamped pixel size, so the border frames what layoutChildren
		// actually set.
		localGradientDrawable.setBounds(0, 0, this.width, this.height);
		localGradientDrawable.draw(canvas);
	}

	public final WidgetNode findEnabledWithStates(String... stateTags) {
		// The walk starts at this node and goes up. The first disabled view ends it with null, so
		// a disabled ancestor blocks the event. Otherwise it returns the nearest node whose
		// listeners match any tag.
		for (WidgetNode n = this; n != null; n = n.parent) {
			if (!n.view.isEnabled()) return null;
			if (n.hasAnyState(stateTags)) return n;
		}
		return null;
	}

	public final WidgetNode findAncestorOfType(int... types) {
		// Returns the nearest node, this one included, whose typeCode is in types. It returns null
		// when none matches or when types is empty.
		for (WidgetNode n = this; n != null; n = n.parent) {
			for (int type1 : types) if (n.typeCode == type1) return n;
		}
		return null;
	}

	// returns a new set holding all descendants of this node
	public final HashSet<WidgetNode> collectDescendants() {
		HashSet<WidgetNode> result = new HashSet<>();
		for (WidgetNode node : this.children) {
			result.add(node);
			// The recursion goes as deep as the subtree, and the set keeps each node once.
			result.addAll(node.collectDescendants());
		}
		return result;
	}

	public final boolean hasAnyState(String... states) {
		if (this.pendingFlagScan) {
			// Every flag is cleared first so that listeners removed since the last scan no longer
			// count; unknown tags set nothing.
			this.hasClickState = this.hasLongClickState = this.hasSwipeLeftState = this.hasSwipeRightState = this.hasSwipeTopState = this.hasSwipeBottomState = this.hasValueChangeState = this.hasTextState = this.hasInputState = this.hasFocusState = false;
			for (EventRequest r : this.listeners) {
				if (r.eventTag.contentEquals("c")) this.hasClickState = true;
				else if (r.eventTag.contentEquals("lc")) this.hasLongClickState = true;
				else if (r.eventTag.contentEquals("sr")) this.hasSwipeRightState = true;
				else if (r.eventTag.contentEquals("sl")) this.hasSwipeLeftState = true;
				else if (r.eventTag.contentEquals("st")) this.hasSwipeTopState = true;
				else if (r.eventTag.contentEquals("sb")) this.hasSwipeBottomState = true;
				else if (r.eventTag.contentEquals("vc")) this.hasValueChangeState = true;
				else if (r.eventTag.contentEquals("t")) this.hasTextState = true;
				else if (r.eventTag.contentEquals("i")) this.hasInputState = true;
				else if (r.eventTag.contentEquals("f")) this.hasFocusState = true;
			}
			this.pendingFlagScan = false;
		}
		boolean found = false;
		// An empty states array or only unknown tags returns false. The loop returns as soon as
		// one requested tag is backed by a flag.
		for (String state : states) {
			if (state.contentEquals("c")) found |= this.hasClickState;
			else if (state.contentEquals("lc")) found |= this.hasLongClickState;
			else if (state.contentEquals("sr")) found |= this.hasSwipeRightState;
			else if (state.contentEquals("sl")) found |= this.hasSwipeLeftState;
			else if (state.contentEquals("st")) found |= this.hasSwipeTopState;
			else if (state.contentEquals("sb")) found |= this.hasSwipeBottomState;
			else if (state.contentEquals("vc")) found |= this.hasValueChangeState;
			else if (state.contentEquals("t")) found |= this.hasTextState;
			else if (state.contentEquals("i")) found |= this.hasInputState;
			else if (state.contentEquals("f")) found |= this.hasFocusState;
			if (found) return true;
		}
		return false;
	}

	public final boolean isRenderable() {
		if (!this.isShownInTree()) return false;
		boolean hasShadow = (this.shadow.c > 0 || this.shadow.a != 0 || this.shadow.b != 0);
		// A node with no shadow offset or extent has nothing to draw here, whatever its backgroundColor.
		if (!hasShadow) return false;
		// Only a node with a visible tree position, some shadow and a non-zero background color
		// can render.
		return this.backgroundColor != 0;
	}

	public final void invalidateTree(boolean parentCannotDraw) {
		// A node that can render a shadow draws outside its own bounds, so it passes invalidation
		// up to the nearest ancestor that cannot render, and that ancestor invalidates its view.
		// Example: a shadowed child under a plain parent invalidates the parent's view. A
		// renderable root does nothing.
		boolean canDraw = this.isRenderable();
		if (!canDraw) {
			if (!parentCannotDraw) this.view.invalidate();
		}
		// get the nearest ancestor that going to be affected
		else if (this.parent != null) this.parent.invalidateTree(false);
	}

	public final boolean isShownInTree() {
		// The check recurses up the parents, so one hidden or zero-sized ancestor hides every node
		// below it.
		if (this.parent != null && !this.parent.isShownInTree()) return false;
		if (this.view == null) return false;
		if (!this.view.isShown() || this.view.getVisibility() != View.VISIBLE || this.width == 0 || this.height == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns this node and any re-laid-out descendants whose size or padding changed. In the
	 * first mode, negative arguments keep the previous values. In nornefenMode, unchanged
	 * arguments return an empty set without recomputing.
	 */
	public final HashSet<WidgetNode> layoutChildren(int dipX, int dipY, int dipWidth, int dipHeight, int marginLeft, int marginTop, int marginRight, int marginBottom) {
		HashSet<WidgetNode> result = new HashSet<>();
		if (!AppState.serverSelector.nornefenMode) {
			if (dipX >= 0) this.dipX = dipX;
			if (dipY >= 0) this.dipY = dipY;
			if (dipWidth >= 0) this.dipWidth = Math.max(dipWidth, 0);
			if (dipHeight >= 0) this.dipHeight = Math.max(dipHeight, 0);
		}
		else {
			// Margins count toward the change test as well, even though they are not part of the
			// geometry compared in the first mode.
			boolean changed = dipX != this.dipX || dipY != this.dipY || dipWidth != this.dipWidth || dipHeight != this.dipHeight || marginLeft != this.marginLeft || marginTop != this.marginTop || marginRight != this.marginRight || marginBottom != this.marginBottom;
			if (!changed) return result;
			this.dipX = dipX;
			this.dipY = dipY;
			this.dipWidth = dipWidth;
			this.dipHeight = dipHeight;
		}
		// The pixel position, size and margins are all recomputed from the stored dips on every
		// call that gets past the checks above.
		this.pixelY = AppState.screenSize.scaleToHeight(this.dipX);
		this.pixelX = AppState.screenSize.scaleToWidth(this.dipY);
		this.pixelWidth = AppState.screenSize.scaleToWidth(this.dipWidth);
		this.pixelHeight = AppState.screenSize.scaleToHeight(this.dipHeight);
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
		this.marginLeftPx = AppState.screenSize.scaleToHeight(marginLeft);
		this.marginTopPx = AppState.screenSize.scaleToWidth(this.marginTop);
		this.marginRightPx = AppState.screenSize.scaleToHeight(this.marginRight);
		this.marginBottomPx = AppState.screenSize.scaleToWidth(this.marginBottom);
		// The previous size is kept to decide whether children must be re-laid out and whether
		// this node is reported.
		int currentWidth = this.width, currentHeight = this.height;
		if (!AppState.serverSelector.nornefenMode && this.parent != null && this.parent.typeCode != 7 && this.parent.typeCode != 6) {// scroll view / horizontal list do not limit the width
			// Example: with parent width 300, pixelX 50 and both parent margin values at 10, a
			// pixelWidth of 400 is clamped to 230, and a negative result becomes 0.
			this.width = Math.max(Math.min(this.pixelWidth, (this.parent.width - this.pixelX - this.parent.marginBottomPx) - this.parent.marginTopPx), 0);
		}
		else this.width = this.pixelWidth;
		if (!AppState.serverSelector.nornefenMode && this.parent != null && this.parent.typeCode != 7 && this.parent.typeCode != 5) {// scroll view / vertical list do not limit the height
			this.height = Math.max(Math.min(this.pixelHeight, (this.parent.height - this.pixelY - this.parent.marginLeftPx) - this.parent.marginRightPx), 0);
		}
		else this.height = this.pixelHeight;
		// Existing layout params are updated in place; new ones are created only when the view has
		// none yet. Either way, setLayoutParams applies them.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) this.view.getLayoutParams();
		if (lp != null) {
			lp.width = this.width;
			lp.height = this.height;
			lp.y = this.pixelY;
			lp.x = this.pixelX;
		}
		else {
			lp = new AbsoluteLayout.LayoutParams(this.width, this.height, this.pixelX, this.pixelY);
		}
		this.view.setLayoutParams(lp);
		boolean sizeChanged = currentWidth != this.width || currentHeight != this.height;
		// reset contained children positions
		if (sizeChanged) {
			for (WidgetNode child : this.children) {
				// A child is re-laid out when it overflows the new size or was clamped earlier,
				// which shows as pixel size differing from actual size. In nornefenMode the child
				// gets back its own stored values, so it returns at the unchanged check.
				if (child.pixelY + child.pixelHeight + this.marginLeftPx + this.marginRightPx > this.height || child.pixelX + child.pixelWidth + this.marginBottomPx + this.marginTopPx > this.width || child.pixelHeight != child.height || child.pixelWidth != child.width) {
					result.addAll(child.layoutChildren(child.dipX, child.dipY, child.dipWidth, child.dipHeight, child.marginLeft, child.marginTop, child.marginRight, child.marginBottom));
				}
			}
		}
		// setPadding2 reports whether the padding actually changed, and a change on its own is
		// enough to add this node to the result.
		boolean paddingChanged = ((ViewSettings)this.view).setPadding2(this.marginLeftPx, this.marginTopPx, this.marginRightPx, this.marginBottomPx);
		if (sizeChanged || paddingChanged) result.add(this);
		return result;
	}

	public final boolean setValue(String newValue, boolean noOperation) {
		// Example: the same value at 0 ms and again at 500 ms raises "vc" once; the same value
		// again at 1600 ms raises it a second time. A changed value always raises it unless
		// noOperation is true.
		if (!noOperation && (!this.lastValue.contentEquals(newValue) || System.currentTimeMillis() - this.lastValueTime > 1000)) {
			this.dispatchEventType("vc", 0);
			this.lastValue = newValue;
			this.lastValueTime = System.currentTimeMillis();
		}
		String oldValue = ((ViewSettings) this.view).getLabel();
		// An equal label returns false before the mirrors run. This is what ends a mirror loop: A
		// sets B, B calls back into A, and A finds its text already equal.
		if (oldValue != null && oldValue.contentEquals(newValue)) return false;
		((ViewSettings) this.view).setText2(newValue);
		if (this.valueMirrorIds != null) {
			String[] ids = this.valueMirrorIds.split(",");
			for (String id : ids) {
				id = id.trim();
				// Each mirror gets noOperation false, so it can raise its own "vc" event under the
				// same 1000 ms rule.
				WidgetNode node = AppState.viewTree.findNode(id, 0, false);
				if (node != null) node.setValue(newValue, false);
				else Util.log("cannot find value mirror id: ", this.valueMirrorIds);
			}
		}
		return true;
	}

	public final void dispatchEventType(String tag, int touchCount) {
		for (EventRequest r : this.listeners) {
			if (!r.eventTag.contentEquals(tag)) continue;
			// A gesture with touchCount above 0 reaches only listeners that allow multiTouch. For
			// example, touchCount 1 with multiTouch false is logged and skipped.
			boolean failed = (EventQueue.isGesture(tag) && touchCount > 0 && !r.multiTouch);
			if (failed) {
				Util.log("not allow multitouch");
				continue;
			}
			// Every matching listener is queued separately, so duplicate requests for one tag each
			// produce a job.
			AppState.jobQueue.dispatchEvent(r, null);
		}
	}
}
