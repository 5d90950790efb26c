/*
 * Fetches push-upgrade statuses for one host. fetchStatuses takes the scheme, port and path of the
 * currently selected server, puts host in their place and parses the HTTP GET body as one JSON
 * object.
 */
package api;

import java.net.URL;
import java.net.URLEncoder;

import app.core.AppState;
import app.core.Util;
import json.JsonObject;

/**
 * Reads the push-upgrade (device pack) statuses from the application server on host, through
 * interface.php at the current server's scheme, port and path.
 */
public final class DeviceStatusClient {
    public final String host;

    public DeviceStatusClient(String host) {
        this.host = host;
    }

    /**
     * Statuses after lastId and lastTime ("yyyy-MM-dd HH:mm:ss"): {"last_id": n,
     * "device_pack_statuses": [{"id", "time", "type", "operation", "remark", "local_time"}, ...]}.
     * Null when the server cannot be reached or answers no JSON object.
     */
    public JsonObject fetchStatuses(long lastId, String lastTime) {
        try {
            URL server = new URL(AppState.serverSelector.getCurrentServer());
            // The server path is joined straight to interface.php, so it must end with a slash:
            // /api/ gives /api/interface.php. A server URL with no explicit port gives getPort()
            // -1, and the rebuilt URL then has no port either.
            String url = new URL(server.getProtocol(), host, server.getPort(), server.getPath())
                    + "interface.php?action=device_pack_statuses&last_id=" + lastId
                    + "&last_time=" + URLEncoder.encode(lastTime, "UTF-8");
            return new JsonObject(Util.httpGet(url));
        } catch (Exception e) {
            // Every failure is logged here and returns null, including a null lastTime that
            // URLEncoder rejects.
            AppState.logger.logException(2, e);
            return null;
        }
    }
}
