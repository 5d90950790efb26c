/*
 * Handles clicks on the on-screen keyboard's buttons. The button's visible label selects the
 * action: switch layout, hide the panel, type a key, or insert a candidate into the focused
 * VETextBox. Layout switches and hiding go through the owner's keyboardManager.
 */
package app.core;

import android.view.View;
import android.widget.Button;

import nornefen.gourmate4g.App;
import nornefen.gourmate4g.VETextBox;

public final class KeyButtonListener
implements View.OnClickListener {
    public final int mode;
    public final CandidateKeyboard keyboard;
    public final Button button;

    /**
     * Mode 0 marks an ordinary key button; any other value marks a candidate-bar button.
     */
    public KeyButtonListener(CandidateKeyboard candidateKeyboard, Button button, int n) {
        this.mode = n;
        this.keyboard = candidateKeyboard;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        VETextBox textBox = null;
        switch (this.mode) {
            case 0: {
                // With no focused view there is nothing to type into, so the panel is dismissed
                // instead.
                if (App.currentActivity.getCurrentFocus() == null) {
                    this.keyboard.owner.keyboardManager.a();
                } else {
                    View currentFocus = App.currentActivity.getCurrentFocus();
                    // textBox stays null when the focused view is not a VETextBox, and handleKey
                    // is then called with null.
                    if (currentFocus != null && currentFocus instanceof VETextBox) {
                        textBox = (VETextBox) currentFocus;
                    }
                    String text = this.button.getText().toString();
                    // Labels are matched by exact text. This means a key's caption and its
                    // function must stay in step.
                    if (text.contentEquals("Cap")) {
                        KeyboardHost owner = this.keyboard.owner;
                        owner.keyboardManager.f(owner.capsKeyboard);
                    } else if (text.contentEquals("?123")) {
                        KeyboardHost owner = this.keyboard.owner;
                        owner.keyboardManager.f(owner.symbolKeyboard);
                    } else if (text.contentEquals("Back")) {
                        KeyboardPanel manager = this.keyboard.owner.keyboardManager;
                        manager.f((CandidateKeyboard) manager.d);
                    } else if ("ENG".contentEquals(text) || "繁拼".contentEquals(text)
                            || "簡拼".contentEquals(text) || "倉頡".contentEquals(text)) {
                        // Input language switch keys
                        KeyboardPanel manager = this.keyboard.owner.keyboardManager;
                        manager.f(manager.c(this.keyboard));
                    } else if (text.contentEquals("Hide")) {
                        this.keyboard.owner.keyboardManager.a();
                    } else if (text.contentEquals("Done")) {
                        this.keyboard.owner.keyboardManager.a();
                    } else if (!text.contentEquals("null")) {
                        CandidateKeyboard.handleKey(this.keyboard, text, textBox);
                    }
                }
                return;
            }
            default: {
                // Clicks on disabled candidate buttons are ignored entirely.
                if (this.button.isEnabled()) {
                    if (App.currentActivity.getCurrentFocus() == null) {
                        this.keyboard.owner.keyboardManager.a();
                    } else if (this.button.getText().toString().contentEquals(">")) {
                        // The ">" button moves selectedIndex on by one through updateCandidates.
                        this.keyboard.updateCandidates(this.keyboard.selectedIndex + 1);
                    } else if (!this.button.getText().toString().isEmpty()) {
                        View currentFocus = App.currentActivity.getCurrentFocus();
                        // Each match of owner.pattern gets a backslash in front, so it is taken
                        // literally in the replacement. Example: "ab<select>x</select>cd" with
                        // candidate "好" becomes "ab好<select></select>cd".
                        textBox = currentFocus != null && currentFocus instanceof VETextBox ? (VETextBox) currentFocus : textBox;
                        // Replaces the <select> section with the chosen candidate, escaped for use as a replacement string
                        if (textBox != null)
                            textBox.replaceSelected("^(.*)<select>.*</select>(.*)$",
                                "$1" + this.keyboard.owner.pattern.matcher(this.button.getText()).replaceAll("\\\\$0") + "<select></select>$2");
                        // The keyboard's input text is cleared after a candidate has been chosen.
                        this.keyboard.setInputText("");
                    }
                }
                return;
            }
        }
    }
}
