/*
 * Sets the editor's input type on each bind and empties it, so the stored value never shows
 * prefilled.
 */
package nornefen.gourmate4g;

import android.widget.EditText;

import androidx.preference.EditTextPreference;

public final class PasswordFieldSetup
implements EditTextPreference.OnBindEditTextListener {
    @Override
    public final void onBindEditText(EditText editText) {
        editText.setInputType(129);
        editText.getText().clear();
    }
}
