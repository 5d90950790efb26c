/*
 * Lets animators read and write a view's reveal info under the name circularReveal by forwarding
 * to the view's getter and setter.
 */
package app.reveal;

import android.util.Property;

import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

/**
 * Property for animating the reveal info of a {@link CircularRevealView}.
 */
public final class RevealInfoProperty extends Property<CircularRevealView, RevealInfo> {
  public static final RevealInfoProperty INSTANCE = new RevealInfoProperty();

  public RevealInfoProperty() {
    super(RevealInfo.class, "circularReveal");
  }

  @Override
  public void set(CircularRevealView revealView, RevealInfo revealInfo) {
    // The value is passed straight to the view, so whether it is copied is up to the view's
    // setter.
    revealView.setRevealInfo(revealInfo);
  }

  @Override
  public RevealInfo get(CircularRevealView revealView) {
    return revealView.getRevealInfo();
  }
}
