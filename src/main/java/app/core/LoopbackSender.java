/*
 * Fire-and-forget sender of one JSON line over TCP to a program on the same device.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import json.JsonObject;

/**
 * Sends a status message to a local third-party program.
 */
public final class LoopbackSender {
    /**
     * Connects to port on the loopback address, writes the JSON text as one UTF-8 line and closes.
     * A port nobody listens on is only logged.
     */
    public static void send(int port, JsonObject json) {
        // try-with-resources closes the socket after the flush. A refused connection or a failed
        // write ends up in the log, and the caller gets no result either way.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            OutputStream out = socket.getOutputStream();
            out.write((json.toString() + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            AppState.logger.logException(2, e);
        }
    }
}
