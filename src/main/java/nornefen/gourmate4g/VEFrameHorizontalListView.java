/*
 * Shows child views in a horizontally scrolling row, with each child sitting in its own
 * AbsoluteLayout wrapper inside a horizontal LinearLayout. addChildView and removeChildView only
 * queue ClickRecord entries (type 1 add, type 2 remove). reset later applies the entries in
 * arrival order and, if pendingEvent is not -1, posts TaskRunnable 20. draw lets a WidgetNode tag
 * paint a clip shadow beneath the normal drawing.
 */
package nornefen.gourmate4g;

import android.content.Context;
import android.graphics.Canvas;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.concurrent.LinkedBlockingQueue;

import app.core.AppState;
import app.core.ClickRecord;
import app.core.TaskRunnable;
import app.core.ViewSettings;
import app.core.WidgetNode;

public class VEFrameHorizontalListView extends HorizontalScrollView implements ViewSettings
{
    /**
     * Row of per-child wrappers; it is the scroll view's only direct child.
     */
    public final LinearLayout container;

    /**
     * -1 means nothing is pending; any other value makes reset post a TaskRunnable after draining
     * the queue.
     */
    public int pendingEvent = -1;
    public float downX = -1, downY = -1;

    /**
     * Raw FIFO filled by addChildView and removeChildView, and emptied only by reset.
     */
    public final LinkedBlockingQueue queue;

    public int scrollPosition, pendingState = 0;

    public VEFrameHorizontalListView(Context context)
    {
        super(context);

        setFocusable(false);
        setScrollbarFadingEnabled(true);

        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(false);

        queue = new LinkedBlockingQueue();

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow past the viewport, so it can scroll.
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(container);
    }

    @Override
    public final void draw(Canvas canvas)
    {
        WidgetNode node = (WidgetNode) getTag();
        // With no tag, the shadow is skipped but the view still draws. A tag of any other type
        // throws ClassCastException at the cast.
        if (node != null)
            node.drawClipShadow(canvas);

        super.draw(canvas);
    }

    @Override
    public final void reset()
    {
        ClickRecord record;
        int index;

        while (!queue.isEmpty())
        {
            record = (ClickRecord) queue.poll();

            if (record.type == 1)
            {
                AbsoluteLayout newLayout = new AbsoluteLayout(App.currentActivity);
                newLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // A view that has a parent can't be added again, so it is detached first. That
                // parent must be an AbsoluteLayout, such as a wrapper from an earlier add.
                if (record.view.getParent() != null)
                    ((AbsoluteLayout) record.view.getParent()).removeView(record.view);

                if ((index = record.index) < 0)//negative index appends
                {
                    newLayout.addView(record.view);
                    container.addView(newLayout);
                }
                else
                {
                    // Pads with empty AbsoluteLayouts so the index is in range. With 2 children
                    // and index 5, fillers go in at 2, 3 and 4, and the wrapper lands at 5. An
                    // index below the count pads nothing and shifts later children right.
                    int childIndex = container.getChildCount();
                    for (; childIndex < index; childIndex++)
                        container.addView(new AbsoluteLayout(App.currentActivity));

                    newLayout.addView(record.view);
                    container.addView(newLayout, index);
                }
            }
            else//remove
            {
                // The wrapper is removed, not the view. A view with no parent is skipped, and
                // record types other than 1 and 2 are dropped.
                if (record.type == 2 && record.view.getParent() != null)
                    container.removeView((View) record.view.getParent());

                //each added view sits in its own wrapper inside the container
            }
        }

        // Posted, not run inline, so it runs from the message queue after reset returns.
        if (pendingEvent != -1)
            post(new TaskRunnable(20, this));
    }

    @Override
    public final boolean setPadding2(int top, int right, int bottom, int left)
    {
        // The argument order differs from setPadding, which takes left first. Unchanged padding
        // returns false.
        if (top == getPaddingTop() && right == getPaddingRight() && bottom == getPaddingBottom() && left == getPaddingLeft())
            return false;

        setPadding(left, top, right, bottom);//just change self arrangement

        return true;
    }

    @Override
    public final String getLabel()
    {
        return "";
    }

    @Override
    public final boolean removeChildView(View view)
    {
        // Returns true at once, though the view stays until the next reset; the 0 index is never
        // read for removals.
        queue.add(new ClickRecord(2, view, 0));//applied in reset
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
        // The index argument is the insert index, and a negative value appends.
        queue.add(new ClickRecord(1, view, index));//applied in reset
        return true;
    }

    @Override
    public final boolean setLineSpacing(int spacing)
    {
        return false;
    }
}
