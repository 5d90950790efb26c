package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import androidx.preference.PreferenceManager;


import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import nornefen.gourmate4g.MainView;
import nornefen.gourmate4g.VECodeReader;
import nornefen.gourmate4g.VESwipeCardReader;
import nornefen.gourmate4g.VETextBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Input (issue 7): the on-screen keyboard (typing, layout keys, Chinese composition, Android's
 * keyboard instead), the card swipe reader fed by key bursts or the companion's NFC value, and the
 * barcode reader's scan result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "me.dm7.barcodescanner", "net.sourceforge.zbar" })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputTest {

    @Before
    public void start() {
        // MainView builds AppState (resetApp) the way the app starts, KeyboardHost included.
        Robolectric.buildActivity(MainView.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A node of the given type on the screen. */
    private static WidgetNode node(String name, int type) {
        WidgetNode node = new WidgetNode(name, type);
        AppState.screenSize.root.addView(node.view);
        return node;
    }

    /** A text box node that has taken focus, with a "vc" listener. */
    private static WidgetNode focusedBox() {
        WidgetNode node = node("box", 4);
        node.listeners.add(vcListener(node));
        focus(node);
        return node;
    }

    /** Focuses the node's view (Robolectric's activity reports its current focus as set here). */
    private static void focus(WidgetNode node) {
        assertTrue(node.view.requestFocus());
        shadowOf(nornefen.gourmate4g.App.currentActivity).setCurrentFocus(node.view);
        idle();
    }

    private static EventRequest vcListener(WidgetNode node) {
        EventRequest request = new EventRequest(node, "changed", "vc");
        request.enabled = true;
        // A batching request config: its events wait 1 s in the task queue before they are sent.
        request.listener = new RequestConfig();
        request.listener.enabled = false;
        return request;
    }

    /** The events (tag:node) waiting to be sent to the server. */
    private static ArrayList<String> queuedTags() {
        ArrayList<String> tags = new ArrayList<>();
        for (LinkedList<Object[]> events : AppState.taskQueue.pendingEvents.values())
            for (Object[] event : events)
                tags.add(((EventRequest) event[0]).eventTag + ":" + ((EventRequest) event[0]).eventKey.nodeName);
        return tags;
    }

    private static AbsoluteLayout panel() {
        return (AbsoluteLayout) AppState.overlayManager.keyboardManager.b;
    }

    private static Button key(String label) {
        Button button = find(panel(), label);
        assertNotNull("no key " + label, button);
        return button;
    }

    private static Button find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(label))
                return (Button) child;
            if (child instanceof ViewGroup) {
                Button found = find((ViewGroup) child, label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void type(View view, int... keyCodes) {
        for (int keyCode : keyCodes) {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    @Test
    public void typingOnTheOnScreenKeyboardFillsTheFocusedBoxAndSendsVc() {
        WidgetNode node = focusedBox();
        // Focus showed the app's keyboard (ENG first).
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertEquals("h", key("h").getLayout().getText().toString());
        key("h").performClick();
        key("i").performClick();
        key("<<").performClick();
        key("o").performClick();
        assertEquals("ho", ((VETextBox) node.view).getText().toString());
        // a key replaces a selection made backwards, from its end to its start
        ((VETextBox) node.view).setSelection(2, 1);
        key("p").performClick();
        assertEquals("hp", ((VETextBox) node.view).getText().toString());
        assertTrue(queuedTags().contains("vc:box"));
        key("Hide").performClick();
        assertEquals(View.GONE, panel().getVisibility());
    }

    @Test
    public void layoutKeysSwitchTheKeyboard() {
        focusedBox();
        KeyboardHost host = AppState.overlayManager;
        KeyboardPanel manager = host.keyboardManager;
        key("Cap").performClick();
        assertSame(host.capsKeyboard.cachedLayout, panel().getChildAt(0));
        key("?123").performClick();
        assertSame(host.symbolKeyboard.cachedLayout, panel().getChildAt(0));
        key("Back").performClick();
        CandidateKeyboard eng = (CandidateKeyboard) manager.d;
        assertEquals("eng", eng.layoutName);
        assertSame(eng.cachedLayout, panel().getChildAt(0));
        // The language key goes round the language keyboards.
        key("ENG").performClick();
        assertEquals("pinyin_traditional", ((CandidateKeyboard) manager.d).layoutName);
        key("繁拼").performClick();
        key("簡拼").performClick();
        key("倉頡").performClick();
        assertSame(eng, manager.d);
        // The back key of MainView closes the keyboard.
        MainView main = (MainView) nornefen.gourmate4g.App.currentActivity;
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, panel().getVisibility());
    }

    @Test
    public void aComposedCodeOffersCandidatesAndATapInsertsOne() {
        WidgetNode node = focusedBox();
        key("ENG").performClick();
        CandidateKeyboard pinyin = (CandidateKeyboard) AppState.overlayManager.keyboardManager.d;
        // The mapping file has a blank line; composition still reads all of it.
        key("n").performClick();
        key("i").performClick();
        assertEquals("ni", pinyin.selectionButton.getText().toString());
        ArrayList<String> shown = new ArrayList<>();
        for (Button button : pinyin.candidateButtons)
            shown.add(button.getText().toString());
        assertTrue(shown.toString(), shown.contains("你") && shown.contains("你好") && shown.contains("尼"));
        // The box is untouched while composing; a tap on a candidate inserts it.
        assertEquals("", ((VETextBox) node.view).getText().toString());
        find(panel(), "你").performClick();
        assertEquals("你", ((VETextBox) node.view).getText().toString());
        assertEquals("", pinyin.selectionButton.getText().toString());
        // A candidate tap while a non-text-box view has focus leaves the box alone.
        key("h").performClick();
        key("a").performClick();
        key("o").performClick();
        WidgetNode button = node("button", 1);
        button.view.setFocusableInTouchMode(true);
        focus(button);
        find(panel(), "好").performClick();
        assertEquals("你", ((VETextBox) node.view).getText().toString());
        assertEquals("", pinyin.inputText);
        // The selection button puts the typed code into the focused box as it is (focus selected
        // the box's text, so the code replaces it).
        focus(node);
        key("n").performClick();
        key("i").performClick();
        pinyin.selectionButton.performClick();
        assertEquals("ni", ((VETextBox) node.view).getText().toString());
    }

    @Test
    public void aFastKeyBurstLandsInTheCardReaderNode() {
        AppState.pendingIds.nodes.clear();
        WidgetNode reader = node("card", 10);
        reader.listeners.add(vcListener(reader));
        WidgetNode box = focusedBox();
        // A swipe: eight key events well within the settle delay.
        type(box.view, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4);
        later(AppState.uiHandler.getDelay() * 3);
        assertEquals("1234", ((VESwipeCardReader) reader.view).getText().toString());
        assertEquals("", ((VETextBox) box.view).getText().toString());
        assertEquals("1234", reader.lastValue);
        assertTrue(queuedTags().contains("vc:card"));
    }

    @Test
    public void aSlowKeyBurstGoesToItsOwnView() {
        AppState.pendingIds.nodes.clear();
        WidgetNode reader = node("card", 10);
        WidgetNode box = focusedBox();
        for (int keyCode : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D }) {
            type(box.view, keyCode);
            later(AppState.uiHandler.getDelay() * 2);
        }
        assertEquals("abcd", ((VETextBox) box.view).getText().toString());
        assertEquals("", ((VESwipeCardReader) reader.view).getText().toString());
        assertTrue(AppState.uiHandler.recentEvents.isEmpty());
    }

    @Test
    public void aScanResultBecomesTheReaderNodesValue() throws Exception {
        shadowOf(nornefen.gourmate4g.App.currentActivity.getApplication()).grantPermissions("android.permission.CAMERA");
        AppState.sslSettings.enabled = true;
        VECodeReader.cameraInUse = false;
        VECodeReader.cameraLock.drainPermits();
        VECodeReader.cameraLock.release();
        WidgetNode node = node("code", 11);
        node.listeners.add(vcListener(node));
        VECodeReader reader = (VECodeReader) node.view;
        assertEquals(0, reader.state);
        Field handlerField = ZBarScannerView.class.getDeclaredField("mResultHandler");
        handlerField.setAccessible(true);
        ZBarScannerView.ResultHandler handler = (ZBarScannerView.ResultHandler) handlerField.get(reader.scanner);
        // ZBar drops its handler before it hands a result over.
        handlerField.set(reader.scanner, null);
        Result result = new Result();
        result.setContents("4711");
        handler.handleResult(result);
        assertEquals("4711", reader.getLabel());
        assertEquals("4711", node.lastValue);
        assertTrue(queuedTags().contains("vc:code"));
        assertEquals(5, reader.state);
        // The handler is set again for the next scan, and the start-up timer leaves the result.
        assertSame(handler, handlerField.get(reader.scanner));
        later(5000);
        assertEquals(5, reader.state);
        // The reader's button scans again.
        reader.resumeButton.performClick();
        assertEquals(2, reader.state);
    }

    @Test
    public void withTheNativeKeyboardSettingAndroidsKeyboardShowsAndHides() {
        PreferenceManager.getDefaultSharedPreferences(nornefen.gourmate4g.App.appContext).edit()
                .putBoolean("USE_ANDROID_NATIVE_KEYBOARD", true).commit();
        WidgetNode node = focusedBox();
        InputMethodManager imm = (InputMethodManager) nornefen.gourmate4g.App.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals(View.GONE, panel().getVisibility());
        AppState.overlayManager.hide();
        later(100);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
