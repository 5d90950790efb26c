/*
 * Mutable settings for one socket target: host and port, payload type, and timeout and delay in
 * milliseconds.
 */
package app.core;

public final class ConnectionConfig {
	public ActionItem owner = null;
	public String title = null;
	public String host = null;
	public int port = 0;
	public String path = null;
	public String dataType = "string";
	public int timeoutMs = 0;
	public int delayMs = 0;
}
