/*
 * Checks the app's local links by driving a fully started MainView under Robolectric: status lines
 * sent to loopback ports on pause and resume, the background notice, the crash log, the forwarder
 * widget's socket round trip, the push-upgrade dialog polled from a CloudServer, and the boot
 * receiver. Each test writes its shared preferences before start() builds the activity, so the app
 * reads them when it is created. Tests advance the main looper through MainLooper's idle and
 * await, then read results from AppState, Robolectric shadows or a loopback listener. The @After
 * method resets the static AppState parts and waits for background work, so nothing from one test
 * reaches the next.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static app.core.MainLooper.await;
import static app.core.MainLooper.edit;
import static app.core.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import nornefen.gourmate4g.BootReceiver;
import nornefen.gourmate4g.MainView;
import nornefen.gourmate4g.VEForwarder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stub.CloudServer;

/**
 * Local links (issue 9): third-party status messages, the socket forwarder, push-upgrade notices
 * and the boot start, each through a started MainView (remote commands: SessionTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * Static, so the clients outlive each test instance. Entries are only added and never removed,
     * so every client stays referenced for the whole run.
     */
    private static final List<Object> OPENED_CLIENTS = new ArrayList<>();

    /**
     * Opened by listen() or by the forwarder test. Closing it in stop() makes a blocked accept()
     * throw, which ends the thread reading from it.
     */
    private ServerSocket listener;

    @After
    public void stop() throws Exception {
        // AppState is static and outlives this test's activity, so these flags are put back here
        // before the next test starts its own app.
        if (AppState.remoteControl != null) AppState.remoteControl.running = true;
        if (AppState.pushUpgradeChecker != null) AppState.pushUpgradeChecker.enabled = false;
        if (listener != null) listener.close();
        // A socket client reports itself closed when a reset drops it and when it is finalized,
        // and while logged out that report restarts the app: the clients this test opened stay
        // referenced here, out of later tests' way. Work left on other threads (a login, event
        // requests) likewise ends here, not in a later test.
        if (AppState.socketClients != null) {
            // The raw map's values are the socket clients; the forwarder test casts one to
            // SocketClient.
            Map sockets = (Map) AppState.socketClients.value;
            OPENED_CLIENTS.addAll(sockets.values());
            sockets.clear();
        }
        // Polls both pools every 20 ms for up to 20 s until neither has an active task. At the
        // deadline it gives up silently rather than failing the test.
        ThreadPoolExecutor logins = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while ((logins.getActiveCount() > 0
                || AppState.executors != null && AppState.executors.generalPool.getActiveCount() > 0)
                && System.nanoTime() < deadline) {
            Thread.sleep(20);
        }
        // Runs the main-looper work that those tasks posted before they finished.
        idle();
    }

    /**
     * Each call opens a new editor; callers commit synchronously, so the value is stored before
     * the activity reads it.
     */
    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static void pref(String key, String value) {
        prefs().putString(key, value).commit();
    }

    /**
     * setup() takes the activity through create, start and resume. idle() then runs what was
     * posted during startup.
     */
    private static ActivityController<MainView> start() {
        ActivityController<MainView> c = Robolectric.buildActivity(MainView.class).setup();
        idle();
        return c;
    }



    /** A loopback listener that collects every line it is sent. */
    private BlockingQueue<String> listen() throws Exception {
        // Port 0 picks any free port, which tests read back with getLocalPort(); binding to
        // loopback keeps the listener local.
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Accepts connections one after another and queues every line of each, so several messages
        // over one connection or over several all arrive. Once the listener is closed, accept()
        // throws and the loop ends quietly.
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = listener.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        for (String line; (line = in.readLine()) != null; ) lines.add(line);
                    }
                }
            } catch (Exception closed) {
            }
        });
        t.setDaemon(true);
        t.start();
        return lines;
    }

    @Test
    public void pauseAndResumeSendInactiveAndActiveToEveryThirdPartyPort() throws Exception {
        BlockingQueue<String> lines = listen();
        // Ports are ';'-separated. With an unparsable entry before it, the real port must still
        // receive every message.
        pref("NOTIFY_ACTIVE_INACTIVE_PORTS", "bad;" + listener.getLocalPort());
        ActivityController<MainView> main = start();
        // the first resume already reports the app active
        assertEquals("{\"t\":\"operation\",\"o\":\"pos_status_active\"}", lines.poll(20, TimeUnit.SECONDS));

        main.pause();
        // poll() returns null after 20 s without a line, which then fails the comparison.
        assertEquals("{\"t\":\"operation\",\"o\":\"pos_status_inactive\"}", lines.poll(20, TimeUnit.SECONDS));
        main.resume();
        assertEquals("{\"t\":\"operation\",\"o\":\"pos_status_active\"}", lines.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void stayingPausedWithForegroundDetectionOnShowsToastAndNotification() {
        prefs().putBoolean("FOREGROUND_DETECTION", true).commit();
        ActivityController<MainView> main = start();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // back within the second: no notice
        main.pause();
        // 500 ms paused stays under the one-second limit; the 2 s idle after resume shows that no
        // delayed notice still fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        main.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        main.pause();
        // A full second paused is enough for the toast and notification 1 to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Cloud POS goes to background", ShadowToast.getTextOfLatestToast());
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("long_10001", n.getChannelId());
        assertEquals("Foreground detection", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cloud POS goes to background", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheDaysLog() throws Exception {
        // The crash runs on its own thread, so its uncaught exception goes to the thread's default
        // handler instead of failing the test.
        start();
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("crash for the log");
        });
        crash.start();
        // join() returns only after the dying thread has run its uncaught-exception handler, so
        // the log line is written before the file is read.
        crash.join();
        // The file name is logDirectory + "all_" + today's date in Logger.fileDateFormat + ".log".
        String log = new String(Files.readAllBytes(Paths.get(Logger.logDirectory + "all_"
                + Logger.fileDateFormat.format(new Date()) + ".log")), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("[error] - java.lang.IllegalStateException: crash for the log"));
    }

    @Test
    public void forwarderNodeSendsItsDataToTheSocketAndShowsTheReply() throws Exception {
        // a loopback echo server: it answers the first chunk with "echo:" and the chunk, then closes
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Serves one connection only and reads a single chunk of up to 1024 bytes. The 300 ms
        // pause keeps the socket open after the reply; the close that follows is what the last
        // await waits for.
        Thread echo = new Thread(() -> {
            try (Socket s = listener.accept()) {
                byte[] buf = new byte[1024];
                int n = s.getInputStream().read(buf);
                s.getOutputStream().write(("echo:" + new String(buf, 0, n, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                Thread.sleep(300);
            } catch (Exception closed) {
            }
        });
        echo.setDaemon(true);
        echo.start();
        start();
        // Adds a VEForwarder node "fwd" whose action queue "f" sends the path "hello" as a string
        // to the echo port. The reply "echo:hello" is then expected as the node's label.
        edit("[{\"viewId\":\"fwd\",\"type\":\"VEForwarder\",\"props\":{\"left\":0,\"top\":0,\"x\":10,\"y\":10},"
                + "\"actionQueue\":{\"f\":[{\"title\":\"Reply\",\"config\":{\"title\":\"socket\",\"host\":\"localhost\","
                + "\"port\":" + listener.getLocalPort() + ",\"path\":\"hello\",\"dataType\":\"string\"}}]}}]");
        WidgetNode node = AppState.viewTree.findNode("fwd", 0, false);
        await("the reply shows in the node", () -> "echo:hello".equals(((VEForwarder) node.view).getLabel()));
        // Takes the only client in the map; this test opens exactly one.
        SocketClient client = (SocketClient) ((Map) AppState.socketClients.value).values().iterator().next();
        // The client's state becomes -1 once the echo server closes its end.
        await("the closed socket disconnects the client", () -> client.state == -1);
    }

    @Test
    public void pushUpgradeDialogShowsANewStatusFromTheServerOnce() throws Exception {
        // Port 0 lets the server pick a free port.
        CloudServer server = CloudServer.start(0);
        try {
            pref("WS_ADDR", "http://localhost:" + server.port() + "/");
            pref("SHOW_PUSH_UPGRADE_INFORMATION", "0");
            start();
            // The status is expected at 14:30:00 today, so both the message and the saved time are
            // built from today's yyyy-MM-dd.
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String time = day + " 14:30:00";
            // Advances the looper clock 30 s so the scheduled poll fires; await then gives its
            // answer time to arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            await("the first poll shows a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The message is the time, " - ", two status fields, then "\r\n" and a second line.
            assertEquals(time + " - app_upgrade - downloaded\r\nrestart_to_install", shadowOf(dialog).getMessage().toString());

            // the next poll gets the same status again: it is not shown a second time
            pref("pushUpgradeAppServiceNotificationLastMsgTime", "");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // Waits until the poll has stored the status time again, which proves it ran.
            await("the second poll ran", () -> time.equals(Util.getStringPref("pushUpgradeAppServiceNotificationLastMsgTime", "")));
            // The sleep and idle give a second dialog time to appear before the identity check.
            Thread.sleep(200);
            idle();
            assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

            // OK moves the saved time one second on, in 24-hour time
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle();
            // 14:30:00 plus one second is 14:30:01.
            assertEquals(day + " 14:30:01", Util.getStringPref("pushUpgradeAppServiceNotificationLastMsgTime", ""));
        } finally {
            // Stops the server even when an assertion failed.
            server.stop();
        }
    }

    @Test
    public void bootReceiverStartsMainViewOnlyWhenBootLaunchIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // BOOT_LAUNCH is still unset here, so no activity may start.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs().putBoolean("BOOT_LAUNCH", true).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainView.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a receiver's non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
