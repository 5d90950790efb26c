package nornefen.gourmate4g;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import settings.SummaryProvider;

public final class PasswordSummaryProvider
implements SummaryProvider {
    @Override
    public final CharSequence getSummary(Preference preference) {
        EditTextPreference editTextPreference = (EditTextPreference)preference;
        StringBuilder stringBuilder = new StringBuilder();
        int n = 0;
        int n2 = editTextPreference.Y.length();
        while (n < n2) {
            stringBuilder.append("*");
            ++n;
        }
        return stringBuilder;
    }
}
