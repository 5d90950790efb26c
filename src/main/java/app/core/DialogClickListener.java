/*
 * Dismisses the dialog on any button click and then runs action if one was given; every kind takes
 * the same steps.
 */
package app.core;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
  public final Runnable action;
  public final int kind;

  public DialogClickListener(Runnable runnable, int kind) {
    this.kind = kind;
    action = runnable;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    switch (kind) {
      case 0:
        dialogInterface.dismiss();
        // With a null action the click only closes the dialog.
        if (action != null)
          action.run();
        return;
      case 1:
        dialogInterface.dismiss();
        if (action != null)
          action.run();
        return;
      default:
        dialogInterface.dismiss();
        if (action != null)
          action.run();
        return;
    }
  }
}
