/*
 * A non-focusable plain View that only stores a text string, changed through setText2 and read
 * through getLabel, while its other ViewSettings setters return false and reset does nothing.
 */
package nornefen.gourmate4g;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import app.core.ViewSettings;

public class VEForwarder extends View implements ViewSettings
{
    /**
     * Fixed at 100001 for every instance by the constructor.
     */
    public final int viewId;
    /**
     * Starts as null, but the constructor sets it to "", so setText2 always compares against a
     * non-null string.
     */
    public String text = null;

    public VEForwarder(Context context)
    {
        super(context);

        viewId = 100001;
        text = "";

        setFocusable(false);
    }

    @Override
    public final boolean setText2(String text)
    {
        // Unchanged text returns false and leaves the field alone; a null argument throws
        // NullPointerException in contentEquals.
        if (this.text.contentEquals(text))
            return false;

        this.text = text;

        return true;
    }

    @Override
    public final String getLabel()
    {
        // Returns the last text accepted by setText2, or "" before any.
        return text;
    }

    /**
     * No children are kept, so removal and addition both report false.
     */
    @Override
    public final boolean removeChildView(View view)
    {
        return false;
    }

    @Override
    public final boolean setMaxLines2(int maxLines)
    {
        return false;
    }

    @Override
    public final boolean setInputTypeFlags(int flags)
    {
        return false;
    }

    @Override
    public final boolean setPasswordMethod(PasswordTransformationMethod method)
    {
        return false;
    }

    @Override
    public final boolean setHint2(String hint)
    {
        return false;
    }

    @Override
    public final void reset()
    {
    }

    @Override
    public final boolean setError(String error)
    {
        return false;
    }

    @Override
    public final boolean setPadding2(int top, int right, int bottom, int left)
    {
        return false;
    }

    @Override
    public final boolean setContentHeight(int height)
    {
        return false;
    }

    @Override
    public final boolean setScaleType(ImageView.ScaleType st)
    {
        return false;
    }

    @Override
    public final boolean setTextSize2(int ts)
    {
        return false;
    }

    @Override
    public final boolean setContentWidth(int width)
    {
        return false;
    }

    @Override
    public final boolean addChildView(View view, int index)
    {
        return false;
    }

    @Override
    public final boolean setLineSpacing(int spacing)
    {
        return false;
    }
}
