/*
 * Holds the client's connection details: a semicolon-separated server list turned into base URLs,
 * an index that picks the current one, and fields refreshed from connection updates. setServers
 * rebuilds the list and getCurrentServer reads it, both under a lock on the list, with the index
 * wrapped by the list size. update always records the connection state. It copies non-null values
 * only for states 1 and 2, blanks identity fields for state 0, and ignores other states. The
 * constructor settles nornefenMode through task 19 before it returns.
 */
package app.core;

import json.JsonObject;
import java.util.ArrayList;

public final class ServerState {
    /**
     * Base URLs, each ending in a slash after setServers; every read and rebuild synchronizes on
     * this list itself.
     */
    public final ArrayList servers = new ArrayList<>();
    public int serverIndex = 0;
    /**
     * Copied from serverIndex on each update with state 1 or 2, so it holds the index that was in
     * use at the last such update.
     */
    public int lastServerIndex = 0;

    public int state;

    public String appVersion = "";
    public String clientId = "";
    public String region = "";
    public String language = "";

    /**
     * Survives a state-0 update and is only replaced by a non-null listener passed to update.
     */
    public JsonObject listener = null;

    /**
     * Null until the constructor or task 19 decides it; TRUE or FALSE afterwards.
     */
    public Boolean nornefenMode = null;
    public String authToken = null;

    /**
     * Parses the NOTIFY_ACTIVE_INACTIVE_PORTS preference as semicolon-separated integers. For
     * example, "8080;;abc;9100" gives [8080, 9100]: empty pieces are skipped, and non-numeric ones
     * are logged and dropped. An empty preference gives an empty list.
     */
    public static ArrayList getThirdPartyPorts() {
        ArrayList list = new ArrayList<>();
        final String API = Util.getStringPref("NOTIFY_ACTIVE_INACTIVE_PORTS", "");
        if (API != null && !API.isEmpty()) {
            AppState.logger.logTagged(4, ServerState.class,  "Read third party socket API setting: " + API);
            String[] ids = API.split(";");
            for (String id: ids) {
                if (id != null && !id.isEmpty()) {
                    try {
                        int port = Integer.parseInt(id);
                        list.add(port);
                    } catch (NumberFormatException ex) {
                        AppState.logger.logTagged(2, ServerState.class, "Failed to retrieve third party socket port, port: " + id);
                    }

                }
            }
        }
        return list;
    }

    /**
     * Blocks until task 19 has finished, so nornefenMode is already decided when the constructor
     * returns. If the wait is interrupted, or the preference is off, the flag is set to FALSE
     * here.
     */
    public ServerState() {
        if (Util.getBooleanPref("ALLOW_NORNEFEN_MODE", false)) {
            // Task 19 writes nornefenMode on this object, and join makes that write visible here
            // before the constructor returns.
            Thread thread = new Thread(new TaskRunnable(19, this));
            thread.start();
            try {
                thread.join();
                // Returning skips the FALSE default below and keeps whatever task 19 set.
                return;
            } catch (InterruptedException ex) {
                AppState.logger.logException(3, ex);
            }
        }
        nornefenMode = Boolean.FALSE;
    }

    public final String getCurrentServer() {
        synchronized (servers) {
            // An empty list yields an empty string, so the modulo below never divides by zero.
            if (servers.isEmpty()) {
                return "";
            } else {
                // The modulo keeps any index in range; for example, index 5 with 3 servers picks
                // entry 2.
                return (String)servers.get(serverIndex % servers.size());
            }
        }
    }

    public final void setServers(String csvList) {
        // Resetting the index first makes the rebuilt list start at its first entry.
        serverIndex = 0;
        Util.log("reset to server index: 0");

        if (csvList == null || csvList.isEmpty()) {
            // A null or empty argument falls back to the WS_ADDR preference. If that is empty too,
            // splitting gives one empty piece, which is skipped, so the list ends up empty.
            csvList = Util.getStringPref("WS_ADDR", "");
        }

        String[] array = csvList.split(";");
        synchronized (servers) {
            // Clearing and refilling inside one lock means getCurrentServer never sees a
            // half-built list.
            servers.clear();

            for (String item: array) {
                if (!item.isEmpty()) {
                    // Make sure there is one trailing slash
                    String trim_item = item.replaceAll("interface.php$", "").replaceAll("\\/$", "") + '/';
                    // For example, "host/app/interface.php" loses the suffix, then its trailing
                    // slash, and is stored as "host/app/".
                    servers.add(trim_item);
                }
            }
        }
    }

    public final void update(
        int connState, String ver, String id, String region, String language, String token, JsonObject cListener
    )
    {
        // The state is stored even for values that the rest of the method ignores.
        this.state = connState;
        // State 0 blanks the version, client id, region and token, but keeps language and
        // listener.
        if (connState == 0) {
            this.appVersion = "";
            this.clientId = "";
            this.region = "";
            this.authToken = "";
            // We do not reset listener here
            return;
        } else if (
                connState != 1 && connState != 2
        ) {
            // Any state other than 0, 1 or 2 changes nothing besides state.
            return;
        }

        this.lastServerIndex = this.serverIndex;

        // Null arguments keep the earlier values, so a caller can pass only what changed.
        if (ver != null) {
            this.appVersion = ver;
        }
        if (id != null) {
            this.clientId = id;
        }
        if (region != null) {
            this.region = region;
        }
        if (language != null) {
            this.language = language;
        }
        if (cListener != null) {
            this.listener = cListener;
        }
        if (token != null) {
            this.authToken = token;
        }
    }

}
