/*
 * On a dialog button click, dismisses the dialog, saves the first checked item under key as a
 * boolean preference and then runs callback if it is set.
 */
package app.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;

public final class PreferenceClickListener implements DialogInterface.OnClickListener {
  public final ArrayList checkedItems;
  public final SharedPreferences.Editor editor;
  public final String key;
  public final Runnable callback;

  public PreferenceClickListener(ArrayList checkedItems, SharedPreferences.Editor editor, String key) {
    this.checkedItems = checkedItems;
    this.editor = editor;
    this.key = key;
    callback = null;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
    // Only index 0 is read; a null element throws NullPointerException when it is unboxed.
    if ((Boolean) checkedItems.get(0)) {
      editor.putBoolean(key, true);
    } else {
      editor.putBoolean(key, false);
    }
    // apply updates the preferences in memory at once and writes them to disk in the background.
    editor.apply();
    if (callback != null)
      callback.run();
  }
}
