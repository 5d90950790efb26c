/*
 * Keeps a text value in an AppCompatEditText that takes no focus and measures to zero size, so it
 * holds text without showing it. setText2 and getLabel are the only working setter and getter; the
 * rest return false or do nothing.
 */
package nornefen.gourmate4g;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import app.core.ViewSettings;

public class VEKeyboardReader extends AppCompatEditText implements ViewSettings {

	public VEKeyboardReader(Context context) {
		super(context);
		setFocusable(false);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reports 0 by 0 whatever the parent offers, so the field takes no room in any layout.
		setMeasuredDimension(0, 0);
	}

	@Override
	public final  boolean setText2(String value) {
		// Returns false when the text already matches, which skips setText and any listeners it
		// would notify; a null value throws in contentEquals.
		if (getLabel().contentEquals(value)) return false;
		setText(value);
		return true;
	}
	@Override
	public final String getLabel() {
		return getText().toString();
	}

	@Override
	public final  boolean setPadding2(int top, int right, int bottom, int left) {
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
	@Override
	public final boolean addChildView(View w, int p) {
		return false;
	}
	@Override
	public final boolean setLineSpacing(int padding) {
		return false;
	}
	@Override
	public final boolean removeChildView(View w) {
		return false;
	}
}
