/*
 * Adds to RevealTarget the operations a view offers for a circular reveal: getting and setting the
 * reveal info and scrim color, setting an overlay drawable, and building or destroying a cache.
 */
package app.reveal;

import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

/**
 * A view that can be shown with a circular reveal.
 */
public interface CircularRevealView extends RevealTarget {
  void setRevealInfo(RevealInfo revealInfo);
  RevealInfo getRevealInfo();

  void setCircularRevealOverlayDrawable(Drawable drawable);

  void setCircularRevealScrimColor(int scrimColor);
  int getCircularRevealScrimColor();

  void buildCircularRevealCache();
  void destroyCircularRevealCache();
}
