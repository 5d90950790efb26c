package nornefen.gourmate4g;

import java.io.Serializable;

import settings.ValueChangeHandler;
import app.core.AppState;

public final class StringValueSaver
implements ValueChangeHandler {
    @Override
    public final void onValueChanged(Serializable serializable) {
        // The value must be a String; any other type throws ClassCastException before
        // serverSelector is reached.
        AppState.serverSelector.select((String)serializable);
    }
}
