package nornefen.gourmate4g;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.e0_2;
import androidx.fragment.app.s0_2;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import nornefen.cloudpos.android_client.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import preference.StartFragmentListener;

import app.core.ActionClickListener;
import app.core.AppState;
import nornefen.gourmate4g.Util;

/**
 * Settings activity. Each page fragment pushes its title string ID onto backStack when it builds
 * its preferences, and onBackPressed pops that stack to restore the previous page's title.
 */
public class SettingView
extends AppCompatActivity
implements StartFragmentListener
{

    public static final androidx.window.layout.j_2 copyClickListener = new androidx.window.layout.j_2(5);
    public static final androidx.window.layout.j_2 readOnlySummaryProvider = new androidx.window.layout.j_2(6);

    public Toolbar toolbar;
    public static Stack backStack;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // showPage casts App.currentActivity to SettingView, so this activity is expected to be
        // bound as current before any page opens.
        App.bindActivity(getApplicationContext(), this);

        // The status bar is shown by default when the preference has never been set.
        if (Util.getBooleanPref("SHOW_ANDROID_STATUS_BAR", true))
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview.
        if (!AppState.sslSettings.allowScreenshots)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.setting_main);
            // Find the Toolbar view inside the activity layout
            toolbar = (Toolbar)findViewById(R.id.toolbar);
            // Sets the Toolbar to act as the ActionBar for this Activity window.
            setSupportActionBar(toolbar);
            // Navigation button click
            toolbar.setNavigationOnClickListener(new ActionClickListener(3, this));


        // backStack is static, so it is recreated here to drop titles left over from an earlier
        // instance. It must exist before the opener task below calls showPage.
        backStack = new Stack();
        AppState.executors.execute(new SettingFragmentOpener(this));

        super.onCreate(savedInstanceState);

        AppState.screenSize.setupScreen();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        
        App.bindActivity(getApplicationContext(), this);
        // Refresh is stopped while settings are on screen. onPause starts it again.
        App.stopRefresh();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        App.startRefresh();
    }

    /**
     * The top of backStack is always the title of the page on screen. onBackPressed pops it and
     * peeks the entry below, so each pushed fragment needs exactly one push here.
     */
    public static void showPage(int str_id)
    {
		// Change TitleBar text BEFORE pushing new string ID to stack
		((SettingView)App.currentActivity).r().V(str_id);

		backStack.push(str_id);
    }

    /**
     * Root page that lists the setting headers.
     */
    public static class SettingFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void S(String rootKey)
        {
			showPage(R.string.setting);
			T(rootKey, R.xml.pref_setting_headers);
        }

    }


    public static class GeneralPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void S(String rootKey)
        {
			showPage(R.string.pref_header_general);
			T(rootKey, R.xml.pref_general);

            // Show its app version, UDID
            Preference pf_ws_addr = R("WS_ADDR");
            Preference pf_display_mode = R("DISPLAY_MODE");
            Preference pf_language = R("LANGUAGE");
            Preference pf_udid = R("UDID");
            Preference pf_version = R("VERSION");
            Preference pf_install_date = R("INSTALL_DATE");
            Preference pf_device_model = R("DEVICE_MODEL");
            Preference pf_monitor_info = R("MONITOR_INFO");
            Preference pf_android_version = R("ANDROID_VERSION");
            EditTextPreference pf_ws_access_code =  (EditTextPreference)R("WS_ACCESS_CODE");

            // Any of these keys may be absent from the XML, so every preference is null-checked
            // before use.
            if (pf_ws_addr != null)
            	pf_ws_addr.j = new StringValueSaver();
            if (pf_display_mode != null)
                pf_display_mode.j = readOnlySummaryProvider;
            if (pf_language != null)
                pf_language.j = readOnlySummaryProvider;

            if (pf_udid != null)
            {
                // ANDROID_ID is shown as the UDID.
                pf_udid.w(Settings.Secure.getString(App.appContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                pf_udid.k = copyClickListener;
            }

            if (pf_version != null)
            {
                pf_version.w(Util.getAppVersion());
                pf_version.k = copyClickListener;
            }

            if (pf_install_date != null)
            {
                Date dt = Util.getBuildDate();
                // The summary is left empty when no build date is available.
                if (dt != null)
                    pf_install_date.w((new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")).format(dt));
                else
                    pf_install_date.w("");
                pf_install_date.k = copyClickListener;
            }

            if (pf_device_model != null)
            {
                // startsWith is case-sensitive. For example, MANUFACTURER "Google" with MODEL
                // "Google Pixel" shows only the capitalized model, while "samsung" with "SM-T500"
                // shows the capitalized manufacturer, a space and the model.
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // Avoid repeating the manufacturer when the model name already starts with it
                pf_device_model.w(model.startsWith(manufacturer)
                    ? Util.capitalize(model)
                    : Util.capitalize(manufacturer) + " " + model);
                pf_device_model.k = copyClickListener;
            }

            if (pf_monitor_info != null)
            {
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager)App.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                // This produces a summary such as "1080 * 1920 (DPI: 480)".
                pf_monitor_info.w(metrics.widthPixels + " * " + metrics.heightPixels + " (DPI: " + metrics.densityDpi + ")");
                pf_monitor_info.k = copyClickListener;
            }

            if (pf_android_version != null)
            {
                pf_android_version.w(Build.VERSION.RELEASE);
                pf_android_version.k = copyClickListener;
            }

            if (pf_ws_access_code != null)
            {
                pf_ws_access_code.Z = new PasswordFieldSetup();
                pf_ws_access_code.Q = new PasswordSummaryProvider();
                pf_ws_access_code.i();
            }
        }

    }


    public static class DisplayPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void S(String rootKey)
        {
			showPage(R.string.display);
			T(rootKey, R.xml.pref_display);
        }

    }

    public static class LogPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void S(String rootKey)
        {
            showPage(R.string.pref_header_log);
            T(rootKey, R.xml.pref_log);

            Preference pf_view_log = R("VIEW_LOG");
            Preference pf_clear_all_log = R("CLEAR_ALL_LOG_NOW");

            if (pf_view_log != null)
                pf_view_log.k = new ChooseLogFileAction();
            if (pf_clear_all_log != null)
                pf_clear_all_log.k = new ClearLogFilesPreferenceClick();
        }

    }


    public static class ProtectedFunctionPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void S(String rootKey)
        {
            showPage(R.string.pref_header_protected_function);
            T(rootKey, R.xml.pref_protected_function);

            EditTextPreference pf_admin_pass =  (EditTextPreference)R("PROTECTED_FUNCTION_PASSCODE");
            if (pf_admin_pass != null)
               pf_admin_pass.Z = new PasswordInputSetup();
        }

    }


    public static class ToolsPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void S(String rootKey)
        {
                    showPage(R.string.pref_header_operation);
                    T(rootKey, R.xml.pref_operations);

                    Preference pf_clear_cached = R("CLEAR_CACHED_IMAGES");
                    Preference pf_clear_browser_caching = R("CLEAR_BROWSER_CACHING");

                    if (pf_clear_cached != null)
                        pf_clear_cached.k = new ClearImageCachePreferenceClick();
                    if (pf_clear_browser_caching != null)
                        pf_clear_browser_caching.k = new ClearBrowserCacheAction();
        }

    }


    public static class DebugPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void S(String rootKey)
        {
			showPage(R.string.pref_header_debug);
			T(rootKey, R.xml.pref_debug);
        }

    }


    public static class ThirdPartySocketApiPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void S(String rootKey)
        {
			showPage(R.string.pref_header_third_party_socket_api);
			T(rootKey, R.xml.pref_third_party_socket_api);
        }

    }


    /**
     * Opens the fragment named by the clicked preference inside setting_container. The fragment
     * currently shown is hidden rather than replaced, so onBackPressed can show it again with its
     * state intact. Returning true tells the preference framework the navigation is handled.
     */
    @Override
    public final boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref)
    {
        // Instantiate the new Fragment
        final FragmentManager fm = ((FragmentHostCallback) this.w.g).n;
        final e0_2 e0Factory = fm.E();

        final ClassLoader cl = getClassLoader();
        final androidx.fragment.app.q_2 caller2 = e0Factory.a(pref.s);

        caller2.P(pref.d());
        // Hide the current Fragment and add the new one
        androidx.fragment.app.a_2 fa2 = new androidx.fragment.app.a_2(fm);

        List<androidx.fragment.app.q_2> keep = fm.c.f();
        if (!keep.isEmpty())
        {
            androidx.fragment.app.q_2 current = keep.get(0);
            FragmentManager owner = current.w;
            // A fragment attached to a different FragmentManager cannot be hidden by this
            // transaction.
            if (owner != null && owner != fa2.q)
            {
                throw new IllegalStateException("Cannot hide Fragment attached to a different FragmentManager. Fragment "
                        + current.toString() + " is already attached to a FragmentManager.");
            }
            fa2.b(new s0_2(4, current));
        }
        // The new fragment is added with the same name string that was used to create it, which
        // also serves as its tag.
        fa2.e(R.id.setting_container, caller2, pref.s, 1);
        fa2.d(false);

        return true;
    }
    
    /**
     * With one fragment left, this is the root page, so the activity finishes with RESULT_OK.
     * Otherwise the last fragment is dropped, the one before it is shown again, and the title
     * stack is popped. backStack must stay in step with the fragment list, because peek needs an
     * entry left after the pop.
     */
    @Override
    public final void onBackPressed()
	{
        final FragmentManager fm_v4 = ((FragmentHostCallback) this.w.g).n;
		androidx.fragment.app.a_2 ft_v4 = new androidx.fragment.app.a_2(fm_v4);
		final List<androidx.fragment.app.q_2> previous_fragments_v4 = fm_v4.c.f();
		
		if (previous_fragments_v4.size() == 1)
		{
			setResult(RESULT_OK, new Intent());
			finish();
			return;
		}
		else
		{
			// The last fragment in the list is the page on screen, and the one before it becomes
			// visible.
			int idx = previous_fragments_v4.size() - 1;
			ft_v4.i(previous_fragments_v4.get(idx));
			androidx.fragment.app.q_2 previous = previous_fragments_v4.get(idx - 1);
			FragmentManager owner = previous.w;
			if (owner != null && owner != ft_v4.q)
			{
				throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment "
						+ previous.toString() + " is already attached to a FragmentManager.");
			}
			ft_v4.b(new s0_2(5, previous));
			ft_v4.d(false);
			
			// Change Title depends on the previous state
			backStack.pop();
			((SettingView)App.currentActivity).r().V((Integer)backStack.peek());
		}
	}

}
