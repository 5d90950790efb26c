/*
 * Draws a RevealTarget's content inside a circle, optionally covered by a scrim color and with a
 * drawable centered on the circle. The drawing strategy is picked once by API level. setRevealInfo
 * stores a radius that covers the whole view as Float.MAX_VALUE, and draw() uses
 * hasCircularReveal() to choose between the reveal path and plain drawing. Strategy 0 shows a
 * reveal only between buildDrawingCache() and destroyDrawingCache().
 */
package app.reveal;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;
import com.google.android.material.math.MathUtils;

/**
 * Draws a circular reveal of its target view.
 *
 * <p>On older platforms the reveal is drawn from a cached bitmap of the view.
 */
public final class CircularRevealHelper {
  /**
   * The target whose content is revealed.
   */
  public final RevealTarget mRevealTarget;

  /**
   * Defines the circular reveal parameters.
   */
  public RevealInfo mRevealInfo;

  /**
   * The paint that draws the cached bitmap.
   *
   * <p>Used only by strategy 0.
   */
  public final Paint mBitmapPaint;

  /**
   * The paint responsible for scrimming the target.
   */
  public final Paint mScrimPaint;

  /**
   * The clip path that clips the canvas when strategy 1 is used.
   */
  public final Path mClipPath;

  /**
   * The drawable drawn centered on the reveal center.
   */
  public Drawable mOverlayDrawable;

  /**
   * Whether the drawing cache is being built.
   */
  public boolean mIsBuildingCache;

  /**
   * Whether the cache can be drawn; used only by strategy 0.
   */
  public boolean mIsCacheReady;

  /**
   * The target cast to a View; the constructor throws ClassCastException if the target is not a
   * View.
   */
  public final View mView;

  /**
   * The strategy used on this platform: 0 draws a cached bitmap, 1 clips the canvas to a path,
   * 2 draws the target directly.
   */
  public static int sStrategy;

  static {
    // API 21 and later get 2, API 18 to 20 get 1, and anything older gets 0.
    if (Build.VERSION.SDK_INT >= 21) {
      sStrategy = 2;
    } else if (Build.VERSION.SDK_INT >= 18) {
      sStrategy = 1;
    } else {
      sStrategy = 0;
    }
  }

  public CircularRevealHelper(RevealTarget revealTarget) {
    mRevealTarget = revealTarget;
    mView = (View) revealTarget;

    mView.setWillNotDraw(false);
    mClipPath = new Path();
    // Flags 7 combine anti-aliasing, bitmap filtering and dithering. The scrim paint starts fully
    // transparent, so no scrim is drawn until a color with some alpha is set.
    mBitmapPaint = new Paint(7);
    mScrimPaint = new Paint(1);
    mScrimPaint.setColor(0);
  }

  public void buildDrawingCache() {
    if (sStrategy == 0) {
      mIsBuildingCache = true;
      mIsCacheReady = false;
      mView.buildDrawingCache();
      Bitmap drawingCache = mView.getDrawingCache();
      // If the platform cache is missing, the view is rendered into a new ARGB bitmap of its own
      // size. A zero-size view gets no bitmap, and the shader stays as it was.
      if (drawingCache == null && mView.getWidth() != 0 && mView.getHeight() != 0) {
        drawingCache = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(drawingCache));
      }
      if (drawingCache != null) {
        mBitmapPaint.setShader(new BitmapShader(drawingCache, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
      }
      // While mIsBuildingCache is true, draw() skips the scrim and the overlay, and mIsCacheReady
      // being false makes hasCircularReveal() false, so the cache captures only the plain content.
      mIsBuildingCache = false;
      mIsCacheReady = true;
    }
  }

  public void destroyDrawingCache() {
    if (sStrategy == 0) {
      mIsCacheReady = false;
      mView.destroyDrawingCache();
      mBitmapPaint.setShader(null);
      mView.invalidate();
    }
  }

  public void draw(Canvas canvas) {
    if (hasCircularReveal()) {
      switch (sStrategy) {
        case 0:
          // Filling the circle with the shader paint shows the cached image only inside it.
          canvas.drawCircle(mRevealInfo.centerX, mRevealInfo.centerY, mRevealInfo.radius, mBitmapPaint);
          if (shouldDrawScrim()) {
            canvas.drawCircle(mRevealInfo.centerX, mRevealInfo.centerY, mRevealInfo.radius, mScrimPaint);
          }
          break;
        case 1:
          // The save count lets restoreToCount undo the clip afterwards.
          int save = canvas.save();
          canvas.clipPath(mClipPath);
          mRevealTarget.drawContent(canvas);
          if (shouldDrawScrim()) {
            canvas.drawRect(0.0f, 0.0f, mView.getWidth(), mView.getHeight(), mScrimPaint);
          }
          canvas.restoreToCount(save);
          break;
        case 2:
          // The content is drawn unclipped, and this strategy draws no circle.
          mRevealTarget.drawContent(canvas);
          if (shouldDrawScrim()) {
            canvas.drawRect(0.0f, 0.0f, mView.getWidth(), mView.getHeight(), mScrimPaint);
          }
          break;
        default:
          throw new IllegalStateException("Unsupported strategy " + sStrategy);
      }
    } else {
      mRevealTarget.drawContent(canvas);
      if (shouldDrawScrim()) {
        canvas.drawRect(0.0f, 0.0f, mView.getWidth(), mView.getHeight(), mScrimPaint);
      }
    }
    boolean drawOverlay = false;
    if (!this.mIsBuildingCache && this.mOverlayDrawable != null && this.mRevealInfo != null) {
      drawOverlay = true;
    }
    if (drawOverlay) {
      Rect bounds = this.mOverlayDrawable.getBounds();
      // Centers the overlay on the reveal center: a center of (100, 80) with 40x20 bounds
      // translates by (80, 70), and the second translate restores the canvas.
      float dx = this.mRevealInfo.centerX - (((float) bounds.width()) / 2.0f);
      float dy = this.mRevealInfo.centerY - (((float) bounds.height()) / 2.0f);
      canvas.translate(dx, dy);
      this.mOverlayDrawable.draw(canvas);
      canvas.translate(-dx, -dy);
    }
  }

  public RevealInfo getRevealInfoCopy() {
    if (this.mRevealInfo == null) {
      return null;
    }
    // Returns a copy with the MAX_VALUE marker replaced by the real radius; for example, center
    // (0, 0) in a 100x50 view gives about 111.8.
    RevealInfo revealInfo = new RevealInfo(this.mRevealInfo);
    if (revealInfo.radius == Float.MAX_VALUE) {
      revealInfo.radius = MathUtils.distanceToFurthestCorner(revealInfo.centerX, revealInfo.centerY, 0, 0, mView.getWidth(), mView.getHeight());
    }
    return revealInfo;
  }

  public void setOverlayDrawable(Drawable drawable) {
    mOverlayDrawable = drawable;
    mView.invalidate();
  }

  public void setScrimColor(int color) {
    mScrimPaint.setColor(color);
    mView.invalidate();
  }

  public void setRevealInfo(RevealInfo revealInfo) {
    if (revealInfo == null) {
      mRevealInfo = null;
    } else {
      if (mRevealInfo == null) {
        // The fields are copied rather than keeping the caller's object, so later changes to the
        // argument do not reach this helper.
        mRevealInfo = new RevealInfo(revealInfo);
      } else {
        float centerX = revealInfo.centerX;
        float centerY = revealInfo.centerY;
        float radius = revealInfo.radius;
        mRevealInfo.centerX = centerX;
        mRevealInfo.centerY = centerY;
        mRevealInfo.radius = radius;
      }
      // A radius that covers the whole view is stored as "fully revealed".
      if (revealInfo.radius + 1.0E-4f >= MathUtils.distanceToFurthestCorner(revealInfo.centerX, revealInfo.centerY, 0, 0, mView.getWidth(), mView.getHeight())) {
        // The 1e-4 margin lets a radius that falls just short of the corner distance because of
        // float rounding still count as full.
        mRevealInfo.radius = Float.MAX_VALUE;
      }
    }
    // Only strategy 1 uses the clip path. It is rebuilt on every change and left empty when the
    // info is null.
    if (sStrategy == 1) {
      mClipPath.rewind();
      if (mRevealInfo != null) {
        mClipPath.addCircle(mRevealInfo.centerX, mRevealInfo.centerY, mRevealInfo.radius, Path.Direction.CW);
      }
    }
    mView.invalidate();
  }

  public boolean hasCircularReveal() {
    boolean fullyRevealed = mRevealInfo == null || mRevealInfo.radius == Float.MAX_VALUE;
    // Strategy 0 shows a reveal only when info is set, its radius is not the full marker and the
    // cache is ready; the other strategies need only the first two conditions.
    return sStrategy == 0 ? (fullyRevealed || !mIsCacheReady) ? false : true : !fullyRevealed;
  }

  public int getScrimColor() {
    return mScrimPaint.getColor();
  }

  public boolean shouldDrawOpaque() {
    // Drawing is opaque only when nothing is clipped away, because a circle leaves the corners
    // uncovered.
    return mRevealTarget.isContentOpaque() && !hasCircularReveal();
  }

  public boolean shouldDrawScrim() {
    // No scrim is drawn while the cache is being built, or when the color is fully transparent.
    return !mIsBuildingCache && Color.alpha(mScrimPaint.getColor()) != 0;
  }
}
