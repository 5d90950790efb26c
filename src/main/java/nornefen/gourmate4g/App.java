/*
 * Application subclass that, while being constructed, raises the AES key-length limit through
 * reflection when it is below 256 bits, starts a debugger watchdog thread, and ends the process if
 * a tracer or hook is detected. Once the base context is attached, it also ends the process for
 * debuggable builds. Activities call bindActivity on create and resume to store the current
 * activity, context and two system services in static fields, and to reapply the saved locale and
 * window flags. startRefresh and stopRefresh are called from onPause and onResume; they queue
 * status runnables for each third-party port and post or remove the refresh timer on the main
 * handler.
 */
package nornefen.gourmate4g;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import app.core.AppState;
import app.core.DebuggerWatchdog;
import app.core.ForegroundRunnable;
import app.core.PosStatusRunnable;
import app.core.SecurityUtil;
import app.core.Util;
import state.ApplicationState;

public class App extends Application {

    /**
     * Runs before any Context exists, so only context-free work happens here; appState and
     * refreshTask are static, so each construction replaces them.
     */
    public App() {
        appState = new ApplicationState();
        refreshTask = new ForegroundRunnable();

        // Increase max key length
        int maxKeyLength;
        try {
            // When the limit is already at least 256, the whole reflection block is skipped.
            maxKeyLength = Cipher.getMaxAllowedKeyLength("AES");
            if (maxKeyLength < 256) {
                // Builds a permission collection whose all_allowed flag is set to true.
                Class<?> allPermissionCollection = Class.forName("javax.crypto.CryptoAllPermissionCollection");
                Constructor<?> numc1 = allPermissionCollection.getDeclaredConstructor();
                numc1.setAccessible(true);
                Object numo1 = numc1.newInstance();
                Field numf1 = allPermissionCollection.getDeclaredField("all_allowed");
                numf1.setAccessible(true);
                numf1.setBoolean(numo1, true);

                // That collection is put into a new CryptoPermissions map under the wildcard key
                // "*".
                Class<?> allPermissions = Class.forName("javax.crypto.CryptoPermissions");
                Constructor<?> numc2 = allPermissions.getDeclaredConstructor();
                numc2.setAccessible(true);
                Object numo2 = numc2.newInstance();
                Field numf2 = allPermissions.getDeclaredField("perms");
                numf2.setAccessible(true);
                ((Map) numf2.get(numo2)).put("*", numo1);

                // defaultPolicy is static and final, so its FINAL bit is cleared through
                // Field.modifiers before the new permissions object is set; null is the target
                // because the field is static.
                Field f2 = Class.forName("javax.crypto.JceSecurityManager").getDeclaredField("defaultPolicy");
                f2.setAccessible(true);
                Field mf = Field.class.getDeclaredField("modifiers");
                mf.setAccessible(true);
                mf.setInt(f2, f2.getModifiers() & ~Modifier.FINAL);
                f2.set(null, numo2);

                // The limit is read again so the check below sees whether the override took
                // effect.
                maxKeyLength = Cipher.getMaxAllowedKeyLength("AES");
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing class or field or denied access, aborts
            // construction of the application.
            throw new RuntimeException("Failed manually overriding key-length permissions.", e);
        }
        // Reached both when no override was needed and after it ran; it throws only if the limit
        // is still below 256.
        if (maxKeyLength < 256) {
            throw new RuntimeException("Failed manually overriding key-length permissions.");
        }

        // anti-debug
        Thread t = new Thread(new DebuggerWatchdog(), "checkDebuggerThread");
        // As a daemon, the watchdog does not keep the process alive by itself.
        t.setDaemon(true);
        t.start();

        // anti-trace
        if (SecurityUtil.isTracerAttached()) {
            Log.wtf("TraceDetect", "App is under trace");
            System.exit(0);
        }

        // hook detection
        if (SecurityUtil.isHookDetected()) System.exit(0);
    }

    /**
     * The application info is read once the base context is attached: the constructor has none yet.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // exit when the app is debuggable
        boolean d = false;
        try {
            // FLAG_DEBUGGABLE is a bit in flags, and the mask is nonzero only for debuggable
            // builds; any exception leaves d false and the app keeps running.
            ApplicationInfo ai = this.getApplicationInfo();
            d = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {
        }
        if (d) System.exit(0);
    }

    /**
     * With a null activity, as the boot receiver passes, only the context and the two services are
     * set, and the locale and window steps are skipped.
     */
    public static void bindActivity(Context context, Activity activity){
        App.currentActivity = activity;
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(currentActivity == null) return;

        //RestoreLocale
        int currentLocale = Integer.parseInt(Util.getStringPref("LANGUAGE", "-1"));
        if (currentLocale == -1){
            currentLocale = 0; // en
            // Example: zh_TW lowercases to zh_tw, which contains tw and gives 1; zh_CN gives 2;
            // en_US matches neither and stays 0. Locale.ENGLISH keeps the lowercasing independent
            // of the device language.
            String locale = Locale.getDefault().toString().toLowerCase(Locale.ENGLISH);
            if (locale.contains("tw") || locale.contains("hk") || locale.contains("zh_mo"))
                currentLocale = 1; //zh-TW
            else if (locale.contains("cn"))
                currentLocale = 2; // zh-Hans
        }

        Configuration currentConfig = new Configuration();
        // 1 and 2 select the two Chinese locales; any other value, including an unknown saved
        // index, falls back to US English.
        switch (currentLocale) {
            case 1:
                // setLocale is used from API 24 (N); older releases assign the public locale
                // field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    currentConfig.setLocale(Locale.TRADITIONAL_CHINESE);
                }else{
                    currentConfig.locale = Locale.TRADITIONAL_CHINESE;
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    currentConfig.setLocale(Locale.SIMPLIFIED_CHINESE);
                }else{
                    currentConfig.locale = Locale.SIMPLIFIED_CHINESE;
                }
                break;
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    currentConfig.setLocale(Locale.US);
                }else{
                    currentConfig.locale = Locale.US;
                }
                break;
        }

        // Both the application resources and the activity's base-context resources get the new
        // configuration, so strings from either load in the chosen language.
        appContext.getResources().updateConfiguration(currentConfig, appContext.getResources().getDisplayMetrics());
        currentActivity.getBaseContext().getResources().updateConfiguration(currentConfig, appContext.getResources().getDisplayMetrics());

        // When unset, HARDWARE_ACCELERATION defaults to off and SCREEN_ALWAYS_ON to on.
        if (Util.getBooleanPref("HARDWARE_ACCELERATION", false)){
            currentActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }else{
            currentActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        if (Util.getBooleanPref("SCREEN_ALWAYS_ON", true)){
            currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static Activity currentActivity;
    public static Context appContext;
    public static ApplicationState appState;
    public static NotificationManager notificationManager;
    public static LayoutInflater layoutInflater;

    /**
     * The no-argument Handler takes the looper of the thread that first loads App, which is the
     * thread constructing the Application.
     */
    public static final Handler mainHandler = new Handler();
    public static ForegroundRunnable refreshTask;

    /**
     * Called when an activity pauses: each port gets a PosStatusRunnable with flag 1 on the shared
     * executor, and if the timer is enabled refreshTask runs after 1000 ms.
     */
    public static void startRefresh() {
        // thirdparty
        ArrayList<Integer> Posports = AppState.serverSelector.getThirdPartyPorts();
        if (!Posports.isEmpty()) {
            for (Integer calPort : Posports) {
                // Null entries in the port list are skipped.
                if (calPort == null) continue;
                AppState.executors.execute(new PosStatusRunnable(calPort, 1));
            }
        }

        // timer
        if (AppState.sslSettings.isTimerEnabled()) mainHandler.postDelayed(refreshTask, 1000);
    }

    /**
     * Counterpart run on resume: each port gets a PosStatusRunnable with flag 0, and any pending
     * refreshTask post is removed from mainHandler.
     */
    public static void stopRefresh() {
        // thirdparty
        ArrayList<Integer> Posports = AppState.serverSelector.getThirdPartyPorts();
        if (!Posports.isEmpty()) {
            for (Integer calPort : Posports) {
                if (calPort == null) continue;
                AppState.executors.execute(new PosStatusRunnable(calPort, 0));
            }
        }

        // timer
        if (AppState.sslSettings.isTimerEnabled()) mainHandler.removeCallbacks(refreshTask);
    }

}
