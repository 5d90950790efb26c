/*
 * Keeps every app-wide service in static fields and rebuilds all of them in resetApp. For each
 * service, resetApp first stops or releases the old instance and only then creates the new one.
 * Stopping includes shutting down pools, closing writers and the database, interrupting threads
 * and unregistering receivers, so nothing from before the reset keeps running. It then builds the
 * root of the view tree, stacks the screen's layers into screenSize and creates the image cache
 * table. Last, it sets process-wide HTTPS defaults according to sslSettings. restartApp schedules
 * a full reload on the main thread after a delay.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import input.ServiceState;
import tree.ViewTree;

import nornefen.gourmate4g.App;

import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public abstract class AppState {
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads AppState, so that
     * thread must have a Looper, normally the main thread. restartApp clears this same handler.
     */
    public static final Handler mainHandler = new Handler();
    /**
     * None of these fields is final and resetApp replaces them all, so a reference read before a
     * reset keeps pointing at the discarded instance.
     */
    public static ServerConnection serverConnection;
    public static NotificationHelper notifications;
    public static MenuDialog pauseMenu;
    public static KeyboardHost overlayManager;
    public static BottomPanel bottomPanel;
    public static PointerPool workerPool;
    public static BitmapCache imageLoader;
    public static ClockTicker clockTicker;
    public static DeferredCommands deferredCommands;
    public static EventQueue taskQueue;
    public static Logger logger;
    public static ObjectHolder responseQueue;
    public static ThreadPools executors;
    public static KeyboardInputHandler uiHandler;
    public static RemoteCommandHandler remoteControl;
    public static LoadingScreen loadingView;
    public static EventQueue jobQueue;
    public static ServerState serverSelector;
    public static ScreenScaler screenSize;
    public static PushUpgradeChecker pushUpgradeChecker;
    public static AppSettings sslSettings;
    public static IdSet pendingIds;
    public static IdSet blockedIds;
    public static DatabaseHelper databaseHelper;
    public static ViewTree viewTree;
    public static ReaderHolder socketClients;
    public static ServiceState nfcReader;

    /**
     * Must run on the main thread with App.currentActivity set, since it builds views against the
     * activity and adds and removes views. Calling it again tears down whatever the previous call
     * built.
     */
    public static void resetApp() {
        // Executors are replaced first so that the postToMain and execute calls further down go to
        // the new pools, not to the ones just shut down.
        if (executors != null) {
            ThreadPoolExecutor generalPool = executors.generalPool;
            if (generalPool != null) {
                // shutdownNow interrupts running tasks and drops queued ones, so work submitted
                // before the reset is discarded rather than finished.
                generalPool.shutdownNow();
            }
            ThreadPoolExecutor serialPool = executors.serialPool;
            if (serialPool != null) {
                serialPool.shutdownNow();
            }
            ThreadPoolExecutor queuedPool = executors.queuedPool;
            if (queuedPool != null) {
                queuedPool.shutdownNow();
            }
        }
        executors = new ThreadPools();
        // The logger is replaced early because later steps log through it. Open writers are
        // flushed before closing so buffered lines are kept.
        if (logger != null) {
            ConcurrentHashMap concurrentHashMap = logger.openWriters;
            if (concurrentHashMap != null && !concurrentHashMap.isEmpty()) {
                for (PrintWriter printWriter : (Collection<PrintWriter>) logger.openWriters.values()) {
                    printWriter.flush();
                    printWriter.close();
                }
                logger.openWriters.clear();
            }
        }
        logger = new Logger();
        // screenSize must exist before the root node and the container are sized from its
        // screenWidth and screenHeight below.
        screenSize = new ScreenScaler();
        bottomPanel = new BottomPanel();
        pauseMenu = new MenuDialog();
        if (uiHandler != null) {
            // Removing callbacks and messages with a null token drops everything the old input
            // handler had queued, so none of it fires after the reset.
            uiHandler.handler.removeCallbacksAndMessages(null);
        }
        uiHandler = new KeyboardInputHandler();
        notifications = new NotificationHelper();
        sslSettings = new AppSettings();
        // serverSelector survives resets, so its serverIndex keeps the server chosen earlier. Only
        // state goes back to 0.
        if (serverSelector == null) {
            serverSelector = new ServerState();
        }
        serverSelector.state = 0;
        if (jobQueue != null) {
            jobQueue.shutDown();
        }
        jobQueue = new EventQueue(17);
        // If the old loading screen still has a host, a ScheduledAction for it is posted to the
        // main thread through the new executors before it is replaced.
        if (!(loadingView == null || loadingView.host == null)) {
            executors.postToMain(new ScheduledAction(loadingView, 1));
        }
        loadingView = new LoadingScreen();
        KeyboardHost keyboardHost = overlayManager;
        if (keyboardHost != null) {
            keyboardHost.release();
        }
        overlayManager = new KeyboardHost();
        ServiceState serviceState = nfcReader;
        if (serviceState != null) {
            serviceState.setActive(false);
        }
        nfcReader = new ServiceState();
        deferredCommands = new DeferredCommands();
        responseQueue = new ObjectHolder(22);
        if (serverConnection != null) {
            // The old connection only gets its reconnecting flag set. It is not closed here.
            serverConnection.reconnecting = true;
        }
        serverConnection = new ServerConnection();
        serverConnection.loadServers();
        // The tree starts over with a new element map and id counter, and root is cleared before
        // the _ROOT node is looked up.
        ViewTree tree = new ViewTree(10);
        viewTree = tree;
        tree.elements = new HashMap<>();
        tree.idCounter = new AtomicInteger();
        tree.root = null;
        // The root element of the view tree covers the whole screen.
        WidgetNode rootElement = tree.findNode("_ROOT", 2, true);
        tree.root = rootElement;
        ViewGroup.LayoutParams layoutParams = rootElement.view.getLayoutParams();
        // The root view's existing layout params are reused when present, so only width and height
        // change. Otherwise it gets absolute params at the origin.
        if (layoutParams == null) {
            rootElement.view.setLayoutParams(new AbsoluteLayout.LayoutParams(screenSize.screenWidth, screenSize.screenHeight, 0, 0));
        } else {
            layoutParams.width = screenSize.screenWidth;
            layoutParams.height = screenSize.screenHeight;
        }
        // Logical and pixel sizes both take the screen size: a 1280 by 800 screen gives width and
        // pixelWidth 1280, height and pixelHeight 800, placed at 0,0.
        WidgetNode root = (WidgetNode) tree.root;
        int width = screenSize.screenWidth;
        root.width = width;
        int height = root.height = screenSize.screenHeight;
        root.pixelWidth = width;
        root.pixelHeight = height;
        root.pixelX = 0;
        root.pixelY = 0;
        // edits of "_ROOT" keep it where it is, never under itself
        root.attached = false;
        Util.log("rootFrameVE.width: ", width);
        Util.log("rootFrameVE.view.getWidth: ", ((WidgetNode) tree.root).view.getWidth());
        ((WidgetNode) tree.root).backgroundColor = 7845374;
        ((WidgetNode) tree.root).selected = true;
        // The root view goes inside a fresh full-screen AbsoluteLayout container, and that
        // container is the first layer added to screenSize.
        View container = new AbsoluteLayout(App.currentActivity);
        tree.container = container;
        container.setLayoutParams(new AbsoluteLayout.LayoutParams(screenSize.screenWidth, screenSize.screenHeight, 0, 0));
        ((AbsoluteLayout) tree.container).addView(((WidgetNode) tree.root).view);
        screenSize.addView((AbsoluteLayout) tree.container);
        // Each layer is detached from its old parent before being added, since addView throws for
        // a view that already has a parent. AbsoluteLayout draws later children over earlier ones,
        // so this order sets the stacking.
        if (loadingView.getLayout().getParent() != null) {
            ((AbsoluteLayout) loadingView.getLayout().getParent()).removeView(loadingView.getLayout());
        }
        screenSize.addView(loadingView.getLayout());
        if (bottomPanel.panel().getParent() != null) {
            ((AbsoluteLayout) bottomPanel.panel().getParent()).removeView(bottomPanel.panel());
        }
        screenSize.addView(bottomPanel.panel());
        // The overlay view is picked from keyboardManager by the same switch each time it is
        // needed: for the parent check, the detach and the add.
        KeyboardPanel keyboardLayout = overlayManager.keyboardManager;
        View overlayView;
        if (keyboardLayout == null) {
            overlayView = null;
        } else {
            switch (keyboardLayout.a) {
                case 2:
                    overlayView = (AbsoluteLayout) keyboardLayout.b;
                    break;
                default:
                    overlayView = (AbsoluteLayout) keyboardLayout.c;
                    break;
            }
        }
        if (overlayView.getParent() != null) {
            KeyboardPanel parentHolder = overlayManager.keyboardManager;
            View attachedView;
            if (parentHolder == null) {
                attachedView = null;
            } else {
                switch (parentHolder.a) {
                    case 2:
                        attachedView = (AbsoluteLayout) parentHolder.b;
                        break;
                    default:
                        attachedView = (AbsoluteLayout) parentHolder.c;
                        break;
                }
            }
            ViewGroup parent = (AbsoluteLayout) attachedView.getParent();
            KeyboardPanel removedHolder = overlayManager.keyboardManager;
            AbsoluteLayout removedLayout;
            if (removedHolder == null) {
                removedLayout = null;
            } else {
                switch (removedHolder.a) {
                    case 2:
                        removedLayout = (AbsoluteLayout) removedHolder.b;
                        break;
                    default:
                        removedLayout = (AbsoluteLayout) removedHolder.c;
                        break;
                }
            }
            parent.removeView(removedLayout);
        }
        ScreenScaler screen = screenSize;
        KeyboardPanel addedHolder = overlayManager.keyboardManager;
        AbsoluteLayout overlayLayout;
        if (addedHolder == null) {
            overlayLayout = null;
        } else {
            switch (addedHolder.a) {
                case 2:
                    overlayLayout = (AbsoluteLayout) addedHolder.b;
                    break;
                default:
                    overlayLayout = (AbsoluteLayout) addedHolder.c;
                    break;
            }
        }
        screen.addView(overlayLayout);
        if (nfcReader.getView().getParent() != null) {
            ((AbsoluteLayout) nfcReader.getView().getParent()).removeView(nfcReader.getView());
        }
        screenSize.addView((ViewGroup) nfcReader.getView());
        // Every entry of the old pool is reset before a new pool replaces it.
        if (workerPool != null) {
            for (int i = 0; i < workerPool.pool.length; i++) {
                workerPool.pool[i].reset();
            }
        }
        workerPool = new PointerPool();
        // Interrupting the old cache's loader thread asks it to stop before the new cache is made.
        if (imageLoader != null && imageLoader.loaderThread != null) {
            imageLoader.loaderThread.interrupt();
        }
        imageLoader = new BitmapCache();
        if (taskQueue != null) {
            taskQueue.shutDown();
        }
        taskQueue = new EventQueue(16);
        // Both id sets start empty after every reset.
        pendingIds = new IdSet(1);
        blockedIds = new IdSet(0);
        ClockTicker ticker = clockTicker;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That case is only logged, and loading is cleared either way.
        if (ticker != null && ticker.loading) {
            try {
                App.currentActivity.unregisterReceiver(clockTicker.handler);
            } catch (IllegalArgumentException e) {
                logger.logException(3, e);
            }
            clockTicker.loading = false;
        }
        clockTicker = new ClockTicker();
        ReaderHolder readerHolder = socketClients;
        if (readerHolder != null) {
            // The old holder is handed to a task on the new executors before a fresh holder
            // replaces it.
            executors.execute(new TaskRunnable(7, readerHolder));
        }
        socketClients = new ReaderHolder();
        if (databaseHelper != null) {
            // The old helper is closed before a new one opens the database.
            databaseHelper.close();
        }
        databaseHelper = new DatabaseHelper();
        // Write-ahead logging is switched on before any statement runs on the connection.
        databaseHelper.getWritableDatabase().enableWriteAheadLogging();
        SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
        LinkedHashMap<String, String> linkedHashMap = DbSchema.SCHEMA;
        // Builds the create statement from DbSchema.SCHEMA in insertion order after the imac_id
        // key column; an entry mapping url to TEXT would add ",url TEXT". IF NOT EXISTS makes this
        // a no-op for an existing table, so such a table never gets new columns from here.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ".concat("hero_image_caches"));
        sb.append("(imac_id INTEGER primary key autoincrement");
        for (Map.Entry<String, String> next : linkedHashMap.entrySet()) {
            sb.append(",");
            sb.append(next.getKey());
            sb.append(" ");
            sb.append(next.getValue());
        }
        sb.append(");");
        writableDatabase.execSQL(sb.toString());
        RemoteCommandHandler remoteCommandHandler = remoteControl;
        if (remoteCommandHandler != null) {
            // The old handler only has its running flag set before being replaced.
            remoteCommandHandler.running = true;
        }
        remoteControl = new RemoteCommandHandler();
        PushUpgradeChecker pushUpgradeChecker2 = pushUpgradeChecker;
        if (pushUpgradeChecker2 != null) {
            Util.log("stop checking push upgrade");
            // The old checker is turned off through its enabled flag rather than cancelled, before
            // a new one is made.
            pushUpgradeChecker2.enabled = false;
        }
        pushUpgradeChecker = new PushUpgradeChecker();
        logger.logTagged(4, AppState.class, "init");
        // The loading layout was already added above. Removing and re-adding it moves it to the
        // end of screenSize's children, over the overlay and NFC layers.
        if (loadingView.getLayout().getParent() != null) {
            ((ViewGroup) loadingView.getLayout().getParent()).removeView(loadingView.getLayout());
        }
        screenSize.addView(loadingView.getLayout());
        logger.logTagged(4, AppState.class, "before conditioning SSL validation");
        // This factory stays null when validation is on or the TLS setup fails, and then this call
        // leaves the default factory as it is.
        SSLSocketFactory sSLSocketFactory = null;
        if (sslSettings.sslValidation) {
            logger.logTagged(4, AppState.class, "normal isSSLValidation");
        } else {
            // SSL validation is switched off in the settings: accept any certificate and host name.
            logger.logTagged(4, AppState.class, "pass isSSLValidation");
            // Passing null key managers and a null random source lets the providers supply their
            // defaults; only the trust managers are set.
            TrustManager[] trustManagers = {new TrustAllManager()};
            try {
                logger.logTagged(4, AppState.class, "trust manager");
                SSLContext instance = SSLContext.getInstance("TLS");
                instance.init(null, trustManagers, null);
                sSLSocketFactory = instance.getSocketFactory();
                // The hostname verifier is replaced only once the context is built. Both it and
                // the socket factory are process-wide defaults for every HttpsURLConnection made
                // afterwards.
                HttpsURLConnection.setDefaultHostnameVerifier(new LoggingHostnameVerifier());
            } catch (GeneralSecurityException e) {
                // On failure the error is logged and the method carries on without changing either
                // default.
                logger.logTagged(2, AppState.class, "trust manager exception");
                logger.logException(2, e);
                logger.logTagged(2, AppState.class, "Required SSL standard not support in your device");
            }
        }
        if (sSLSocketFactory != null) {
            logger.logTagged(2, AppState.class, "socketFactory: " + sSLSocketFactory);
            HttpsURLConnection.setDefaultSSLSocketFactory(sSLSocketFactory);
        }
        logger.logTagged(4, AppState.class, "socketFactory done");
    }

    /**
     * Clears every pending callback and message on mainHandler, not only earlier restarts, then
     * posts a ReloadLogoutTask with reason after 1000 ms. Two calls within that second leave only
     * the second one pending.
     */
    public static void restartApp(String reason) {
        Handler handler = mainHandler;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new ReloadLogoutTask(reason, 1), 1000);
    }
}
