/*
 * Implemented by the tree's widget views so EditorHolder can push settings without knowing each
 * view class; the boolean results tell callers whether anything changed. reset() applies what the
 * setters left pending, and ObjectHolder calls it on each dirty node after an answer's edits.
 */
package app.core;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

/**
 * What every widget view of the tree takes from EditorHolder. Each setter returns true when it
 * changed something.
 */
public interface ViewSettings {
    // padding in the order top, right, bottom, left
    boolean setPadding2(int top, int right, int bottom, int left);

    boolean removeChildView(View child);

    // adds the child view at the index (negative: at the end)
    boolean addChildView(View child, int index);

    boolean setContentHeight(int height);

    boolean setContentWidth(int width);

    boolean setText2(String value);

    /**
     * Reads the view's label, so it returns no change flag.
     */
    String getLabel();

    // alignment (Gravity flags)
    boolean setLineSpacing(int gravity);

    boolean setScaleType(ImageView.ScaleType scaleType);

    // text or pen colour
    boolean setMaxLines2(int color);

    // font flags
    boolean setInputTypeFlags(int flags);

    boolean setPasswordMethod(PasswordTransformationMethod method);

    // image or web source
    boolean setHint2(String source);

    // applies what is pending
    void reset();

    // placeholder text
    boolean setError(String placeholder);

    boolean setTextSize2(int size);
}
