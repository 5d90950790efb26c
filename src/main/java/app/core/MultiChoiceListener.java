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
      // add inserts at which and shifts later entries rather than replacing them. A which beyond
      // the list size throws IndexOutOfBoundsException.
      checkedItems.add(which, Boolean.TRUE);
    } else {
      checkedItems.add(which, Boolean.FALSE);
    }
  }
}
