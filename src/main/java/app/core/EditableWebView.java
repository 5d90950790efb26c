/*
 * WebView that always reports itself as a text editor, so the input method system treats it as an
 * editable view.
 */
package app.core;

import android.app.Activity;
import android.webkit.WebView;

public final class EditableWebView extends WebView {
    public EditableWebView(Activity activity) {
        super(activity);
    }

    @Override
    public final boolean onCheckIsTextEditor() {
        return true;
    }
}
