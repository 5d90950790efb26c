/*
 * Carries out commands that arrive as JSON objects, where "t" gives the kind, "o" the operation
 * and "p" its parameters; only the operation kind is acted on. Creating a handler starts a thread
 * running SocketDaemonTask. handleCommand can feed typed text to the current activity as key
 * events, or pass NFC values to the active reader on the main thread. It can also trigger a full
 * restart.
 */
package app.core;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import json.JsonObject;

import nornefen.gourmate4g.App;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public final class RemoteCommandHandler {
    public static final Semaphore lock = new Semaphore(1);
    public final ConcurrentHashMap pendingKeys = new ConcurrentHashMap();
    public boolean running = false;

    public RemoteCommandHandler() {
        new Thread(new SocketDaemonTask(this, 0)).start();
    }

    public final void handleCommand(JsonObject command) {
        if (command.getString("t").contentEquals("operation")) {
            String string = command.getString("o");
            JsonObject object = command.getObject("p");
            // A missing "p" becomes an empty object, so object is never null below.
            if (object == null) {
                object = new JsonObject();
            }
            if (string.contentEquals("key_in")) {
                String string2 = object.getString("v");
                if (!string2.isEmpty()) {
                    // getEvents gives null when a character has no key on the virtual keyboard.
                    KeyEvent[] events = KeyCharacterMap.load(-1).getEvents(string2.toCharArray());
                    for (KeyEvent event : events != null ? events : new KeyEvent[0]) {
                        App.currentActivity.dispatchKeyEvent(event);
                    }
                    // When the NFC reader is active, a follow-up SocketDaemonTask runs on the main
                    // thread after the keys are sent.
                    if (AppState.nfcReader.active) {
                        AppState.executors.postToMain(new SocketDaemonTask(this, 1));
                    }
                }
            } else if (string.contentEquals("nfc_in")) {
                String string3 = object.getString("v");
                if (!string3.isEmpty() && AppState.nfcReader.active) {
                    AppState.executors.postToMain(new AppTask(AppState.nfcReader, 12, string3));
                }
            } else if (string.contentEquals("force_reset_app")) {
                AppState.restartApp("reset app by socket trigger");
            }
        }
    }
}
