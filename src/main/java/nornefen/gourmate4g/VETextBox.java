/*
 * Provides a single-line editable text field. Both constructors share the setup in initView, which
 * attaches a FocusListener and a TextChangeWatcher, each created with this view and 2. Most
 * setters apply one property and return true only on a change: setMaxLines2 sets the text colour,
 * setError the hint, setLineSpacing the gravity, and setTextSize2 a size capped by the WidgetNode
 * height. replaceSelected runs a regular expression over the text while keeping the selection
 * around the part that was selected.
 */
package nornefen.gourmate4g;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import app.core.AppState;
import app.core.ViewSettings;
import app.core.FocusListener;
import app.core.TextChangeWatcher;
import app.core.WidgetNode;

public class VETextBox extends AppCompatEditText implements ViewSettings {

    public static final float[] borderRadii = new float[] { 3.0f, 3.0f, 3.0f, 3.0f, 3.0f, 3.0f, 3.0f, 3.0f };
	public static  Handler handler;
	
	public VETextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
	}
	
	public VETextBox(Context context) {
		super(context);
		initView();
	}
	
	@Override
	public final  boolean setMaxLines2(int color) {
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
    	// The flags are used as a Typeface style such as Typeface.BOLD, and true is returned even
    	// when the style is unchanged.
    	setTypeface(getTypeface(), flags);
		return true;
	}


	@Override
	public final boolean setPasswordMethod( PasswordTransformationMethod tm) {
		// Null is ignored, and only a different instance replaces the current method, because the
		// comparison is by identity.
		if (tm == null) return false;
		else if (getTransformationMethod() == tm) return false;
		else  {
			setTransformationMethod(tm);

			return true;
		}
	}

	@Override
	public final boolean setText2(String value) {
		if (getLabel().contentEquals(value)) return false;
		setText(value);

		return true;
	}
			
	@Override
	public final boolean setError(String value) {
		if (getHint() != null && getHint().toString().contentEquals(value)) return false;
		else {
			setHint(value);
			return true;
		}
	}

	@Override
	public final  boolean setPadding2(int top, int right, int bottom, int left) {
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
		WidgetNode node = (WidgetNode)getTag();
		if (node == null) return false;	
		else {
			// Text may take at most two thirds of the node height, computed in integer steps: size
			// 30 with height 40 gives 45 > 40, so 40 / 3 * 2 = 26, while height 60 keeps 30.
			float textSize = node.height < size * 3/2 ? node.height / 3 * 2 : size;
			if (textSize == getTextSize()) return false;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			return true;
		}
	}
	
	
	public final void initView() {
		setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,AbsoluteLayout.LayoutParams.FILL_PARENT,0,0));
		setBackgroundResource(0);
		setFocusable(true);
		// Focus selects the whole text, so typing replaces it.
		this.setSelectAllOnFocus(true);
		setTextColor(Color.BLACK);
		setSingleLine();	
		setLines(1);
		setRawInputType(InputType.TYPE_CLASS_TEXT);
		setTextIsSelectable(true);
			
		setOnFocusChangeListener(new FocusListener(this,2));
		addTextChangedListener(new TextChangeWatcher(this,2));
	}

	@Override
	public final boolean setLineSpacing(int gravity) {
		if (getGravity() == gravity) return false;
		setGravity(gravity);
		return true;
	}
	
	@Override
	public final String getLabel() {
		return getText().toString();
	}
	

	// marks the selection with tags so it can be restored after the replacement
	public final String replaceSelected(String pattern, String replacement){
		String orgValue = getText().toString();
		AppState.logger.log("replaceValue orgValue: ",orgValue );
		
		// No selection (-1) counts as the end of the text, and positions past the end are clamped
		// to its length.
		int selStart = getSelectionStart();
		if (selStart == -1) selStart =  orgValue.length();
		selStart = Math.min(orgValue.length(), selStart);
		
		int selEnd = getSelectionEnd();
		if (selEnd == -1) selEnd =  orgValue.length();
		selEnd = Math.min(orgValue.length(), selEnd);
		// A selection made backwards starts after its end: the markers go around it in text order.
		if (selEnd < selStart) {
			int end = selStart;
			selStart = selEnd;
			selEnd = end;
		}
		StringBuffer sb = new StringBuffer(orgValue);
		sb.insert(selStart, "<select>");
		// The end moves by 8, the length of <select>, so the text abc with b selected becomes
		// a<select>b</select>c.
		sb.insert(selEnd + 8, "</select>");
		
		// pattern is a regular expression and can also match or remove the markers.
		String replacedValue = sb.toString().replaceAll(pattern, replacement);
		
		String newValue = replacedValue.replace("<select>", "").replace("</select>", "");
		
		selStart = replacedValue.indexOf("<select>");
		// Removing <select> first makes this index count in newValue: replacing b with x gives
		// a<select>x</select>c, the new text axc and the selection 1 to 2.
		selEnd =  replacedValue.replace("<select>", "")   .indexOf("</select>");
		// If the start marker was consumed, the cursor goes to the end; a lost end marker gives
		// -1, which collapses the selection onto the start.
		if (selStart == -1){
			selStart = newValue.length();
			selEnd =  newValue.length();
		}else if (selEnd < selStart){
			selEnd = selStart;
		}
		
        setText(newValue);
		setSelection(selStart ,selEnd);
		return newValue;
	}

	@Override
	public final boolean removeChildView(View w) {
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
	public final  boolean setContentHeight(int height) {
		return false;
	}
	@Override
	public final boolean setScaleType(ImageView.ScaleType st) {
		return false;
	}
	@Override
	public final boolean setHint2(String hint) {
		return false;
	}

	@Override
	public final  void reset() {
	}
}
