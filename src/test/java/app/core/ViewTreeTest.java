/*
 * Robolectric tests of the login screen and of server edits to the view tree. loginScreen starts
 * MainView and waits for its message label; MainLooper.edit then applies JSON edit lists that
 * create, reparent, restyle, hide and remove WidgetNodes. Nodes are found by id through
 * AppState.viewTree.findNode, and layouts are checked against ScreenSize scaling of design units.
 * The click tests tap views with synthetic touch events and read the last event left in the task
 * queue. This covers the path from a node's listeners to the queue, including how a click falls
 * through to the parent once a handler is removed.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static app.core.MainLooper.await;
import static app.core.MainLooper.edit;
import static app.core.MainLooper.idle;

import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import androidx.preference.PreferenceManager;

import nornefen.gourmate4g.MainView;
import nornefen.gourmate4g.VELabel;
import nornefen.gourmate4g.VETextBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

import request.Request;

/**
 * The login screen, server edits of the view tree and clicks on its nodes (issue 4).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTreeTest {
    /**
     * Ids that every login screen has, whatever the login type or logo setting.
     */
    private static final String[] LOGIN_NODES = {"login_setting_container", "login_ic_setting", "login_menu_container", "login_ic_menu", "login_hero_logo"};

    private static MainView loginScreen() throws InterruptedException {
        MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
        // The label is set once the login screen is built, which may happen after the activity's
        // setup returns, so this waits for it.
        await("login screen", () -> mainView.messageLabel != null);
        return mainView;
    }

    private static WidgetNode node(String id) {
        return AppState.viewTree.findNode(id, 0, false);
    }

    /**
     * A down event and then an up event 100 ms later, both at (5, 5) inside the view, so the view
     * sees a complete tap.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The name of the last event that the job queue holds for sending. */
    private static String lastQueued() {
        // Walks every queue in pendingEvents in turn and keeps the last event. The result is that
        // event's eventName and eventTag joined by a slash, or null when nothing is queued.
        String name = null;
        for (LinkedList<Object[]> events : AppState.taskQueue.pendingEvents.values())
            for (Object[] event : events) name = ((EventRequest) event[0]).eventName + "/" + ((EventRequest) event[0]).eventTag;
        return name;
    }

    @Test
    public void loginScreenShowsItsNodesAndBindsTheBoxes() throws Exception {
        MainView main = loginScreen();
        for (String id : LOGIN_NODES) {
            assertNotNull(id, node(id));
            assertTrue(id, node(id).isShownInTree());
        }
        // The settings icon sits inside its container node, not directly under the root.
        assertSame(node("login_setting_container"), node("login_ic_setting").parent);
        assertSame(node("user_name").view, main.userNameBox);
        assertSame(node("password").view, main.passwordBox);
        assertTrue(main.passwordBox.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(View.VISIBLE, main.heroLogo.getVisibility());
        // design units scaled to the screen: x is props "top", y is props "left"
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) main.passwordBox.getLayoutParams();
        assertEquals(AppState.screenSize.scaleToWidth(560), lp.x);
        assertEquals(AppState.screenSize.scaleToHeight(105), lp.y);
        assertEquals(AppState.screenSize.scaleToWidth(400), lp.width);
        // a tap on the label steps to the password box
        main.loginState = 1;
        tap(main.messageLabel);
        assertTrue(main.passwordBox.hasFocus());
        // The label text changes to Login once the focus has moved.
        assertEquals("Login", main.messageLabel.getText().toString());
    }

    @Test
    public void anonymousLoginTypeAndHiddenLogo() throws Exception {
        // Login type 1 builds the screen without the name and password boxes, and logo setting 2
        // hides the hero logo. Both are read while the screen is built, so they are committed
        // before start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("LOGIN_TYPE", "1").putString("LOGIN_PAGE_LOGO", "2").commit();
        MainView main = loginScreen();
        for (String id : LOGIN_NODES) assertNotNull(id, node(id));
        assertNull(node("user_name"));
        assertNull(node("password"));
        assertNull(main.userNameBox);
        assertEquals("Login", main.messageLabel.getText().toString());
        assertEquals(View.GONE, main.heroLogo.getVisibility());
    }

    @Test
    public void editsCreateMoveRestyleHideAndRemoveNodes() throws Exception {
        loginScreen();
        WidgetNode root = (WidgetNode) AppState.viewTree.root;
        // Props are in design units: top and left place the node, x and y size it, and subtitle
        // gives the background colour. For a label, title is the text and number is the text
        // colour.
        edit("[{\"viewId\":\"box\",\"type\":\"VEFrameView\",\"props\":{\"top\":100,\"left\":50,\"x\":300,\"y\":200,\"subtitle\":\"#FF0000\"}},"
                + "{\"viewId\":\"lbl\",\"type\":\"VELabel\",\"parentId\":\"box\",\"props\":{\"top\":10,\"left\":20,\"x\":100,\"y\":40,\"title\":\"Hello\",\"number\":\"#00FF00\"}}]");
        WidgetNode box = node("box"), lbl = node("lbl");
        assertSame(root, box.parent);
        assertSame(box, lbl.parent);
        // The child's view is added to the frame's view, so the node tree and the view tree match.
        assertSame(box.view, lbl.view.getParent());
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) box.view.getLayoutParams();
        assertEquals(AppState.screenSize.scaleToWidth(100), lp.x);
        assertEquals(AppState.screenSize.scaleToHeight(50), lp.y);
        assertEquals(AppState.screenSize.scaleToWidth(300), lp.width);
        // The background is a GradientDrawable whose colour is the props colour with full alpha.
        assertEquals(0xFFFF0000, ((GradientDrawable) box.view.getBackground()).getColor().getDefaultColor());
        assertEquals("Hello", ((VELabel) lbl.view).getText().toString());
        assertEquals(0xFF00FF00, ((VELabel) lbl.view).getCurrentTextColor());

        // move the label to the root, restyle it, hide the frame
        edit("[{\"viewId\":\"lbl\",\"parentId\":\"_ROOT\",\"props\":{\"top\":400,\"subtitle\":\"#0000FF\"}},{\"viewId\":\"box\",\"props\":{\"flagB\":false}}]");
        assertSame(root, lbl.parent);
        assertSame(root.view, lbl.view.getParent());
        assertEquals(AppState.screenSize.scaleToWidth(400), ((AbsoluteLayout.LayoutParams) lbl.view.getLayoutParams()).x);
        // The label keeps its left of 20 from the first edit, because this edit only sets top.
        assertEquals(AppState.screenSize.scaleToHeight(20), ((AbsoluteLayout.LayoutParams) lbl.view.getLayoutParams()).y);
        assertEquals(0xFF0000FF, ((GradientDrawable) lbl.view.getBackground()).getColor().getDefaultColor());
        assertEquals(View.GONE, box.view.getVisibility());

        // removeNode under deferredOps drops the node from the tree and detaches its view; the
        // label, moved out earlier, stays.
        edit("[{\"viewId\":\"box\",\"deferredOps\":{\"removeNode\":true}}]");
        assertNull(node("box"));
        assertNull(box.view.getParent());
        assertNotNull(node("lbl"));
    }

    @Test
    public void aNoWrapLabelWithALineBreakStillGetsASize() throws Exception {
        MainView main = loginScreen();
        edit("[{\"viewId\":\"two\",\"type\":\"VELabel\",\"props\":{\"top\":0,\"left\":0,\"x\":300,\"y\":60,\"title\":\"one\"}}]");
        // a label off the screen, so that its sizing may run on a thread that the test can give up on
        VELabel label = new VELabel(main);
        label.setTag(node("two"));
        label.setText("two\nlines");
        label.setInputTypeFlags(8);
        Thread sizing = new Thread(label::reset);
        sizing.setDaemon(true);
        sizing.start();
        // A bounded join: if reset never returns, the daemon thread is left running and the assert
        // below fails instead of hanging the run.
        sizing.join(10000);
        assertFalse("reset() loops", sizing.isAlive());
        // The no-wrap label is held to one line even though its text contains a line break.
        assertEquals(1, label.getMaxLines());
    }

    @Test
    public void malformedAnswerRunsTheFailureOnly() throws Exception {
        loginScreen();
        int before = AppState.viewTree.elements.size();
        String[] outcome = {null};
        // The answer is a JSON array with no closing bracket, so parsing fails. The response is
        // queued and processed under id -1, and only the failure callback may run.
        AppState.responseQueue.queueResponse(-1, new Request("[{\"viewId\":\"x\",\"type\":\"VELabel\"}"), () -> outcome[0] = "ok", () -> outcome[0] = "failed");
        AppState.responseQueue.processResponse(-1);
        idle();
        assertEquals("failed", outcome[0]);
        // The element count is unchanged, so a failed parse leaves the tree as it was.
        assertEquals(before, AppState.viewTree.elements.size());
    }

    @Test
    public void clickReachesTheJobQueueAndARemovedHandlerPassesItOn() throws Exception {
        loginScreen();
        // Each node's actionQueue maps an event tag, here c, to a list of events whose title names
        // the event sent on a click.
        edit("[{\"viewId\":\"panel\",\"type\":\"VEFrameView\",\"props\":{\"top\":0,\"left\":0,\"x\":600,\"y\":400},\"actionQueue\":{\"c\":[{\"title\":\"PanelClicked\"}]}},"
                + "{\"viewId\":\"pay\",\"type\":\"VEButton\",\"parentId\":\"panel\",\"props\":{\"top\":100,\"left\":100,\"x\":200,\"y\":100,\"title\":\"Pay\"},"
                + "\"actionQueue\":{\"c\":[{\"title\":\"PayClicked\"}]}}]");
        WidgetNode pay = node("pay");
        tap(pay.view);
        assertEquals("PayClicked/c", lastQueued());
        // The listener's eventKey is the node it belongs to.
        EventRequest r = pay.listeners.iterator().next();
        assertSame(pay, r.eventKey);

        // flagB true on the event removes the handler, which leaves the node with no listeners.
        edit("[{\"viewId\":\"pay\",\"actionQueue\":{\"c\":[{\"title\":\"PayClicked\",\"flagB\":true}]}}]");
        assertTrue(pay.listeners.isEmpty());
        tap(pay.view);
        // With the button's handler gone, the tap reaches the panel's handler.
        assertEquals("PanelClicked/c", lastQueued());
    }

    @Test
    public void dragUpFromTheBottomEdgeShowsThePanelAndCloseHidesIt() throws Exception {
        loginScreen();
        View root = ((WidgetNode) AppState.viewTree.root).view;
        // the middle of the bottom edge, where the login screen has no node
        int middle = AppState.screenSize.screenWidth / 2, bottom = AppState.screenSize.screenHeight - 5, top = bottom - AppState.screenSize.scaleToHeight(100) - 10;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, middle, bottom, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, middle, top, 0));
        idle();
        ViewGroup panel = AppState.bottomPanel.panel();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A tap on the panel's second child closes the panel.
        tap(panel.getChildAt(1));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void levelPutsAListChildAtItsIndex() throws Exception {
        loginScreen();
        StringBuilder edits = new StringBuilder("[{\"viewId\":\"list\",\"type\":\"VEFrameListView\",\"props\":{\"x\":300,\"y\":300}}");
        for (String id : new String[]{"a", "b", "c"})
            edits.append(",{\"viewId\":\"").append(id).append("\",\"type\":\"VELabel\",\"parentId\":\"list\",\"props\":{\"x\":300,\"y\":50,\"title\":\"").append(id).append("\"}}");
        edit(edits.append("]").toString());
        // Setting level 0 on c moves its row to index 0, so the order a, b, c becomes c, a, b.
        edit("[{\"viewId\":\"c\",\"props\":{\"level\":0}}]");
        ViewGroup rows = ((nornefen.gourmate4g.VEFrameListView) node("list").view).container;
        assertEquals(3, rows.getChildCount());
        String order = "";
        // Each row is a ViewGroup that wraps the label view as its first child.
        for (int i = 0; i < 3; i++) order += ((VELabel) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText();
        assertEquals("cab", order);
    }

    @Test
    public void scrollToItemScrollsTheListSoThatTheItemComesFirst() throws Exception {
        loginScreen();
        // Rows are 100 units high in a list 200 units high, so c, the third row, starts below the
        // visible part and needs a scroll.
        StringBuilder edits = new StringBuilder("[{\"viewId\":\"list\",\"type\":\"VEFrameListView\",\"props\":{\"x\":300,\"y\":200}}");
        for (String id : new String[]{"a", "b", "c", "d", "e"})
            edits.append(",{\"viewId\":\"").append(id).append("\",\"type\":\"VELabel\",\"parentId\":\"list\",\"props\":{\"x\":300,\"y\":100,\"title\":\"").append(id).append("\"}}");
        edit(edits.append("]").toString());
        nornefen.gourmate4g.VEFrameListView list = (nornefen.gourmate4g.VEFrameListView) node("list").view;
        edit("[{\"viewId\":\"c\",\"deferredOps\":{\"scrollToItem\":true}}]");
        View row = list.container.getChildAt(2);
        // The scroll runs after the edit returns, so the test waits for it.
        await("the list scrolled", () -> list.getScrollY() > 0);
        assertSame(node("c").view.getParent(), row);
        // The list is scrolled exactly to the top of c's row, so the item comes first.
        assertEquals(row.getTop(), list.getScrollY());
        // pendingEvent is back at -1 once the scroll has run.
        assertEquals(-1, list.pendingEvent);
    }
}
