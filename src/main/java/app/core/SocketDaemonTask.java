/*
 * Runnable with two unrelated jobs chosen by mode. Mode 0 blocks, so it needs its own thread: it
 * binds a loopback ServerSocket and serves one client at a time. It parses each non-blank line as
 * a JsonObject and posts handleCommand to the main thread, and it exits once the handler's running
 * flag is set. Mode 1 is a single call that turns the NFC reader on exactly when card reader nodes
 * are pending.
 */
package app.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import json.JsonObject;

/**
 * Mode 0 is the command daemon of a RemoteCommandHandler: it listens on the loopback port of the
 * REMOTE_COMMAND_PORT setting and hands each line of a connection, one JSON command, to
 * handleCommand on the main thread until the handler's running flag is set. Mode 1 runs on the main
 * thread after a key_in while the NFC reader is active: the reader stays on while card reader nodes
 * are on the screen.
 */
public final class SocketDaemonTask implements Runnable {
    public final RemoteCommandHandler handler;
    public final int mode;

    public SocketDaemonTask(RemoteCommandHandler handler, int mode) {
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                int port;
                try {
                    // An empty or non-numeric preference throws NumberFormatException and ends the
                    // task before anything is bound.
                    port = Integer.parseInt(Util.getStringPref("REMOTE_COMMAND_PORT", "").trim());
                } catch (NumberFormatException e) {
                    // No port set: no daemon.
                    return;
                }
                while (!handler.running) {
                    // The accept timeout lets a stopped handler close the port, so the handler made
                    // by the next reset can bind it (it retries each second until then).
                    try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
                        // The 1000 ms accept timeout makes accept throw SocketTimeoutException
                        // each second, which is ignored, so the running flag is rechecked at least
                        // once a second while idle.
                        server.setSoTimeout(1000);
                        while (!handler.running) {
                            // Connections are served one at a time: the next client waits in the
                            // backlog of 50 until this one closes.
                            try (Socket socket = server.accept()) {
                                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                                String line;
                                // running is also checked after each line read, so a stop takes
                                // effect after the current line even on an open connection.
                                while ((line = in.readLine()) != null && !handler.running) {
                                    if (line.trim().isEmpty()) continue;
                                    // Commands act on the activity, so they run on the main thread.
                                    JsonObject command = new JsonObject(line);
                                    // Each posted lambda captures its own parsed command.
                                    AppState.executors.postToMain(() -> handler.handleCommand(command));
                                }
                            } catch (SocketTimeoutException ignored) {
                            } catch (Exception e) {
                                AppState.logger.logException(2, e);
                            }
                        }
                    } catch (IOException e) {
                        // A failed bind or server error waits one second before the next attempt,
                        // for example while a stopped handler still holds the port; an interrupt
                        // ends the task.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
                return;
            default:
                // The condition is the same one KeyboardInputHandler uses to decide whether to
                // hold key events back.
                AppState.nfcReader.setActive(!AppState.pendingIds.nodes.isEmpty());
        }
    }
}
