package app.reveal;

import android.graphics.Canvas;

/**
 * A view whose content can be revealed by {@link CircularRevealHelper}.
 */
public interface RevealTarget {
  /**
   * Returns whether the target's own content is opaque.
   */
  boolean isContentOpaque();

  /**
   * Draws the target's own content.
   */
  void drawContent(Canvas canvas);
}
