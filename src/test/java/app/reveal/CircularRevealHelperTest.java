/*
 * Tests CircularRevealHelper through RevealFrame, a FrameLayout that hands drawing, opacity and
 * reveal state to the helper; RecordingCanvas captures what the helper draws. The static sStrategy
 * picks how the reveal is drawn. One test sets it to 0, and the After method puts back the value
 * read when the test instance was made, so the other tests see the default. The checks cover the
 * scrim, the point at which a radius counts as fully revealed, animation through
 * RevealInfoProperty, and the cached-bitmap strategy, which needs a built cache.
 */
package app.reveal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircularRevealHelperTest {
    /** A view that reveals itself through the helper, as CircularRevealView asks. */
    static final class RevealFrame extends FrameLayout implements CircularRevealView {
        final CircularRevealHelper helper;
        /**
         * Counts how often the helper asked for the view's own content to be drawn.
         */
        int contentDraws;

        RevealFrame(Context context) {
            super(context);
            helper = new CircularRevealHelper(this);
        }

        /**
         * All drawing goes through the helper, which calls drawContent back when the content must
         * be drawn.
         */
        @Override public void draw(Canvas canvas) { helper.draw(canvas); }
        // the View constructor asks before the helper exists
        @Override public boolean isOpaque() { return helper != null ? helper.shouldDrawOpaque() : super.isOpaque(); }
        @Override public void drawContent(Canvas canvas) { contentDraws++; super.draw(canvas); }
        /**
         * The content's own opacity comes from FrameLayout, separate from what the helper reports
         * for the whole view.
         */
        @Override public boolean isContentOpaque() { return super.isOpaque(); }
        @Override public void setRevealInfo(RevealInfo revealInfo) { helper.setRevealInfo(revealInfo); }
        @Override public RevealInfo getRevealInfo() { return helper.getRevealInfoCopy(); }
        @Override public void setCircularRevealOverlayDrawable(Drawable drawable) { helper.setOverlayDrawable(drawable); }
        @Override public void setCircularRevealScrimColor(int color) { helper.setScrimColor(color); }
        @Override public int getCircularRevealScrimColor() { return helper.getScrimColor(); }
        @Override public void buildCircularRevealCache() { helper.buildDrawingCache(); }
        @Override public void destroyCircularRevealCache() { helper.destroyDrawingCache(); }
    }

    /** Records the circles and rectangles drawn on it. */
    static final class RecordingCanvas extends Canvas {
        final List<String> calls = new ArrayList<>();

        /**
         * Backed by a 200 by 100 bitmap, the same size as the frame.
         */
        RecordingCanvas() { super(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)); }

        @Override public void drawCircle(float cx, float cy, float radius, Paint paint) {
            calls.add("circle " + (int) cx + "," + (int) cy + "," + (int) radius);
        }
        @Override public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Only the right and bottom edges and the paint colour in hex are recorded, which is
            // enough to recognise a full-size scrim rectangle.
            calls.add("rect " + (int) right + "x" + (int) bottom + " " + Integer.toHexString(paint.getColor()));
        }
    }

    /**
     * Read for each test instance, before any test changes the shared static.
     */
    private final int strategy = CircularRevealHelper.sStrategy;

    @After
    public void restoreStrategy() {
        CircularRevealHelper.sStrategy = strategy;
    }

    private static RevealFrame frame() {
        RevealFrame view = new RevealFrame(RuntimeEnvironment.getApplication());
        // Laid out at 200 by 100, so the reveal distances below have a fixed size.
        view.layout(0, 0, 200, 100);
        return view;
    }

    @Test
    public void drawsRevealWithScrimAndCoversWhenFullyRevealed() {
        RevealFrame view = frame();
        view.setRevealInfo(new RevealInfo(100, 50, 10));
        view.setCircularRevealScrimColor(0x80000000);
        assertTrue(view.helper.hasCircularReveal());
        // While a reveal is in progress, the view is not opaque.
        assertFalse(view.isOpaque());
        assertEquals(10f, view.getRevealInfo().radius, 0f);

        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals(1, view.contentDraws);
        // The scrim is drawn as a rectangle over the whole 200 by 100 view, in the scrim colour.
        assertTrue(canvas.calls.toString(), canvas.calls.contains("rect 200x100 80000000"));

        // a radius reaching the furthest corner counts as fully revealed; the copy gets the real distance
        view.setRevealInfo(new RevealInfo(0, 0, 500));
        assertFalse(view.helper.hasCircularReveal());
        assertEquals(CircularRevealWidget.RevealInfo.INVALID_RADIUS, view.helper.mRevealInfo.radius, 0f);
        // From (0, 0), the furthest corner is (200, 100), at sqrt(200² + 100²) ≈ 223.6; the copy
        // reports this in place of the stored invalid radius.
        assertEquals(223.6f, view.getRevealInfo().radius, 0.1f);
    }

    @Test
    public void animatesRevealToFull() {
        RevealFrame view = frame();
        ObjectAnimator animator = ObjectAnimator.ofObject(view, RevealInfoProperty.INSTANCE,
                CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                new RevealInfo(100, 50, 0), new RevealInfo(100, 50, 112));
        // Halfway from radius 0 to 112 gives 56, which is still a partial reveal.
        animator.setCurrentFraction(0.5f);
        assertEquals(56f, view.getRevealInfo().radius, 0.01f);
        assertTrue(view.helper.hasCircularReveal());
        animator.end();
        assertFalse(view.helper.hasCircularReveal());
        // 112 is beyond 111.8, the distance from the centre (100, 50) to a corner, so the end
        // counts as fully revealed and the copy reports 111.8.
        assertEquals(111.8f, view.getRevealInfo().radius, 0.1f);
    }

    @Test
    public void cachedBitmapStrategyDrawsCircleOnlyWithReadyCache() {
        CircularRevealHelper.sStrategy = 0;
        RevealFrame view = frame();
        view.setRevealInfo(new RevealInfo(100, 50, 30));
        // Under strategy 0, the reveal does not take effect until the cache exists.
        assertFalse(view.helper.hasCircularReveal());
        view.buildCircularRevealCache();
        assertTrue(view.helper.hasCircularReveal());

        RecordingCanvas canvas = new RecordingCanvas();
        int before = view.contentDraws;
        view.draw(canvas);
        // With the cache ready, the content is not drawn again; only the circle at the reveal
        // centre and radius is drawn.
        assertEquals(before, view.contentDraws);
        assertEquals("[circle 100,50,30]", canvas.calls.toString());

        view.destroyCircularRevealCache();
        assertFalse(view.helper.hasCircularReveal());
    }
}
