/*
 * Handles clicks on the main screen, selected by kind. Kinds 0 and 2 forward the click to the
 * setting or menu container, kind 1 opens the settings, and other kinds show the pause menu.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.MainView;
import nornefen.gourmate4g.SettingView;

public final class MainClickListener implements View.OnClickListener {
  public final int kind;
  public final MainView mainView;

  public MainClickListener(MainView mainView, int kind) {
    this.kind = kind;
    this.mainView = mainView;
  }

  @Override
  public void onClick(View view) {
    switch (kind) {
      case 0:
        mainView.settingContainer.performClick();
        return;
      case 1:
        AppState.logger.logTagged(4, MainView.class, "setting clicked");
        // Outside nornefenMode, the settings ask for an access code typed into a masked
        // single-line field, and the Enter and Cancel listeners decide what happens next.
        if (!AppState.serverSelector.nornefenMode) {
          AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
          builder.setTitle(R.string.setting_access_code);
          EditText editText = new EditText(mainView);
          editText.setSingleLine();
          editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
          builder.setView(editText);
          builder.setPositiveButton(R.string.enter, new PasscodeClickListener(this, editText));
          builder.setNegativeButton(R.string.cancel, new CancelClickListener(0, this));
          builder.show();
        } else {
          AppState.logger.logTagged(4, MainView.class, "setting without passcode in debug mode");
          AppState.logger.handler.removeCallbacksAndMessages(null);
          Intent intent = new Intent();
          intent.setClass(mainView, SettingView.class);
          // Pending logger handler messages are dropped first, then SettingView is started with
          // request code 1000, which comes back with its result.
          mainView.startActivityForResult(intent, 1000);
        }
        return;
      case 2:
        mainView.menuContainer.performClick();
        return;
      default:
        AppState.logger.logTagged(4, MainView.class, "menu button clicked");
        AppState.pauseMenu.showMenu();
        return;
    }
  }
}
