package protection;

import android.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import app.core.CancelClickListener;
import app.core.PasscodeClickListener;
import app.core.TaskRunnable;
import app.core.Util;
import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;

/**
 * Runs a pause-menu function, first asking for PROTECTED_FUNCTION_PASSCODE when the function's
 * setting (key) is on.
 */
public final class ProtectedFunctions {
    public static void runProtected(String key, TaskRunnable action) {
        if (!Util.getBooleanPref(key, false)) {
            action.run();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(App.currentActivity);
        builder.setTitle(R.string.protected_function_passcode);
        EditText editText = new EditText(App.currentActivity);
        editText.setSingleLine();
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        builder.setView(editText);
        builder.setPositiveButton(R.string.enter, new PasscodeClickListener(editText, action));
        builder.setNegativeButton(R.string.cancel, new CancelClickListener(1, editText));
        builder.show();
    }
}
