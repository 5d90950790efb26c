/*
 * Shows an EditTextPreference's value as one asterisk per character, hiding its content while
 * revealing its length.
 */
package nornefen.gourmate4g;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

public final class PasswordSummaryProvider
implements Preference.SummaryProvider {
    @Override
    public final CharSequence provideSummary(Preference preference) {
        EditTextPreference editTextPreference = (EditTextPreference)preference;
        StringBuilder stringBuilder = new StringBuilder();
        int n = 0;
        int n2 = editTextPreference.getText().length();
        // Example: a value "abcd" gives "****"; an empty value gives an empty summary.
        while (n < n2) {
            stringBuilder.append("*");
            ++n;
        }
        return stringBuilder;
    }
}
