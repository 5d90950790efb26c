/*
 * Reacts to focus changes, with the behaviour chosen by mode. Modes 0 and 1 treat the value as the
 * MainView, set its loginState to 2 or 1, and relabel its message label (when present) with the
 * login or next string. Any other mode treats the value as a VETextBox whose tag is a WidgetNode.
 * On gaining focus it cancels pending work on the shared VETextBox.handler, dispatches event "c"
 * and shows the overlay. On losing focus it replaces that handler and posts TaskRunnable 23 on it.
 */
package app.core;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.MainView;
import nornefen.gourmate4g.VETextBox;

public final class FocusListener implements View.OnFocusChangeListener {

    public final int mode;
    public final KeyEvent.Callback value;


    public FocusListener(KeyEvent.Callback value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0: {
                if (hasFocus) {
                    MainView context = (MainView) this.value;
                    context.loginState = 2;
                    if (context.messageLabel != null)
                        context.messageLabel.setText2(context.getResources().getString(R.string.login));
                }
                break;
            }

            case 1: {
                if (hasFocus) {
                    MainView context = (MainView) this.value;
                    context.loginState = 1;
                    if (context.messageLabel != null)
                        context.messageLabel.setText2(context.getResources().getString(R.string.next));
                }
                break;
            }

            default: {
                if (hasFocus) {
                    Handler handler = VETextBox.handler;
                    // Clearing the shared handler here cancels the task another box posted when it
                    // lost focus, so moving focus straight from box to box skips that task.
                    if (handler != null)
                        handler.removeCallbacksAndMessages(null);
                    ((WidgetNode) ((VETextBox) this.value).getTag()).dispatchEventType("c", 0);
                    AppState.overlayManager.show();
                } else {
                    Handler handler = VETextBox.handler;
                    if (handler != null)
                        handler.removeCallbacksAndMessages(null);
                    // The zero delay still defers TaskRunnable 23 until after this focus callback
                    // returns, which leaves room for the next box's focus gain to cancel it.
                    VETextBox.handler = new Handler();
                    VETextBox.handler.postDelayed(new TaskRunnable(23, this), 0);
                }
                break;
            }
        }

    }
}
