/*
 * Logs in to a CloudServer started for each test and checks login outcomes, event round trips,
 * failover to a second server, the remote command socket feeding NFC cards, the ordering of
 * answers, and the passcode-protected reset in the pause menu. startServer sets ANDROID_ID and
 * WS_ADDR before any activity is built. loginScreen and loggedIn then build MainView, fill in its
 * login boxes, call attemptLogin and wait for the server's first screen. Results are read from
 * AppState, from widget labels found in the view tree, and from the server's request counter and
 * last parameters.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static app.core.MainLooper.await;
import static app.core.MainLooper.edit;
import static app.core.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import json.JsonObject;
import json.JsonList;
import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.MainView;
import nornefen.gourmate4g.VETextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.CloudServer;

/**
 * Log in, talk to the server, remote commands and the pause menu (issue 5), against the stand-in server of stubs/
 * started on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * A new server for each test, stopped in stopServer().
     */
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port. "demo:secret" is the user and password the server accepts,
        // matching loggedIn().
        server = CloudServer.start(0, "demo:secret");
        // a device has one; Robolectric's settings start without it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Tests that need two servers overwrite this with a ';'-separated list.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("WS_ADDR", "http://localhost:" + server.port() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }



    /**
     * Returns null while no node has the id, so await conditions can poll before the screen exists
     * without throwing.
     */
    private static String label(String id) {
        WidgetNode node = AppState.viewTree.findNode(id, 0, false);
        return node == null ? null : ((ViewSettings) node.view).getLabel();
    }

    /** Starts MainView, waits for the login screen and types the user name and password. */
    private static MainView loginScreen(String user, String password) throws InterruptedException {
        MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
        // The boxes are set only once MainView has built the login screen.
        await("login screen", () -> mainView.userNameBox != null && mainView.passwordBox != null);
        mainView.userNameBox.setText(user);
        mainView.passwordBox.setText(password);
        return mainView;
    }

    private static MainView loggedIn() throws InterruptedException {
        MainView mainView = loginScreen("demo", "secret");
        MainView.attemptLogin(mainView, "");
        // The greeting label comes from the server's first screen, so the login has completed.
        await("the server's first screen", () -> "Hello, demo".equals(label("greeting")));
        return mainView;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void rightLoginReachesTheServersFirstScreen() throws Exception {
        loggedIn();
        assertEquals(2, AppState.serverSelector.state);
        assertTrue("the session port is sent on later calls", AppState.serverConnection.sessionPort > 0);
        // the login screen left the root
        assertEquals(null, AppState.viewTree.findNode("user_name", 0, false));
    }

    @Test
    public void wrongPasswordShowsFailToLogin() throws Exception {
        MainView mainView = loginScreen("demo", "wrong");
        MainView.attemptLogin(mainView, "");
        await("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.fail_to_login_to_application_server),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed login leaves the session port at 0.
        assertEquals(0, AppState.serverConnection.sessionPort);
    }

    @Test
    public void emptyUserNameShowsItsToastAndSendsNothing() throws Exception {
        MainView mainView = loginScreen("", "secret");
        MainView.attemptLogin(mainView, "");
        idle();
        assertEquals(text(R.string.please_enter_user_name), ShadowToast.getTextOfLatestToast());
        // The pause gives any request time to reach the server, so a count of 0 means nothing was
        // sent, not just nothing yet.
        Thread.sleep(200);
        assertEquals(0, server.requests.get());
        // the lock was given back: a second try is checked again
        ShadowToast.reset();
        MainView.attemptLogin(mainView, "");
        idle();
        assertEquals(text(R.string.please_enter_user_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clickOnTheServersButtonChangesTheScreenFromTheValuesSent() throws Exception {
        loggedIn();
        // the server gives the handler headers
        edit("[{\"viewId\":\"send\",\"actionQueue\":{\"c\":[{\"title\":\"Send\",\"settings\":{\"headers\":[\"X-Till: 3\"]}}]}}]");
        ((VETextBox) AppState.viewTree.findNode("input", 0, false).view).setText("abc");
        WidgetNode send = AppState.viewTree.findNode("send", 0, false);
        // Fires the click handler "c". The request carries the text typed in "input", and the
        // server's echo sets the label "echo".
        send.dispatchEventType("c", 0);
        await("the echo of the typed text", () -> "You typed: abc".equals(label("echo")));
        assertTrue(server.lastParams, server.lastParams.contains("\"headers\":[\"X-Till: 3\"]"));
    }

    @Test
    public void aSessionWhoseServerStopsGoesOnOnTheNextServer() throws Exception {
        CloudServer next = CloudServer.start(0, "demo:secret");
        try {
            // Two addresses, tried in the order listed.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("WS_ADDR",
                    "http://localhost:" + server.port() + "/;http://localhost:" + next.port() + "/").commit();
            loggedIn();
            // The second server has had no requests, so the session began on the first.
            assertEquals(0, next.requests.get());
            server.stop();
            // With the first server stopped, this click fails there. The app must then log in
            // again on the next address and show the greeting again.
            AppState.viewTree.findNode("send", 0, false).dispatchEventType("c", 0);
            await("a session on the second server", () -> next.requests.get() > 0 && "Hello, demo".equals(label("greeting")));
            // The index is taken mod 2 because only the position within the two-address list is
            // checked.
            assertEquals(1, AppState.serverSelector.serverIndex % 2);
        } finally {
            next.stop();
        }
    }

    @Test
    public void commandSocketFeedsNfcToTheScreensCardReaderAndResetsTheApp() throws Exception {
        int port;
        // Opens a socket only to learn a free port number, closes it, and leaves the number for
        // the app's command daemon.
        try (ServerSocket free = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("REMOTE_COMMAND_PORT", "" + port).commit();
        loggedIn();
        assertFalse("no card reader on the screen", AppState.nfcReader.active);
        edit("[{\"viewId\":\"card\",\"type\":\"VESwipeCardReader\",\"parentId\":\"main\",\"props\":{\"x\":200,\"y\":40},"
                + "\"actionQueue\":{\"vc\":[{\"title\":\"CardRead\"}]}}]");
        assertTrue(AppState.nfcReader.active);
        RemoteCommandHandler before = AppState.remoteControl;
        Socket s = null;
        // Retries up to 1000 times, 20 ms apart (about 20 s), until the daemon accepts
        // connections.
        for (int i = 0; i < 1000 && s == null; i++) {
            try {
                s = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (IOException notYet) {
                Thread.sleep(20);
            }
        }
        assertNotNull("the command daemon listens on the configured port", s);
        try (Socket c = s) {
            OutputStream out = c.getOutputStream();
            // each card becomes the reader's value and is sent; typed-in keys leave the reader on
            for (String lines : new String[]{"{\"t\":\"operation\",\"o\":\"nfc_in\",\"p\":{\"v\":\"04A1\"}}\n",
                    "{\"t\":\"operation\",\"o\":\"key_in\",\"p\":{\"v\":\"5\"}}\n{\"t\":\"operation\",\"o\":\"nfc_in\",\"p\":{\"v\":\"04A2\"}}\n"}) {
                out.write(lines.getBytes(StandardCharsets.UTF_8));
                out.flush();
                // Picks the last card from the text. For a batch ending in 04A1"}}\n, length-8 to
                // length-4 gives "04A1".
                String card = lines.substring(lines.length() - 8, lines.length() - 4);
                await("card " + card + " sent", () -> server.lastParams != null && server.lastParams.contains("\"eventTag\":\"vc\"")
                        && server.lastParams.contains("\"card\":\"" + card + "\""));
            }

            // Removing the only reader node turns NFC reading off.
            edit("[{\"viewId\":\"card\",\"deferredOps\":{\"removeNode\":true}}]");
            assertFalse("the last card reader left", AppState.nfcReader.active);
            // 04A3 arrives with no reader on the screen, and is followed by the reset command.
            out.write("{\"t\":\"operation\",\"o\":\"nfc_in\",\"p\":{\"v\":\"04A3\"}}\n{\"t\":\"operation\",\"o\":\"force_reset_app\"}\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        // A restart replaces AppState.remoteControl, so a new object shows that the reset
        // happened.
        await("force_reset_app restarts the app", () -> AppState.remoteControl != before);
        // The card read without a reader was never sent to the server.
        assertFalse(server.lastParams.contains("04A3"));
    }

    /** A callServer request for the "Send" click with this text in "input". */
    private static RequestTask send(String typed, List<String> applied) throws Exception {
        // JsonObject.put takes the value first and the key second. The body is
        // {"events":[{"eventKey":"send","eventName":"Send","eventTag":"c","pending":{"input":typed}}]}.
        JsonObject values = new JsonObject().put(typed, "input");
        JsonObject event = new JsonObject().put("send", "eventKey").put("Send", "eventName")
                .put("c", "eventTag").put(values, "pending");
        JsonObject body = new JsonObject().put(new JsonList().add(event), "events");
        // The callback records the typed text when the answer is applied, giving the order in
        // which answers were applied.
        return new RequestTask(AppState.serverConnection, body, 30000, false, false, () -> applied.add(typed), null);
    }

    @Test
    public void answersThatArriveOutOfOrderAreAppliedInSequence() throws Exception {
        loggedIn();
        List<String> applied = Collections.synchronizedList(new ArrayList<>());
        RequestTask first = send("first", applied);
        RequestTask second = send("second", applied);
        // Sequence numbers are taken when a task is built, so the second one built is one higher.
        assertEquals(first.sequence + 1, second.sequence);
        Thread late = new Thread(second);
        late.start();
        // the second answer is in before the first request leaves
        await("the second answer queued", () -> AppState.responseQueue.pending.containsKey(second.sequence));
        idle();
        // Nothing is applied while the first answer is missing.
        assertEquals(0, applied.size());
        new Thread(first).start();
        await("both answers applied", () -> applied.size() == 2);
        // The answers are applied in sequence order whatever their arrival order, so the label
        // shows the last one, "second".
        assertEquals(List.of("first", "second"), applied);
        assertEquals("You typed: second", label("echo"));
    }

    @Test
    public void protectedResetAsksForThePasscodeAndRefusesAWrongOne() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PROTECTED_FUNCTION_RESET_APP", true)
                .putString("PROTECTED_FUNCTION_PASSCODE", "1234").commit();
        loggedIn();
        // Kept so that a reset, which would replace the view tree, can be detected by identity.
        Object tree = AppState.viewTree;
        AppState.pauseMenu.showMenu();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.pause), shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(1); // reset app
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.protected_function_passcode), shadowOf(ask).getTitle().toString());
        // The passcode dialog's view is the EditText that the code is typed into.
        EditText code = (EditText) shadowOf(ask).getView();
        assertNotNull(code);
        code.setText("0000");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Incorrect passcode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // no reset follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s of looper time, the tree and the selector state are the same as before the
        // wrong passcode.
        assertSame(tree, AppState.viewTree);
        assertEquals(2, AppState.serverSelector.state);
    }
}
