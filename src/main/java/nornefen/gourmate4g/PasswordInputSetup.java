package nornefen.gourmate4g;

import android.widget.EditText;

import settings.EditTextInitializer;

public final class PasswordInputSetup
implements EditTextInitializer {
    @Override
    public final void initEditText(EditText editText) {
        editText.setInputType(129);
        // Clears any prefilled text so the editor always opens empty.
        editText.getText().clear();
    }
}
