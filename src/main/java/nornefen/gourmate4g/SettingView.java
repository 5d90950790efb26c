/*
 * Hosts a settings screen made of preference pages stacked in one container. onCreate posts a
 * SettingFragmentOpener to the main handler, and each page's onCreatePreferences then calls
 * showPage, which titles the toolbar and pushes that title's string ID onto the static backStack.
 * Tapping an entry that names a fragment reaches onPreferenceStartFragment, which hides the top
 * page and adds the new one. onBackPressed removes the top page, shows the one below and restores
 * its title from backStack, or ends the activity when one page is left. App refresh is stopped
 * while the screen is resumed and restarted on pause.
 */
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import nornefen.cloudpos.android_client.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import app.core.ActionClickListener;
import app.core.AppState;
import app.core.Util;

public class SettingView
extends AppCompatActivity
implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
{

    /**
     * Shared by the General page, where it is the click listener of every read-only info row.
     */
    public static final PreferenceListener copyClickListener = new PreferenceListener(5);
    /**
     * Set as the change listener of the display mode and language entries.
     */
    public static final PreferenceListener readOnlySummaryProvider = new PreferenceListener(6);

    public Toolbar toolbar;
    /**
     * Holds the title string IDs of the open pages, one per page with the top page last.
     * onBackPressed pops it as it removes a page, so it must stay in step with the fragment list.
     */
    public static Stack backStack;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        App.bindActivity(getApplicationContext(), this);

        // The status bar is shown unless this preference is set to false.
        if (Util.getBooleanPref("SHOW_ANDROID_STATUS_BAR", true))
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        if (!AppState.sslSettings.allowScreenCapture)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The layout must supply the toolbar and the setting_container that pages are added to.
        setContentView(R.layout.setting_main);
            // Find the Toolbar view inside the activity layout
            toolbar = (Toolbar)findViewById(R.id.toolbar);
            // Sets the Toolbar to act as the ActionBar for this Activity window.
            setSupportActionBar(toolbar);
            // Navigation button click
            toolbar.setNavigationOnClickListener(new ActionClickListener(3, this));


        // The stack is static, so it is recreated here to drop titles left by an earlier instance.
        backStack = new Stack();
        // Posted rather than run here, so the first page opens on a later pass of the main loop,
        // after the toolbar is already the support action bar that showPage titles.
        App.mainHandler.post(new SettingFragmentOpener(this));

        super.onCreate(savedInstanceState);

        AppState.screenSize.setupScreen();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        
        App.bindActivity(getApplicationContext(), this);
        // Refresh is paused while settings are in front and resumed in onPause.
        App.stopRefresh();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        App.startRefresh();
    }

    /**
     * Called from every page's onCreatePreferences, so each created page pushes one title.
     * App.currentActivity must be a SettingView whose support action bar exists, or the cast or
     * setTitle call fails.
     */
    public static void showPage(int str_id)
    {
		// Change TitleBar text BEFORE pushing new string ID to stack
		((SettingView)App.currentActivity).getSupportActionBar().setTitle(str_id);

		backStack.push(str_id);
    }

    /**
     * Root page listing the headers that open the other pages through onPreferenceStartFragment.
     */
    public static class SettingFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
			showPage(R.string.setting);
			setPreferencesFromResource(R.xml.pref_setting_headers, rootKey);
        }

    }


    public static class GeneralPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
			showPage(R.string.pref_header_general);
			setPreferencesFromResource(R.xml.pref_general, rootKey);

            // Show its app version, UDID
            Preference pf_ws_addr = findPreference("WS_ADDR");
            Preference pf_display_mode = findPreference("DISPLAY_MODE");
            Preference pf_language = findPreference("LANGUAGE");
            Preference pf_udid = findPreference("UDID");
            Preference pf_version = findPreference("VERSION");
            Preference pf_install_date = findPreference("INSTALL_DATE");
            Preference pf_device_model = findPreference("DEVICE_MODEL");
            Preference pf_monitor_info = findPreference("MONITOR_INFO");
            Preference pf_android_version = findPreference("ANDROID_VERSION");
            // The cast fails if WS_ACCESS_CODE is declared as some other preference type.
            EditTextPreference pf_ws_access_code =  (EditTextPreference)findPreference("WS_ACCESS_CODE");

            // Each lookup returns null when the XML has no entry with that key, so every hookup
            // below is guarded.
            if (pf_ws_addr != null)
            	pf_ws_addr.setOnPreferenceChangeListener(new ServerListChangeListener());
            if (pf_display_mode != null)
                pf_display_mode.setOnPreferenceChangeListener(readOnlySummaryProvider);
            if (pf_language != null)
                pf_language.setOnPreferenceChangeListener(readOnlySummaryProvider);

            if (pf_udid != null)
            {
                // ANDROID_ID is the system's hexadecimal device identifier, shown here as the
                // UDID.
                pf_udid.setSummary(Settings.Secure.getString(App.appContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                pf_udid.setOnPreferenceClickListener(copyClickListener);
            }

            if (pf_version != null)
            {
                pf_version.setSummary(Util.getAppVersion());
                pf_version.setOnPreferenceClickListener(copyClickListener);
            }

            if (pf_install_date != null)
            {
                Date dt = Util.getBuildDate();
                // Without a build date the summary is set empty, replacing any summary from the
                // XML.
                if (dt != null)
                    pf_install_date.setSummary((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(dt));
                else
                    pf_install_date.setSummary("");
                pf_install_date.setOnPreferenceClickListener(copyClickListener);
            }

            if (pf_device_model != null)
            {
                // For example, manufacturer "Maker" with model "Maker Z5" shows the model alone,
                // while model "Z5" shows "Maker" capitalized, a space, then "Z5". startsWith is
                // case-sensitive, so model "maker Z5" still gets the name prepended.
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // Avoid repeating the manufacturer when the model name already starts with it
                pf_device_model.setSummary(model.startsWith(manufacturer)
                    ? Util.capitalize(model)
                    : Util.capitalize(manufacturer) + " " + model);
                pf_device_model.setOnPreferenceClickListener(copyClickListener);
            }

            if (pf_monitor_info != null)
            {
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager)App.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                // For example "1080 * 1920 (DPI: 480)".
                pf_monitor_info.setSummary(metrics.widthPixels + " * " + metrics.heightPixels + " (DPI: " + metrics.densityDpi + ")");
                pf_monitor_info.setOnPreferenceClickListener(copyClickListener);
            }

            if (pf_android_version != null)
            {
                pf_android_version.setSummary(Build.VERSION.RELEASE);
                pf_android_version.setOnPreferenceClickListener(copyClickListener);
            }

            if (pf_ws_access_code != null)
            {
                // The bind listener runs each time the edit dialog's text field is bound; the
                // summary provider decides what the row shows for the stored value.
                pf_ws_access_code.setOnBindEditTextListener(new PasswordFieldSetup());
                pf_ws_access_code.setSummaryProvider(new PasswordSummaryProvider());
            }
        }

    }


    public static class DisplayPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
			showPage(R.string.display);
			setPreferencesFromResource(R.xml.pref_display, rootKey);
        }

    }

    public static class LogPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            showPage(R.string.pref_header_log);
            setPreferencesFromResource(R.xml.pref_log, rootKey);

            Preference pf_view_log = findPreference("VIEW_LOG");
            Preference pf_clear_all_log = findPreference("CLEAR_ALL_LOG_NOW");

            if (pf_view_log != null)
                pf_view_log.setOnPreferenceClickListener(new ChooseLogFileAction());
            if (pf_clear_all_log != null)
                pf_clear_all_log.setOnPreferenceClickListener(new ClearLogFilesPreferenceClick());
        }

    }


    public static class ProtectedFunctionPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            showPage(R.string.pref_header_protected_function);
            setPreferencesFromResource(R.xml.pref_protected_function, rootKey);

            EditTextPreference pf_admin_pass =  (EditTextPreference)findPreference("PROTECTED_FUNCTION_PASSCODE");
            if (pf_admin_pass != null)
               pf_admin_pass.setOnBindEditTextListener(new PasswordInputSetup());
        }

    }


    public static class ToolsPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
                    showPage(R.string.pref_header_operation);
                    setPreferencesFromResource(R.xml.pref_operations, rootKey);

                    Preference pf_clear_cached = findPreference("CLEAR_CACHED_IMAGES");
                    Preference pf_clear_browser_caching = findPreference("CLEAR_BROWSER_CACHING");

                    if (pf_clear_cached != null)
                        pf_clear_cached.setOnPreferenceClickListener(new ClearImageCachePreferenceClick());
                    if (pf_clear_browser_caching != null)
                        pf_clear_browser_caching.setOnPreferenceClickListener(new ClearBrowserCacheAction());
        }

    }


    public static class DebugPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
			showPage(R.string.pref_header_debug);
			setPreferencesFromResource(R.xml.pref_debug, rootKey);
        }

    }


    public static class ThirdPartySocketApiPreferenceFragment
    extends PreferenceFragmentCompat
    {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
			showPage(R.string.pref_header_third_party_socket_api);
			setPreferencesFromResource(R.xml.pref_third_party_socket_api, rootKey);
        }

    }


    /**
     * Pages are added without the fragment back stack, so back navigation depends on
     * onBackPressed. The page below is hidden, not replaced, so it keeps its state. Returning true
     * tells the preference framework the navigation was handled.
     */
    @Override
    public final boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref)
    {
        // Instantiate the new Fragment
        final FragmentManager fm = getSupportFragmentManager();
        // getFragment is the class name set on the preference; it also serves as the transaction
        // tag.
        final Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());

        fragment.setArguments(pref.getExtras());
        // Hide the current Fragment and add the new one
        FragmentTransaction transaction = fm.beginTransaction();

        // The last fragment in the manager's list is taken as the page on top.
        List<Fragment> fragments = fm.getFragments();
        if (!fragments.isEmpty())
        {
            transaction.hide(fragments.get(fragments.size() - 1));
        }
        transaction.add(R.id.setting_container, fragment, pref.getFragment());
        transaction.commit();

        return true;
    }
    
    /**
     * Unwinds one page per press. For example, with fragments [root, general] and backStack
     * [setting, pref_header_general], general is removed, root is shown, the stack becomes
     * [setting] and the title reads setting.
     */
    @Override
    public final void onBackPressed()
	{
        final FragmentManager fm_v4 = getSupportFragmentManager();
		FragmentTransaction ft_v4 = fm_v4.beginTransaction();
		final List<Fragment> previous_fragments_v4 = fm_v4.getFragments();
		
		// With only the root page left, the activity finishes with RESULT_OK and an empty intent.
		if (previous_fragments_v4.size() == 1)
		{
			setResult(RESULT_OK, new Intent());
			finish();
			return;
		}
		else
		{
			// Showing the page below does not run its onCreatePreferences again, so its title has
			// to come from the stack rather than from showPage.
			int idx = previous_fragments_v4.size() - 1;
			ft_v4.remove(previous_fragments_v4.get(idx));
			ft_v4.show(previous_fragments_v4.get(idx - 1));
			ft_v4.commit();
			
			// Change Title depends on the previous state
			backStack.pop();
			((SettingView)App.currentActivity).getSupportActionBar().setTitle((Integer)backStack.peek());
		}
	}

}
