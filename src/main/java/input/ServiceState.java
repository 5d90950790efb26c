package input;

import android.view.View;
import android.widget.AbsoluteLayout;

import nornefen.gourmate4g.App;

/**
 * The NFC reader fed by the local companion program ("nfc_in"): active while the screen holds card
 * reader nodes, to which a value it sends is handed (AppTask case 12). Its view is a full-screen layer,
 * GONE while inactive.
 */
public final class ServiceState {
    public boolean active = false;
    public final AbsoluteLayout view;

    public ServiceState() {
        view = new AbsoluteLayout(App.currentActivity);
        view.setVisibility(View.GONE);
    }

    public final View getView() {
        return view;
    }

    public final void setActive(boolean active) {
        this.active = active;
        view.setVisibility(active ? View.VISIBLE : View.GONE);
    }
}
