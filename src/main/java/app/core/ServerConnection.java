/*
 * Keeps the list of server base URLs taken from the WS_ADDR preference, together with per-session
 * state and a retry policy for reconnects. The static servers list is shared across instances and
 * guarded by its own lock. currentServerUrl picks an entry using the selector's serverIndex.
 * loadServers resets the session fields and rebuilds the list. waitForRetry backs off and, on its
 * fifth call, either switches to the next server or restarts the app.
 */
package app.core;

import android.util.SparseArray;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;
import nornefen.gourmate4g.MainView;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ServerConnection {
	// region static
	public static String currentServerUrl() {
		// The modulo lets serverIndex grow without bound, e.g. index 5 with 2 servers gives entry
		// 1. An empty list yields "".
		synchronized (servers) {
			if (servers.isEmpty())
				return "";
			else
				return servers.get(AppState.serverSelector.serverIndex % servers.size());
		}
	}
	// endregion

	// region instance
	public int sessionPort;
	public String sessionCookie;
	public int retryCount;
	public AtomicInteger sendCount;
	public AtomicInteger receiveCount;
	public int pendingCount;
	public boolean reconnecting = false;
	public boolean showBackupWarning = false;
	public SparseArray callbacks;
	public static final ArrayList<String> servers = new ArrayList<>();

	public ServerConnection() {
		loadServers();
	}

	public final boolean waitForRetry() {
		// Calls 1 and 2 sleep 500 ms and calls 3 and 4 sleep 1500 ms, each returning true. Call 5
		// switches server or restarts and returns false. Later calls return false at once without
		// sleeping; loadServers sets the count back to 0.
		retryCount++;

		if (retryCount > 5)
			return false;

		try {
			if (retryCount == 5) {
				// The next server on a different slot from the session's: try it. Same slot
				// (one server): the app restarts.
				if (AppState.serverSelector.lastServerIndex % servers.size()
						!= ++AppState.serverSelector.serverIndex % servers.size()) {
					var msg = App.appContext.getString(R.string.disconnected_to_server)
							+ " " + App.appContext.getString(R.string.try_next_server_url);
					// The message is posted only while MainView is the current activity, but
					// serverIndex has already advanced, so currentServerUrl now returns the next
					// server either way.
					if (App.currentActivity instanceof MainView) {
						AppState.executors.postToMain(new ReloadLogoutTask(msg, 0));
					}
				} else {
					AppState.restartApp(
							App.appContext.getString(R.string.disconnected_to_server) + " " +
									App.appContext.getString(R.string.failed_to_resume_connection) + " " +
									App.appContext.getString(R.string.please_check_device_connection_status)
					);
				}
				return false;
			} else if (retryCount > 2) {
				Thread.sleep(1500);
			} else {
				Thread.sleep(500);
			}
			return true;
		} catch (InterruptedException e) {
			// An interrupted sleep is logged and treated as giving up.
			AppState.logger.logException(3, e);
			return false;
		}
	}

	/**
	 * Ends the order waits of running requests and cancels every connection; port and cookie stay
	 * for a last request such as terminateServer.
	 */
	public final void disconnect() {
		reconnecting = true;
		synchronized (this) {
			for (int i = 0; i < callbacks.size(); i++) ((ApiRequest) callbacks.valueAt(i)).cancel();
		}
	}

	public final void loadServers() {
		// A missing WS_ADDR is seeded from the pref_cloud_server string resource before it is read
		// below.
		if (!PreferenceManager.getDefaultSharedPreferences(App.appContext).contains("WS_ADDR"))
			Util.setStringPref("WS_ADDR",
					App.appContext.getString(R.string.pref_cloud_server));
		showBackupWarning = Util.getBooleanPref("SHOW_BACKUP_SERVER_WARNING", false);

		callbacks = new SparseArray<>();
		sessionPort = 0;
		sessionCookie = "";
		retryCount = 0;
		sendCount = new AtomicInteger();
		receiveCount = new AtomicInteger();
		pendingCount = 0;

		var newServers = Util.getStringPref("WS_ADDR", "").split(";");
		// Both the rebuild and currentServerUrl hold this lock, so a reader never sees the list
		// half-filled.
		synchronized (servers) {
			servers.clear();
			for (var server : newServers) {
				if (!server.isEmpty()) {
					server = server.replaceAll("interface.php$", "");
					server = server.replaceAll("\\/$", "");
					server += "/";

					servers.add(server);
				}
			}
		}
	}
	// endregion
}
