package nornefen.gourmate4g;

import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.k0_2;

import nornefen.cloudpos.android_client.R;

/**
 * Each run places a fresh SettingView.SettingFragment in R.id.setting_container, so no fragment
 * state carries over between runs.
 */
public final class SettingFragmentOpener
implements Runnable {
    public final SettingView view;

    public SettingFragmentOpener(SettingView settingView) {
        this.view = settingView;
    }

    @Override
    public final void run() {
        k0_2 fragmentManager = ((FragmentHostCallback)this.view.w.g).n;
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.j(R.id.setting_container, new SettingView.SettingFragment());
        transaction.d(false);
    }
}
