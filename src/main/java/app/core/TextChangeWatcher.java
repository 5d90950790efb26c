/*
 * Reacts to finished text edits for three kinds of target. Kind 0 debounces login input on a
 * MainView, kind 1 debounces swipe card input on a VESwipeCardReader, and other kinds copy a
 * VETextBox's text into its WidgetNode tag.
 */
package app.core;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import nornefen.gourmate4g.MainView;
import nornefen.gourmate4g.VESwipeCardReader;
import nornefen.gourmate4g.VETextBox;

public final class TextChangeWatcher implements TextWatcher {
  public final int kind;
  public final KeyEvent.Callback target;

  @Override
  public void afterTextChanged(Editable editable) {
    switch (kind) {
      case 0:
        // Each edit cancels the pending task and schedules a new one after the UI delay, so only
        // the last edit in a burst runs TaskRunnable 15.
        Util.log("login: " + editable.toString());
        ((MainView) target).handler.removeCallbacksAndMessages(null);
        ((MainView) target).handler.postDelayed(new TaskRunnable(15, this), AppState.uiHandler.getDelay());
        return;
      case 1:
        VESwipeCardReader reader = (VESwipeCardReader) target;
        // The old handler's tasks are cancelled before a fresh Handler replaces it, so only the
        // task for the latest edit runs.
        if (reader.handler != null) {
          reader.handler.removeCallbacksAndMessages(null);
          reader.handler = null;
        }
        reader.handler = new Handler();
        reader.handler.postDelayed(new AppTask(this, 13, editable), AppState.uiHandler.getDelay());
        return;
      default:
        Object tag = ((VETextBox) target).getTag();
        // A text box with no tag stores nothing.
        if (tag != null)
          ((WidgetNode) tag).setValue(editable.toString(), false);
        return;
    }
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
  }

  public TextChangeWatcher(KeyEvent.Callback target, int kind) {
    this.kind = kind;
    this.target = target;
  }
}
