/*
 * Login screen activity. On create it binds itself to App, applies window preferences, resets
 * shared state, clears the selected servers and starts a session timer. attemptLogin checks the
 * card, user and password inputs, then calls doLogin. doLogin reloads logging and SSL settings,
 * stores the credentials in the server selector, and runs a LoginTask on the thread pool with two
 * ConnectRunnable callbacks. Setting and menu views and the hero logo are looked up by id in
 * AppState.viewTree and wired to MainClickListener; an OK result from the settings screen triggers
 * a reload on the next resume.
 */
package nornefen.gourmate4g;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import app.core.KeyboardPanel;

import nornefen.cloudpos.android_client.R;

import java.io.File;
import java.util.concurrent.Semaphore;

import json.JsonObject;
import app.core.AppState;
import app.core.Logger;
import app.core.LoginTask;
import app.core.MainClickListener;
import app.core.ConnectRunnable;
import app.core.ServerConnection;
import app.core.TaskRunnable;
import app.core.Util;

public class MainView extends Activity {

    public int loginState = 1;
    /**
     * Set by onActivityResult when settings return OK; read and cleared in onResume.
     */
    public boolean settingsChanged = false;

    public VEFrameView menuContainer;
    public VEImageView2 menuIcon;
    public VEFrameView settingContainer;
    public VEImageView2 settingIcon;

    /**
     * One permit: while a login holds it, tryAcquire in attemptLogin fails, so extra taps are
     * dropped rather than queued.
     */
    public final Semaphore loginLock = new Semaphore(1);

    public VESwipeCardReader cardReader;
    public VETextBox userNameBox;
    public VETextBox passwordBox;
    public VELabel messageLabel;
    public Handler handler;

    /**
     * Flag passed to every viewTree.findNode lookup in this class.
     */
    public static final int defaultFlag = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Binding and the window settings run before super.onCreate.
        App.bindActivity(getApplicationContext(), this);
        applyWindowSettings();
        AppState.resetApp();

        AppState.logger.logTagged(Log.INFO, MainView.class, "init");
        AppState.serverSelector.setServers(null);
        startSessionTimer();

        super.onCreate(savedInstanceState);
        if (!AppState.sslSettings.allowScreenCapture) this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    // start/stop foregroundThread
    @Override
    public final void onPause() {
        super.onPause();
        App.startRefresh();
    }

    @Override
    public final void onResume() {
        super.onResume();
        App.bindActivity(getApplicationContext(), this);

        // The refresh stays stopped while this screen is visible; onPause restarts it.
        App.stopRefresh();

        // Example: RESULT_OK from request 1000 sets the flag; this resume reapplies window flags
        // and restarts the app once, and clearing the flag first keeps a later resume from
        // repeating it.
        if (settingsChanged) {
            settingsChanged = false;
            applyWindowSettings();
            AppState.restartApp("reload redirect to logout: ".concat("reset app after setting"));
        }
    }

    public static void attemptLogin(MainView mainView, String user){
        // Does nothing unless the selector state is 0 and the lock was free. A missing view counts
        // as an empty string.
        if (AppState.serverSelector.state == 0 && mainView.loginLock.tryAcquire()) {
            AppState.logger.logTagged(Log.INFO, MainView.class, "performLogin");
            String swipeCardReaderValue = mainView.cardReader == null ? "" : mainView.cardReader.getText().toString();
            String userNameValue = mainView.userNameBox == null ? "" : mainView.userNameBox.getText().toString();
            String passwordValue = mainView.passwordBox == null ? "" : mainView.passwordBox.getText().toString();

            // anonymous
            if (user.contentEquals("anonymous")) {
                // proceed to login
            }
            // swipe card
            else if (!swipeCardReaderValue.isEmpty()){
                // proceed to login
            }
            // check if user and password is empty
            else {
                // Reached only when the user is not anonymous and no card was swiped; an empty
                // field shows a toast, resets the selector to state 0 and releases the lock before
                // returning.
                if (userNameValue.isEmpty()) {
                    AppState.logger.logTagged(Log.INFO, MainView.class, "please_enter_user_name");
                    Util.showToast(R.string.please_enter_user_name);
                    AppState.serverSelector.update(0, null, null, null, null, null, null);
                    mainView.loginLock.release();
                    return;
                } else if (passwordValue.isEmpty()) {
                    AppState.logger.logTagged(Log.INFO, MainView.class, "please_enter_password");
                    Util.showToast(R.string.please_enter_password);
                    AppState.serverSelector.update(0, null, null, null, null, null, null);
                    mainView.loginLock.release();
                    return;
                }
            }

            // reset all selected servers and perform login
            AppState.serverSelector.setServers(null);
            // The user argument is passed as extra and the typed name as user; code and extraInfo
            // are null on this path.
            mainView.doLogin(userNameValue, swipeCardReaderValue, passwordValue, null, user, null);
        }
    }

    // perform login, need to reset all selected servers before calling this
    public final void doLogin(String user, String swipeCardReaderValue, String password, String code, String extra, JsonObject extraInfo){
        // Removes every pending post on the logger handler, including the idle task from
        // startSessionTimer, before the settings reload.
        AppState.logger.handler.removeCallbacksAndMessages(null);
        AppState.logger.loadLogLevel();
        AppState.sslSettings.load();
        // State 1 is stored before the task starts; attemptLogin proceeds only while the state is
        // 0.
        AppState.serverSelector.update(1, swipeCardReaderValue, user, password, code, extra, extraInfo);

        AppState.logger.logTagged(Log.INFO, AppState.class, "performLogin user: ", user);
        AppState.logger.logTagged(Log.INFO, AppState.class, "performLogin swipeCardReaderValue: ", swipeCardReaderValue);
        ServerConnection serverConnection = AppState.serverConnection;
        // Indexes 0 and 1 choose the callback behaviour in ConnectRunnable; LoginTask takes
        // secondCallback before firstCallback.
        ConnectRunnable firstCallback = new ConnectRunnable(this, 0);
        ConnectRunnable secondCallback = new ConnectRunnable(this, 1);
        // loadServers is called on this thread before the task is scheduled.
        serverConnection.loadServers();
        new LoginTask(serverConnection, user, password, swipeCardReaderValue, code, extra, extraInfo,
                secondCallback, firstCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public final void startSessionTimer() {
        Logger logger = AppState.logger;
        if(logger.purgeWhenIdle){
            // 300000 ms is five minutes; this task is posted only when purgeWhenIdle is set.
            logger.handler.postDelayed(new TaskRunnable(14, logger), 300000L);
        }
        // The index-2 ConnectRunnable runs on the shared executor whatever purgeWhenIdle is.
        AppState.executors.execute(new ConnectRunnable(this, 2));
    }

    public final void applyWindowSettings(){
        // The status bar is shown by default; hiding it adds FLAG_FULLSCREEN.
        if (Util.getBooleanPref("SHOW_ANDROID_STATUS_BAR", true)){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // From API 26 (O), the native keyboard may take focus only if both keyboard preferences
        // allow it; otherwise FLAG_ALT_FOCUSABLE_IM is added. Below O neither flag is changed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Util.getBooleanPref("ENABLE_ON_SCREEN_KEYBOARD", true) && Util.getBooleanPref("USE_ANDROID_NATIVE_KEYBOARD", false)){
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }else{
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }

        // root check
        SharedPreferences mPrefs = this.getApplicationContext().getSharedPreferences("ignore", 0);
        // The check and warning run only while root_device in the "ignore" preferences is false;
        // the same key is passed to showWarningDialog.
        if(!mPrefs.getBoolean("root_device", false))
            if (checkRoot()) {
                Util.showWarningDialog("root_device", getString(R.string.this_device_is_rooted));
            }
    }

    public final void bindSettingViews(){
        // findNode results are cast directly; touch listeners are cleared and click listeners with
        // indexes 0 and 1 are set.
        settingContainer = (VEFrameView) AppState.viewTree.findNode("login_setting_container", defaultFlag, false).view;
        settingIcon = (VEImageView2) AppState.viewTree.findNode("login_ic_setting", defaultFlag, false).view;
        settingContainer.setOnTouchListener(null);
        settingIcon.setOnTouchListener(null);
        settingIcon.setOnClickListener(new MainClickListener(this, 0));
        settingContainer.setOnClickListener(new MainClickListener(this, 1));
    }

    public final void bindMenuViews(){
        // Same wiring as bindSettingViews, with listener indexes 2 and 3.
        menuContainer = (VEFrameView) AppState.viewTree.findNode("login_menu_container", defaultFlag, false).view;
        menuIcon = (VEImageView2) AppState.viewTree.findNode("login_ic_menu", defaultFlag, false).view;
        menuContainer.setOnTouchListener(null);
        menuIcon.setOnTouchListener(null);
        menuIcon.setOnClickListener(new MainClickListener(this, 2));
        menuContainer.setOnClickListener(new MainClickListener(this, 3));
    }

    public VEImageView2 heroLogo;

    public final void bindHeroLogo() {
        heroLogo = (VEImageView2) AppState.viewTree.findNode("login_hero_logo", defaultFlag, false).view;
        // A missing or non-numeric LOGIN_PAGE_LOGO leaves the index at 0; only 2 hides the logo,
        // and every other value shows it.
        int loginPageLogoIndex = 0;
        try {
            loginPageLogoIndex = Integer.parseInt(Util.getStringPref("LOGIN_PAGE_LOGO", "0"));
        } catch (NumberFormatException ignored) {
        }
        if (loginPageLogoIndex != 2) {
            heroLogo.setVisibility(View.VISIBLE);
        } else {
            heroLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                   Intent imageReturnedIntent) {
        // Only request 1000 with RESULT_OK marks settings as changed; other requests and results
        // are ignored.
        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK) {
                    AppState.logger.logTagged(Log.INFO, MainView.class, "REQUEST_SETTING");
                    settingsChanged = true;
                }
                break;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, not auto-repeats, is handled: a visible keyboard overlay is
        // hidden, otherwise the pause menu opens; either way the key is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            AppState.logger.logTagged(Log.INFO, MainView.class, "KEYCODE_BACK");
            KeyboardPanel overlay = AppState.overlayManager.keyboardManager;
            if (overlay != null && ((AbsoluteLayout) overlay.b).getVisibility() == View.VISIBLE) {
                AppState.overlayManager.hide();
            } else AppState.pauseMenu.showMenu();
            return true;
        } else if (AppState.uiHandler.handleKey(null, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static boolean checkRoot() {
        boolean devRooted = false;
        // Looks for an su file in these five directories; the first match stops the search.
        String[] possibleSuPath = new String[] {
                "/system/bin/",
                "/system/xbin/",
                "/system/sbin/",
                "/sbin/",
                "/vendor/bin/"
        };
        try {
            for (String path : possibleSuPath) {
                File file = new File(path + "su");
                if (file.exists()) {
                    devRooted = true;
                    break;
                }
            }
        } catch (Exception e) {
            // If a check throws, devRooted keeps the value it had so far.
            e.printStackTrace();
        }

        return devRooted;
    }
}
