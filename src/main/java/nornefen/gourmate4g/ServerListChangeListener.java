package nornefen.gourmate4g;

import androidx.preference.Preference;

import app.core.AppState;

public final class ServerListChangeListener
implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The value must be a String; any other type throws ClassCastException before
        // serverSelector is reached.
        AppState.serverSelector.setServers((String)newValue);
        // true lets the preference save the new value.
        return true;
    }
}
