/*
 * Robolectric tests of app start. Building MainView makes AppState create its shared services and
 * a root WidgetNode sized to the screen, and AppState.restartApp replaces all of them. Every test
 * reads the static AppState fields only after the main looper has idled, so each one depends on
 * the work that the activity start queued having run. The Logger tests change shared preferences,
 * reload the level with loadLogLevel, and then check either the day's log file or the on-screen
 * debug buffer.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import nornefen.gourmate4g.App;
import nornefen.gourmate4g.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App start (issue 3): MainView through AppState.resetApp, a second reset, and the Logger rules
 * the start path rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds the activity and takes it through create, start and resume with setup(), which is
     * what fills the AppState fields that the tests read.
     */
    private static MainView start() {
        return Robolectric.buildActivity(MainView.class).setup().get();
    }

    /**
     * Looks the table up by name in sqlite_master with a bound parameter. moveToFirst is true only
     * when a row came back, and try-with-resources closes the cursor either way.
     */
    private static boolean tableExists(DatabaseHelper helper, String table) {
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return c.moveToFirst();
        }
    }

    @Test
    public void mainViewStartBuildsTheServicesAndARootThatFillsTheScreen() {
        start();
        // Runs the posted main-thread work, so the layout and service set-up queued during start
        // have finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        WidgetNode root = (WidgetNode) AppState.viewTree.root;
        // The root must also be found by its id through findNode, so the lookup and the root field
        // agree.
        assertSame(root, AppState.viewTree.findNode("_ROOT", 0, false));
        int w = AppState.screenSize.screenWidth, h = AppState.screenSize.screenHeight;
        assertTrue(w > 0 && h > 0);
        assertEquals(w, root.width);
        assertEquals(h, root.height);
        // the root view is laid out over the whole screen, inside the container on the content root
        assertEquals(w, root.view.getLayoutParams().width);
        assertEquals(h, root.view.getLayoutParams().height);
        assertEquals(w, root.view.getWidth());
        assertEquals(h, root.view.getHeight());
        assertSame(AppState.viewTree.container, root.view.getParent());
        assertSame(AppState.screenSize.root, AppState.viewTree.container.getParent());

        // Each entry is checked by its index, so a failing message names which service was left
        // null.
        Object[] services = {AppState.executors, AppState.logger, AppState.pauseMenu, AppState.bottomPanel,
                AppState.uiHandler, AppState.sslSettings, AppState.serverSelector, AppState.jobQueue,
                AppState.taskQueue, AppState.loadingView, AppState.overlayManager, AppState.nfcReader,
                AppState.deferredCommands, AppState.responseQueue, AppState.serverConnection, AppState.workerPool,
                AppState.imageLoader, AppState.pendingIds, AppState.blockedIds, AppState.clockTicker,
                AppState.socketClients, AppState.databaseHelper, AppState.remoteControl, AppState.pushUpgradeChecker};
        for (int i = 0; i < services.length; i++) assertNotNull("service " + i, services[i]);
        // The table must exist once the database is opened, which shows that the helper's schema
        // set-up ran.
        assertTrue(tableExists(AppState.databaseHelper, "hero_image_caches"));
    }

    @Test
    public void restartReplacesTheServicesAndCancelsTheOldPointerTrackers() {
        start();
        shadowOf(Looper.getMainLooper()).idle();
        ThreadPools oldPools = AppState.executors;
        Logger oldLogger = AppState.logger;
        DatabaseHelper oldDb = AppState.databaseHelper;
        WidgetNode oldRoot = (WidgetNode) AppState.viewTree.root;
        // The old pointer pool is kept to show that the reset builds a new one and cancels what
        // the old trackers had pending.
        PointerPool oldPointers = AppState.workerPool;
        // a tracker waiting for a long press when the app is reset
        LongPressTracker tracker = oldPointers.pool[0];
        tracker.handler = new Handler(Looper.getMainLooper());
        AtomicBoolean longClick = new AtomicBoolean();
        // Scheduled 3000 ms ahead, so it is still pending after the reset and its 1100 ms idle.
        tracker.handler.postDelayed(() -> longClick.set(true), 3000);

        AppState.restartApp("test");
        // Idling 1100 ms lets the restart's delayed steps finish on the main looper; the asserts
        // below need the new services in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertNotSame(oldPools, AppState.executors);
        // The old thread pools are shut down, not just replaced.
        assertTrue(oldPools.generalPool.isShutdown());
        assertNotSame(oldLogger, AppState.logger);
        assertNotSame(oldDb, AppState.databaseHelper);
        assertNotSame(oldPointers, AppState.workerPool);
        WidgetNode root = (WidgetNode) AppState.viewTree.root;
        assertNotSame(oldRoot, root);
        assertSame(AppState.viewTree.container, root.view.getParent());
        assertTrue(tableExists(AppState.databaseHelper, "hero_image_caches"));

        // Moving the clock past the 3000 ms delay would run the long-click callback if the restart
        // had not removed it from the handler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse("the old tracker's long click was cancelled", longClick.get());
    }

    @Test
    public void debuggableCheckReadsTheFlagsOfTheAttachedContext() {
        // The base context of the test application supplies the real ApplicationInfo.
        Context host = RuntimeEnvironment.getApplication().getBaseContext();
        // the host's app is not debuggable, so the check lets every test run on
        assertEquals(0, host.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        AtomicBoolean read = new AtomicBoolean();
        // The wrapper records whether getApplicationInfo is asked for, without changing what it
        // returns.
        Context base = new ContextWrapper(host) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                read.set(true);
                return super.getApplicationInfo();
            }
        };
        // An anonymous App whose initializer attaches the wrapper, so the check runs inside
        // attachBaseContext.
        new App() {
            {
                attachBaseContext(base);
            }
        };
        assertTrue(read.get());
    }

    @Test
    public void loggerWritesTheDaysFileAtOrAboveItsLevel() throws Exception {
        start();
        // With the level set to warn, level 4 lines are dropped and levels 3 and 2 are written; a
        // smaller number is more severe here.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("LOG_LEVEL", "warn").commit();
        Logger logger = AppState.logger;
        logger.loadLogLevel();
        logger.logTagged(4, StartTest.class, "info line");
        // The message parts are joined with no separator, giving "warn line" after the class's
        // simple name.
        logger.logTagged(3, StartTest.class, "warn ", "line");
        logger.logException(2, new IllegalStateException("broken"));
        logger.logException(4, new IllegalStateException("hidden"));

        // The file name is the log directory, then "all_", then today's date in fileDateFormat,
        // then ".log".
        File file = new File(Logger.logDirectory + "all_" + Logger.fileDateFormat.format(new Date()) + ".log");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertFalse(text.contains("info line"));
        assertTrue(text.contains("[warn] - StartTest warn line"));
        assertTrue(text.contains("[error] - java.lang.IllegalStateException: broken"));
        // An exception logged at level 4 is filtered the same way as a level 4 line.
        assertFalse(text.contains("hidden"));
    }

    @Test
    public void loggerDebugScreenKeepsTheNewestLinesAndFreesItsLock() {
        start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("DEBUG_SCREEN_ENABLED", true).commit();
        Logger logger = AppState.logger;
        logger.loadLogLevel();
        // 500 lines are far more than the 3000-character buffer holds, so the older ones must be
        // trimmed.
        for (int i = 0; i < 500; i++) logger.log("line " + i);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logger.buffer.length() <= 3000);
        // The view shows the newest line first, each followed by a newline.
        assertTrue(logger.logView.getText().toString().startsWith("line 499\nline 498\n"));

        // with no activity bound (as the boot receiver binds it) the view refresh fails
        App.bindActivity(RuntimeEnvironment.getApplication(), null);
        logger.log("no activity");
        // Even when the refresh fails, the lock taken on the buffer must have been released.
        assertFalse(logger.bufferLock.isLocked());
    }
}
