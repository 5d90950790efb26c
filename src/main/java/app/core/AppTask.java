/*
 * A Runnable whose run() switches on selector to do one small job. owner and arg are cast to the
 * types that selector needs, so a wrong pairing fails with ClassCastException only when the task
 * runs. Selectors 8 and 14 run on pool threads, and 14 hands its view work to the main thread
 * through AppState.executors.postToMain. The others touch views directly, so they need the UI
 * thread. An unknown selector does nothing.
 */
package app.core;

import android.os.Handler;
import android.view.View;

import nornefen.gourmate4g.MainView;
import nornefen.gourmate4g.VELabel;
import nornefen.gourmate4g.VESwipeCardReader;
import nornefen.gourmate4g.VETextBox;

/**
 * One small task of the app, chosen by the selector: {@code new AppTask(owner, selector, arg)}.
 */
public final class AppTask implements Runnable {
    public final int selector;
    public final Object owner;
    public final Object arg;

    public AppTask(Object owner, int selector, Object arg) {
        this.selector = selector;
        this.owner = owner;
        this.arg = arg;
    }

    private static View view(String id) {
        // Looks the id up in AppState.viewTree. A missing node gives null, and the callers' null
        // checks skip it.
        WidgetNode node = AppState.viewTree.findNode(id, 0, false);
        return node == null ? null : node.view;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 8: {
                // runs on a pool thread: queue the forwarder's data, connect if needed and send
                SocketClient client = (SocketClient) this.arg;
                // The pair holds the callback's path and data type. It is added under
                // client.queue's monitor, so any code synchronizing on that queue sees a
                // consistent list.
                synchronized (client.queue) {
                    client.queue.add(new android.util.Pair<>(client.config.callback.path, client.config.callback.dataType));
                }
                // connect runs before flushQueue so the queued pair has a connection to go out on.
                client.connect();
                client.flushQueue();
                return;
            }
            case 10:
                // show the log text in the on-screen log view
                ((Logger) this.owner).logView.setText((String) this.arg);
                return;
            case 11: {
                // the login layout is applied: bind its widgets to the main view
                MainView main = ((ConnectRunnable) this.owner).view;
                // Settings, menu and logo are bound before the login widgets are looked up. new
                // Handler() takes the looper of the thread running this task.
                main.bindSettingViews();
                main.bindMenuViews();
                main.bindHeroLogo();
                main.handler = new Handler();
                main.userNameBox = (VETextBox) view("user_name");
                main.passwordBox = (VETextBox) view("password");
                main.cardReader = (VESwipeCardReader) view("card_reader");
                main.messageLabel = (VELabel) view("message");
                // Any login widget may be missing from the layout, and listeners go only on those
                // found. The int given to FocusListener and KeyListener is 1 for the user-name box
                // and 0 for the password box.
                if (main.userNameBox != null) {
                    main.userNameBox.setOnFocusChangeListener(new FocusListener(main, 1));
                    main.userNameBox.setOnKeyListener(new KeyListener(1, main));
                }
                if (main.passwordBox != null) {
                    main.passwordBox.setOnFocusChangeListener(new FocusListener(main, 0));
                    main.passwordBox.setOnKeyListener(new KeyListener(0, main));
                    main.passwordBox.setOnEditorActionListener(new EditorActionListener(main));
                }
                if (main.cardReader != null) main.cardReader.addTextChangedListener(new TextChangeWatcher(main, 0));
                // "anonymous" logs in on a tap, otherwise a tap steps user name, password, login
                if (main.messageLabel != null)
                    main.messageLabel.setOnTouchListener(new MainViewTouchListener(main, ((String) this.arg).contentEquals("anonymous") ? 1 : 0));
                return;
            }
            // Every node in AppState.pendingIds.nodes gets the same value, so an empty set makes
            // this step do nothing.
            case 12: {
                // a value from the companion program's NFC reader goes to the card reader nodes,
                // which stay on the screen for the next card
                for (WidgetNode node : (java.util.HashSet<WidgetNode>) AppState.pendingIds.nodes)
                    node.setValue((String) this.arg, false);
                return;
            }
            // The reader's tag must hold its WidgetNode. arg is passed through toString, so any
            // text object works.
            case 13: {
                // the card reader's text settled: it becomes the node's value
                VESwipeCardReader reader = (VESwipeCardReader) ((TextChangeWatcher) this.owner).target;
                ((WidgetNode) reader.getTag()).setValue(this.arg.toString(), false);
                return;
            }
            case 14: {
                // runs on a pool thread: the web view loads the URL or the HTML on the UI thread
                final nornefen.gourmate4g.VEWebView web = (nornefen.gourmate4g.VEWebView) this.owner;
                final String text = (String) this.arg;
                AppState.executors.postToMain(() -> {
                    if (text.startsWith("http://") || text.startsWith("https://")) web.webView.loadUrl(text);
                    else web.webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                });
                return;
            }
            case 15: {
                // the connect answer: its port names the session on every later call; then the
                // success runnable runs
                LoginTask task = (LoginTask) this.owner;
                // The port is stored on task.owner before onSuccess runs, so the success path
                // already sees it.
                task.owner.sessionPort = ((json.JsonObject) this.arg).getInt("port");
                task.onSuccess.run();
                return;
            }
            case 16:
                // OK on the backup-server warning: go on with the session
                ((Runnable) this.arg).run();
                return;
            default:
                return;
        }
    }
}
