/*
 * Puts a new SettingFragment into the setting_container of the given SettingView, replacing any
 * fragment already there.
 */
package nornefen.gourmate4g;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import nornefen.cloudpos.android_client.R;

public final class SettingFragmentOpener
implements Runnable {
    public final SettingView view;

    public SettingFragmentOpener(SettingView settingView) {
        this.view = settingView;
    }

    @Override
    public final void run() {
        FragmentManager fragmentManager = this.view.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.setting_container, new SettingView.SettingFragment());
        // commit schedules the change rather than applying it at once, and throws if the activity
        // has already saved its state.
        transaction.commit();
    }
}
