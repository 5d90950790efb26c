/*
 * Builds the on-screen keyboards once per host: fixed caps and symbol layouts, four language
 * layouts sorted into switching order, and a zero-sized AbsoluteLayout panel wrapped in a
 * KeyboardPanel, which starts it hidden. show() and hide() only post a KeyboardRunnable (mode 0 or
 * 1), so the view work happens later on the main thread. show() is skipped entirely when the
 * ENABLE_ON_SCREEN_KEYBOARD preference is false. release() tears down a host being replaced: it
 * hides the panel and detaches it from whatever parent it was added to.
 */
package app.core;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import nornefen.gourmate4g.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * The app's on-screen keyboard: the caps and symbol keyboards, the language keyboards (ENG, 繁拼,
 * 簡拼, 倉頡, switched in PriorityComparator order) and the panel that shows them. show() and hide()
 * post a KeyboardRunnable, which uses Android's keyboard instead when USE_ANDROID_NATIVE_KEYBOARD
 * is on.
 */
public final class KeyboardHost {
    /** Characters that need a backslash in a regex replacement string. */
    public final Pattern pattern = Pattern.compile("[\\\\$]");
    public final CandidateKeyboard capsKeyboard;
    public final CandidateKeyboard symbolKeyboard;
    public final KeyboardPanel keyboardManager;

    /** The keys that compose a code on the Chinese keyboards. */
    public static final String[] COMPOSING_KEYS = { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
            "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m", "<<", "Space" };

    public KeyboardHost() {
        // The caps and symbol keyboards are kept out of the language list, so KeyboardPanel.c
        // never rotates to them; the value that composing() passes as maxLength is 1 here, as for
        // the English layout.
        this.capsKeyboard = new CandidateKeyboard(this, "caps", "", 0, 1, new String[0], new String[][] {
                { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "1 << h" },
                { "A", "S", "D", "F", "G", "H", "J", "K", "L", "@", "1 Done q" },
                { "1 Back h", "Z", "X", "C", "V", "B", "N", "M", "-", "_", "1 Hide h" },
                { "1 ?123 h", "8 Space", ".", "1 Back h" } });
        this.symbolKeyboard = new CandidateKeyboard(this, "symbol", "", 0, 1, new String[0], new String[][] {
                { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "1 << h" },
                { "@", "#", "$", "%", "&", "*", "(", ")", "+", "=", "1 Done q" },
                { "1 Back h", "!", "?", "/", "\\", ":", ";", "'", "\"", "~", "1 Hide h" },
                { "1 Cap h", "8 Space", ",", "." } });
        // Only keyboards in this list take part in switching; after sorting, PriorityComparator
        // decides the order, so index 0 (the panel's default) need not be the first one added.
        ArrayList<CandidateKeyboard> languages = new ArrayList<>();
        languages.add(new CandidateKeyboard(this, "eng", "", 0, 1, new String[0], new String[][] {
                { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "1 << h" },
                { "a", "s", "d", "f", "g", "h", "j", "k", "l", "@", "1 Done q" },
                { "1 Cap h", "z", "x", "c", "v", "b", "n", "m", "-", "_", "1 Hide h" },
                { "1 ?123 h", "1 ENG h", "7 Space", ",", "." } }));
        // The last argument is the code length limit: 6 for the two pinyin layouts and 5 for 倉頡.
        languages.add(composing("pinyin_traditional", "繁拼", 6));
        languages.add(composing("pinyin_simplified", "簡拼", 6));
        languages.add(composing("cangjie", "倉頡", 5));
        Collections.sort(languages, new PriorityComparator());
        // Needs App.currentActivity to be set. The zero LayoutParams are only a start:
        // KeyboardPanel.f replaces them on every show.
        AbsoluteLayout panel = new AbsoluteLayout(App.currentActivity);
        panel.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        // Kind 2 marks the on-screen panel; the KeyboardPanel constructor hides the panel and
        // makes the first sorted language keyboard the one shown by default.
        this.keyboardManager = new KeyboardPanel(2, panel, languages);
    }

    /** A Chinese keyboard: letters compose a code, whose words show on the candidate buttons. */
    public final CandidateKeyboard composing(String layoutName, String languageKey, int maxLength) {
        // Every composing layout shares COMPOSING_KEYS and adds a first row of two session entries
        // above the letters; the bottom-left key carries languageKey, the layout's own label.
        return new CandidateKeyboard(this, layoutName, "", 0, maxLength, COMPOSING_KEYS, new String[][] {
                { "3 SELECTED_STRING_SESSION", "8 SELECTION_SESSION" },
                { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "1 << h" },
                { "a", "s", "d", "f", "g", "h", "j", "k", "l", "，", "1 Done q" },
                { "1 ?123 h", "z", "x", "c", "v", "b", "n", "m", "。", "、", "1 Hide h" },
                { "1 " + languageKey + " h", "8 Space", "？", "！" } });
    }

    /** Shows the keyboard for the focused text box, unless ENABLE_ON_SCREEN_KEYBOARD is off. */
    public final void show() {
        // The preference defaults to true, so the keyboard shows unless it was explicitly turned
        // off; hide() has no such check, so a keyboard shown before the preference changed can
        // still be hidden.
        if (Util.getBooleanPref("ENABLE_ON_SCREEN_KEYBOARD", true))
            AppState.executors.postToMain(new KeyboardRunnable(this, 0));
    }

    public final void hide() {
        AppState.executors.postToMain(new KeyboardRunnable(this, 1));
    }

    /** Called on the old keyboard at a reset: hides it and takes its panel off the screen. */
    public final void release() {
        this.keyboardManager.a();
        // The panel is read back from field b, where the KeyboardPanel constructor stored it.
        AbsoluteLayout panel = (AbsoluteLayout) this.keyboardManager.b;
        // A panel that was never attached has no parent, and then there is nothing to remove.
        if (panel.getParent() != null)
            ((ViewGroup) panel.getParent()).removeView(panel);
    }
}
