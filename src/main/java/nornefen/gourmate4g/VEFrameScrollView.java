/*
 * Keeps an inner AbsoluteLayout content layer pinned at 0,0 inside this AbsoluteLayout and changes
 * it directly rather than through a queue. Children go straight into and out of that layer.
 * setContentWidth and setContentHeight write accepted sizes into the layer's shared layout params.
 * draw paints nothing unless a WidgetNode tag is set and shown in the tree, and otherwise layers
 * shadow, content and border.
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
 * An AbsoluteLayout with one content layer. setContentHeight and setContentWidth set the content
 * size, addChildView adds a child and removeChildView removes it.
 */
public class VEFrameScrollView extends AbsoluteLayout implements ViewSettings
{
    public final AbsoluteLayout content;
    /**
     * The same object is given to addView, so writing its width or height resizes the layer at the
     * next layout pass.
     */
    public final AbsoluteLayout.LayoutParams contentParams;

    public boolean touchActive, autoScroll, flinging, scrollingX, scrollingY, clipToBounds;
    /**
     * Start at -1 so the first non-negative size always differs and is applied; for example,
     * setContentWidth(0) on a new view returns true.
     */
    public int width = -1, height = -1;

    public float touchStartX = -1, touchStartY = -1;
    public float lastTouchX = -1, lastTouchY = -1;
    public int scrollX = 0, scrollY = 0;

    public float velocityX = -1, velocityY = -1;
    public int contentHeight, contentWidth;

    public WidgetNode callback;

    public VEFrameScrollView(Context context)
    {
        super(context);

        setFocusable(false);
        content = new AbsoluteLayout(context);
        // MATCH_PARENT both ways at x 0, y 0 until a content size is set.
        contentParams = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
        this.addView(content, contentParams);

        content.setScrollbarFadingEnabled(true);
        content.setHorizontalScrollBarEnabled(true);
        content.setVerticalScrollBarEnabled(true);
    }

    @Override
    public final void draw(Canvas canvas)
    {
        {
            WidgetNode node;
            // Without a tag, neither the view nor its children are drawn.
            if ((node = (WidgetNode) getTag()) == null)
            {
                return;
            }

            if(!node.isShownInTree())
                return;

            // The shadow goes below the drawn content and the border above it.
            node.drawClipShadow(canvas);
            super.draw(canvas);
            node.drawBorder(canvas);
            return;
        }
    }

    @Override
    public final String getLabel()
    {
        return "";
    }

    @Override
    public final boolean setPadding2(int top, int right, int bottom, int left)
    {
        if (top == getPaddingTop() && right == getPaddingRight() && bottom == getPaddingBottom() && left == getPaddingLeft())
            return false;

        setPadding(left, top, right, bottom);//just change self arrangement;

        return true;
    }

    @Override
    public final boolean removeChildView(View view)
    {
        // Acts at once on the content layer. Removing a view that isn't there changes nothing, yet
        // true is returned.
        content.removeView(view);
        return true;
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
    public final boolean setText2(String text)
    {
        return false;
    }

    @Override
    public final boolean setError(String error)
    {
        return false;
    }

    @Override
    public final boolean setContentHeight(int contentHeight)
    {
        // The parameter shadows the contentHeight field, which stays untouched; the last accepted
        // value is kept in height.
        if (height == contentHeight)
            return false;

        // Negative values are refused, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) can't be set
        // here, and the params keep their last value.
        if (contentHeight < 0)
            return false;

        height = contentHeight;
        contentParams.height = contentHeight;

        return true;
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
        if (this.width == width)
            return false;

        // Same rule as for height: setContentWidth(-2) returns false and the width stays as it
        // was.
        if (width < 0)
            return false;

        this.width = width;
        contentParams.width = width;

        return true;
    }

    @Override
    public final boolean addChildView(View view, int index)
    {
        // The index is ignored and the view is appended. A view that already has a parent makes
        // addView throw.
        content.addView(view);
        return true;
    }

    @Override
    public final boolean setLineSpacing(int spacing)
    {
        return false;
    }

}
