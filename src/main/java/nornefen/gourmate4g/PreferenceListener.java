package nornefen.gourmate4g;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.preference.Preference;

/**
 * Preference listeners of the settings pages, chosen by selector: 5 copies the clicked
 * preference's summary to the clipboard, 6 accepts the new value so that it is saved (the summary
 * follows the value through the XML's simple summary provider).
 */
public final class PreferenceListener
implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    public final int selector;

    public PreferenceListener(int selector) {
        this.selector = selector;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (this.selector == 5) {
            ((ClipboardManager) App.appContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(preference.getTitle(), preference.getSummary()));
        }
        return true;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
