/*
 * Shows child views in a vertically scrolling column, with each child sitting in its own
 * AbsoluteLayout wrapper inside a vertical LinearLayout. addChildView and removeChildView only
 * queue ClickRecord entries (type 1 add, type 2 remove). reset later applies them in arrival order
 * and, if pendingEvent is not -1, posts TaskRunnable 21. draw paints nothing unless a WidgetNode
 * tag is set and shown in the tree, and then layers shadow, content and border.
 */
package nornefen.gourmate4g;

import android.content.Context;
import android.graphics.Canvas;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.concurrent.LinkedBlockingQueue;

import app.core.AppState;
import app.core.TaskRunnable;
import app.core.ClickRecord;
import app.core.ViewSettings;
import app.core.WidgetNode;

public class VEFrameListView extends ScrollView implements ViewSettings
{
    /**
     * Column of wrappers; it is the scroll view's single child.
     */
    public final LinearLayout container;
    public int pendingEvent = -1;
    public float downX = -1, downY = -1;
    /**
     * Raw FIFO of ClickRecord entries, applied and emptied only by reset.
     */
    public final LinkedBlockingQueue queue;
    public int scrollPosition, pendingState = 0;

    public VEFrameListView(Context context)
    {
        super(context);

        setFocusable(false);
        setScrollbarFadingEnabled(true);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true);

        queue = new LinkedBlockingQueue();

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // LayoutParams here is the FrameLayout one inherited through ScrollView. WRAP_CONTENT
        // height lets the column outgrow the viewport and scroll.
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(container);
    }

    //must call setTag first;
    @Override
    public final void draw(Canvas canvas)
    {
        {
            WidgetNode node;
            // With no tag, nothing is drawn, not even the children. A tag of another type throws
            // ClassCastException.
            if ((node = (WidgetNode) getTag()) == null)
                return;

            if(!node.isShownInTree())
                return;

            // The shadow is drawn first so it sits beneath the content, and the border last so it
            // sits on top.
            node.drawClipShadow(canvas);
            super.draw(canvas);
            node.drawBorder(canvas);
            return;
        }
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
                // The wrapper fills the column's width and takes its child's height.
                newLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // Detaches a view still held by an earlier wrapper, because adding a view that
                // already has a parent throws. The cast expects that parent to be an
                // AbsoluteLayout.
                if (record.view.getParent() != null)
                    ((AbsoluteLayout) record.view.getParent()).removeView(record.view);

                if ((index = record.index) < 0)
                {
                    newLayout.addView(record.view);
                    container.addView(newLayout);
                }
                else
                {
                    int childIndex = container.getChildCount();

                    // With 3 children and index 3, no fillers are added and the wrapper goes last.
                    // With index 6, fillers land at 3, 4 and 5 first.
                    while (childIndex < index)
                    {
                        container.addView(new AbsoluteLayout(App.currentActivity));
                        childIndex++;
                    }

                    newLayout.addView(record.view);
                    container.addView(newLayout, index);
                }
            }
            else//remove
            {
                // Removes the view's wrapper. A view that was never added, or was already removed,
                // has no parent and is skipped.
                if (record.type == 2 && record.view.getParent() != null)
                    container.removeView((View) record.view.getParent());
            }
        }
        // Posts TaskRunnable 21, where the horizontal list posts 20. It runs later from the
        // message queue.
        if (pendingEvent != -1)
            post(new TaskRunnable(21, this));
    }

    @Override
    public final boolean setPadding2(int top, int right, int bottom, int left)
    {
        if (top == getPaddingTop() && right == getPaddingRight() && bottom == getPaddingBottom() && left == getPaddingLeft())
            return false;

        setPadding(left, top, right, bottom);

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
        // Returns true before anything changes; the removal happens at the next reset.
        queue.add(new ClickRecord(2, view, 0));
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
        queue.add(new ClickRecord(1, view, index));
        // Returns true for any view, including one already queued or shown.
        return true;
    }

    @Override
    public final boolean setLineSpacing(int spacing)
    {
        return false;
    }

}
