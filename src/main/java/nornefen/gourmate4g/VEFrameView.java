/*
 * Wraps child views in an AbsoluteLayout and draws only when its tag is a WidgetNode that reports
 * itself shown. The node's drawClipShadow runs before the normal draw and drawBorder runs after
 * it, so one sits below the children and the other above them. setPadding2 returns true only when
 * the padding really changed, and the child methods pass views straight to addView and removeView.
 */
package nornefen.gourmate4g;

import android.content.Context;
import android.graphics.Canvas;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import app.core.ViewSettings;
import app.core.WidgetNode;

/**
 * Absolute-layout container. Most ViewSettings setters do nothing and return false, which tells the
 * caller that nothing changed.
 */
public class VEFrameView extends AbsoluteLayout implements ViewSettings {
	
	public VEFrameView(Context c) {
		super(c);
		setFocusable(false);
	}
	
	@Override
	public final void draw(Canvas canvas) {
		// A view with no tag draws nothing at all, and a tag of any other type fails this cast.
		WidgetNode node = (WidgetNode)getTag();
		if (node == null) return;
		else if(!node.isShownInTree())return;
		node.drawClipShadow(canvas);	
		super.draw(canvas);
		node.drawBorder(canvas);
	}
	
	@Override
	public final  boolean setPadding2(int top, int right, int bottom, int left) {
		// When all four values equal the current padding, the view is left alone and false is
		// returned.
		if (	top == getPaddingTop() &&
				bottom == getPaddingBottom() &&
				right == getPaddingRight() &&
				left == getPaddingLeft()
				) return false;
		else {
			// setPadding2 takes top, right, bottom, left, while setPadding takes left, top, right,
			// bottom, so setPadding2(1, 2, 3, 4) becomes setPadding(4, 1, 2, 3).
			setPadding(left, top, right, bottom);
			return true;
		}
	}
	
	@Override
	public final boolean removeChildView(View w) {
		// Here removeChildView takes w out of this frame, and addChildView adds it and ignores p1.
		// Both return false.
		removeView(w);
		return false;
	}
	
	@Override
	public final boolean addChildView(View w, int p1) {
		addView(w);
		return false;
	}
	
	@Override
	public final  boolean setContentHeight(int height) {
		return false;
	}
	@Override
	public final boolean setText2(String text) {
		return false;
	}
	@Override
	public final boolean setLineSpacing(int padding) {
		return false;
	}
	@Override
	public final boolean setScaleType(ImageView.ScaleType st) {
		return false;
	}
	@Override
	public final boolean setMaxLines2(int maxlines) {
		return false;
	}
	@Override
	public final boolean setInputTypeFlags(int flags) {
		return false;
	}
	@Override
	public final boolean setPasswordMethod(PasswordTransformationMethod tm) {
		return false;
	}
	@Override
	public final String getLabel() {
		return "";
	}
	@Override
	public final boolean setHint2(String hint) {
		return false;
	}
	@Override
	public final void reset() {
	}
	@Override
	public final boolean setError(String error) {
		return false;
	}
	@Override
	public final boolean setTextSize2(int size) {
		return false;
	}
	@Override
	public final boolean setContentWidth(int width) {
		return false;
	}
}
