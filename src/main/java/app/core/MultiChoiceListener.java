package app.core;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
  public final ArrayList checkedItems;

  public MultiChoiceListener(ArrayList checkedItems) {
    this.checkedItems = checkedItems;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
    if (isChecked) {
      // The list holds one state per item, so the item's state is replaced. A which outside the
      // list throws IndexOutOfBoundsException.
      checkedItems.set(which, Boolean.TRUE);
    } else {
      checkedItems.set(which, Boolean.FALSE);
    }
  }
}
