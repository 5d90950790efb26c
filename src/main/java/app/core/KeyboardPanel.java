/*
 * Holds the keyboard panel view and the rotation of language keyboards. f() swaps the chosen
 * keyboard's layout into the panel, sizes the panel to the full screen width and the layout's
 * height, and pins it to the bottom edge; a() only hides it. d remembers the last language
 * keyboard shown. f(null) shows that keyboard again, and c() starts its rotation from it when the
 * current keyboard is caps or symbols.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.util.List;

/**
 * The on-screen keyboard panel (kind 2): b is the panel at the bottom of the screen, GONE while
 * hidden; c is unused for kind 2; d is the last language keyboard shown; languages lists the
 * language keyboards in switching order.
 */
public final class KeyboardPanel {
    public int a;
    public Object b;
    public Object c;
    public Object d;
    public final List<CandidateKeyboard> languages;

    public KeyboardPanel(int kind, AbsoluteLayout panel, List<CandidateKeyboard> languages) {
        this.a = kind;
        this.b = panel;
        this.languages = languages;
        this.d = languages.get(0);
        panel.setVisibility(View.GONE);
    }

    /** Hides the panel. */
    public final void a() {
        ((AbsoluteLayout) this.b).setVisibility(View.GONE);
    }

    /** The language keyboard after cur (after the last one shown when cur is not a language keyboard). */
    public final CandidateKeyboard c(CandidateKeyboard cur) {
        int index = this.languages.indexOf(cur);
        // indexOf gives -1 for the caps and symbol keyboards, so rotation continues from the last
        // language shown.
        if (index < 0)
            index = this.languages.indexOf(this.d);
        // Wraps around: with four languages, index 3 gives (3 + 1) % 4 = 0, the first one again.
        return this.languages.get((index + 1) % this.languages.size());
    }

    /** Shows kb at the bottom of the screen, or the last language keyboard when kb is null. */
    public final void f(CandidateKeyboard kb) {
        if (kb == null)
            kb = (CandidateKeyboard) this.d;
        // Only language keyboards update d, so showing caps or symbols keeps the language to
        // return to.
        if (this.languages.contains(kb))
            this.d = kb;
        AbsoluteLayout panel = (AbsoluteLayout) this.b;
        AbsoluteLayout layout = kb.buildLayout();
        // The panel's contents are rebuilt only when the layout is not already its child, so
        // showing the same keyboard again does not detach and re-add its view.
        if (layout.getParent() != panel) {
            panel.removeAllViews();
            if (layout.getParent() != null)
                ((ViewGroup) layout.getParent()).removeView(layout);
            panel.addView(layout);
        }
        int height = layout.getLayoutParams().height;
        // The panel spans the screen width and sits flush with the bottom: a screen height of 1920
        // and a layout height of 600 give y = 1320.
        panel.setLayoutParams(new AbsoluteLayout.LayoutParams(AppState.screenSize.screenWidth, height, 0, AppState.screenSize.screenHeight - height));
        panel.setVisibility(View.VISIBLE);
        // Brought to front so that siblings added later do not cover the keyboard.
        panel.bringToFront();
    }
}
