/*
 * Shows read-only text whose size reset fits to the box of its WidgetNode tag, using maxTextSize
 * from setTextSize2 and the styleFlags bits from setInputTypeFlags, so reset must run after those
 * calls. setMaxLines2 applies a text colour and setLineSpacing a gravity directly. Every setter
 * returns false when the value is already current, and touches are not consumed.
 */
package nornefen.gourmate4g;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.AppState;
import app.core.ViewSettings;
import app.core.WidgetNode;

public class VELabel extends AppCompatTextView implements ViewSettings {

	/**
	 * Pixel cap for the fitted size and, when bit 4 is clear, the first size tried; the default
	 * comes from AppState.screenSize.scaleToMin(18).
	 */
	public int maxTextSize 	=  AppState.screenSize.scaleToMin(18);
	/**
	 * reset reads these bits: 1 bold, 2 italic, 4 halving from the start, 8 single line, 16 fixed
	 * size at maxTextSize.
	 */
	public int styleFlags 		=  0;

	public VELabel(Context context) {
		super(context);
		setFocusable(false);
		setTextColor(Color.BLACK);
		setIncludeFontPadding(false);
	}

	@Override
	public final boolean setMaxLines2(int color) {
		if (getCurrentTextColor() == color) return false;
		else {
			setTextColor(color);
			return true;
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		WidgetNode node = (WidgetNode)getTag();
		if (node == null) return;
		else if(!node.isShownInTree())return;
		node.drawClipShadow(canvas);	
		super.draw(canvas);
		node.drawBorder(canvas);
	}

	@Override
	public final  boolean setInputTypeFlags(int flags) {
		if (styleFlags == flags) return false;
		styleFlags = flags;
		return true;
	}

	@Override
	public final void reset() {
		WidgetNode node = (WidgetNode)getTag();
		if (node == null) return;	
		else {
			int style = 0;
			if ((styleFlags & 1) == 1) 			style |= Typeface.BOLD;
			if ((styleFlags & 2) == 2) 			style |= Typeface.ITALIC;
			// Flags 3 give BOLD | ITALIC, and flags with neither bit set reset the current
			// typeface to normal style.
			setTypeface(getTypeface(), style);
			// The fitting box is the node size minus padding; when either side is zero or less,
			// the text size is left as it was.
			int target = node.height - getPaddingTop() - getPaddingBottom();
			
			int widthLimit = node.width - getPaddingLeft() - getPaddingRight();
			if (widthLimit > 0 && target > 0){
				String str = getText().toString();
				
				int ts = 1;
			
				// Trial sizes go to a copy of the paint, so the view's own paint stays unchanged
				// until the final setTextSize.
				TextPaint textPaint = new TextPaint(getPaint());
				boolean suggest = (styleFlags & 4) == 4;
				final boolean singleLine = (styleFlags & 8) == 8;	
				final boolean fixed = (styleFlags & 16) == 16;	
				
				int to = 0;
				int from = 0;
				final int lines = Math.max(1, str.length() - str.replace("\n", "").length());
				
				// from is the box height divided by the character count, and to is the height
				// divided by the newline count (at least one): a 60 pixel box and the text Hello
				// give from 12 and to 60.
				from = target / Math.max(1, str.length());
				to = target / lines;
				if (singleLine) from = 1;
				
				if (fixed){
					ts  = maxTextSize;
				}else{
					// When bit 4 is clear, the first trial is maxTextSize: if it fits, the loop
					// stops there; if not, it becomes the upper bound and the search switches to
					// halving. When bit 4 is set, the range from to to is halved from the start
					// and maxTextSize is not used.
					ts = maxTextSize;
					// narrows the size range between from and to until the text fits
					while(true){
						if (suggest) ts = (from + to) / 2;
						textPaint.setTextSize(ts);
						StaticLayout checkSize = new StaticLayout(getText(),textPaint, widthLimit, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
						// Wrapping onto a second line counts as too large when single line is set.
						// Text that still wraps at the low bound (a line break, or too wide even at
						// size 1) keeps that size.
						if (singleLine && checkSize.getLineCount() > 1){
							if (ts <= from) break;
							to =  ts;
							suggest = true;
							continue;
						}
						double maxWidth  = 0;
						for (int i = 0; i < checkSize.getLineCount(); i++)	{
							double width = checkSize.getLineWidth(i);
							if (width > maxWidth) maxWidth = width;
						}
						double height = checkSize.getLineBottom(checkSize.getLineCount() - 1);
						// Reaching either bound ends the search with that size, before its fit is
						// checked. Continuing the example with maxTextSize 80 too large, to
						// becomes 80 and the trials are 46, then 63 if 46 fits or 29 if not,
						// halving until the midpoint equals a bound.
						if (ts == from || ts == to) break;

						if (height   <= target && maxWidth <= widthLimit) {
							if (suggest) from = ts;
							else break;
						}else {
							to = ts;
							suggest = true;
						}						

					}
				}
				
				if (singleLine) setMaxLines(1); 					
				
				setTextSize(TypedValue.COMPLEX_UNIT_PX, ts );
			}
		}
	}

	@Override
	public boolean setText2(String value) {
		if (getLabel().contentEquals(value)) return false;
		setText(value);
		return true;
	}

	@Override
	public final boolean setPadding2(int top, int right, int bottom, int left) {
		if (	top == getPaddingTop() &&
				bottom == getPaddingBottom() &&
				right == getPaddingRight() &&
				left == getPaddingLeft()
				) return false;
		else {
			setPadding(left, top, right, bottom);
			return true;
		}
	}

	@Override
	public final  boolean setTextSize2(int size) {
		if (maxTextSize == size) return false;
		else {
			maxTextSize = size;
			return true;
		}
	}

	@Override
	public  boolean setLineSpacing(int gravity) {
		if (getGravity() == gravity) return false;
		setGravity(gravity);
		return true;
	}

	@Override
	public final boolean onTouchEvent (MotionEvent e) {
		return false;
	}
	@Override
	public final String getLabel() {
		return getText().toString();
	}
	@Override
	public final  boolean setContentHeight(int height) {
		return false;
	}
	@Override
	public final boolean setScaleType(ImageView.ScaleType st) {
		return false;
	}
	@Override
	public final boolean setPasswordMethod(PasswordTransformationMethod tm) {
		return false;
	}
	@Override
	public final boolean setHint2(String hint) {
		return false;
	}
	@Override
	public final boolean setError(String error) {
		return false;
	}
	@Override
	public final boolean setContentWidth(int width) {
		return false;
	}
	@Override
	public final boolean addChildView(View w, int p) {
		return false;
	}
	@Override
	public final boolean removeChildView(View w) {
		return false;
	}
}
