/*
 * Sends one form-encoded POST to the current server's interface.php and keeps the reply text in
 * response. send adds action, port, seq (when not negative) and timeout to the caller's map and
 * picks the cookie. It then calls executeRequest until that succeeds or retrying stops, and
 * executeRequest opens the connection, writes the body, unwraps gzip or deflate and stores any
 * Set-Cookie. Requests with seq of 0 or more share AppState.serverConnection.sessionCookie, while
 * a negative seq uses this object's own savedCookie; cancel disconnects the open connection and
 * sets cancelled.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class ApiRequest {   
	public String response = null;
	public final String action;
	/**
	 * Zero or more marks a sequenced request: it carries seq, uses the shared session cookie and
	 * is always retried.
	 */
	public int seq;
	
	public String requestCookie = "", savedCookie = "";
 	/**
 	 * Read timeout in milliseconds; a negative value leaves the connection's default timeouts in
 	 * place.
 	 */
 	public int timeout;

	public ApiRequest(final String action) {
		this.action = action;
	}
	
	public HttpURLConnection connection;
	public boolean cancelled = true;

	public final boolean send(LinkedHashMap input, boolean noRetry) {
		this.cancelled = false;
		response = null;
		// The caller's map is modified; put on an existing key keeps its place, so the body
		// follows the map's insertion order.
		input.put("action", this.action);
		input.put("port", "" + AppState.serverConnection.sessionPort);
		if (this.seq >= 0) {
			input.put("seq", "" + this.seq);
			this.requestCookie = AppState.serverConnection.sessionCookie;
		} else this.requestCookie = this.savedCookie;
		input.put("timeout", "" + timeout);

		// sequenced requests are always retried
		if (noRetry && this.seq >= 0) {
			Diagnostics.report("######## bug alert in baseRequest ########");
			noRetry = false;
		}

		boolean success;
		try {
			// repeat until the request goes through, unless retrying is off
			while (true) {
				final long tick = System.currentTimeMillis();
				success = executeRequest(input);
				long elapsed = System.currentTimeMillis() - tick;
				if (elapsed > 500L) AppState.logger.logTagged(3, ApiRequest.class, new Object[] {"sendHttpMsg elapsed: " + elapsed, " ms"});
		    	if (success || noRetry) break;
				// A false return from waitForRetry ends send with false; otherwise a
				// TaskRunnable(9, this) is queued and the loop tries again.
				if (!AppState.serverConnection.waitForRetry()) return false;
				AppState.logger.logTagged(3, ApiRequest.class, new Object[] {"connection resuming: " + AppState.serverConnection.retryCount});
	    		AppState.logger.logWifiStrength();
	    		AppState.executors.execute(new TaskRunnable(9, this));
			}
		} catch (Exception ex) {
			AppState.logger.logException(2, ex);
			return false;
		}
		// Only reached on success or with retrying off, so failure here can only be a failed
		// noRetry send.
		if (!success && noRetry) return false;
		if (success) {
			// retryCount is reset only after a success, so failed runs stay visible to waitForRetry.
			AppState.serverConnection.retryCount = 0;
		} return true;
	}
	
	public final void cancel() {
		try {
			if (connection != null) connection.disconnect();
		} catch (Exception ex) {
			AppState.logger.logException(3, ex);
		} cancelled = true;
	}
	
	// posts the parameters to the server and stores the response text and cookie
	public final boolean executeRequest(LinkedHashMap data) {
	    try {
			// Drops the previous attempt's connection so one request object holds at most one open
			// connection.
			if (connection != null) connection.disconnect();
			this.connection = (HttpURLConnection) new URL(AppState.serverSelector.getCurrentServer() + "interface.php").openConnection();
    		connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
    		connection.setRequestProperty("Cookie", this.requestCookie);
    		// The connect timeout is fixed at 2000 ms; the read timeout takes timeout only when it
    		// is not negative.
    		if (timeout >= 0) {
    			this.timeout = timeout;
	    		if (connection != null) {
	    			connection.setConnectTimeout(2000);
	    			connection.setReadTimeout(timeout);
		    	}
    		} connection.setRequestMethod("POST");
		    connection.setDoOutput(true);
		} catch (IOException ioe) {
			AppState.logger.logException(2, ioe);
			return false;
		} catch (Exception ex) {
			AppState.logger.logException(2, ex);
			return false;
		}

		InputStream is;
		try {
			int cursize = 0;
			StringBuffer buf = new StringBuffer();
			// Builds name=value pairs joined by &, URL-encoding only the values in UTF-8:
			// {action=list, q=a b} gives action=list&q=a+b. A non-String value fails the cast and
			// the attempt returns false.
			for (Iterator i = data.keySet().iterator(); i.hasNext();) {
	    	    String name = (String) i.next();
	    	    if (cursize > 0) buf.append("&");
	    	    buf.append(name).append("=").append(URLEncoder.encode((String) data.get(name), "UTF-8"));
	    	    cursize++;
	    	}
		    // After URL-encoding the body is ASCII, so writeBytes, which keeps only the low byte
		    // of each char, loses nothing.
		    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
	    	out.writeBytes(buf.toString());
	    	out.close();
	        is = connection.getInputStream();
		} catch (IOException ioe) {
			AppState.logger.logException(2, ioe);
			return false;
		} catch (Exception ex) {
			AppState.logger.logException(2, ex);
			return false;
		}

        String enc = connection.getHeaderField("Content-Encoding");
		if (enc != null) {
			try {
		         // Any other Content-Encoding value is read unwrapped.
		         if (enc.equalsIgnoreCase("gzip")) is = new GZIPInputStream(is);
		         else if (enc.equalsIgnoreCase("deflate")) is = new InflaterInputStream(is);
			} catch (IOException ioe) {
				AppState.logger.logException(2, ioe);
				return false;
			} catch (Exception ex) {
				AppState.logger.logException(2, ex);
				return false;
			}
		}

		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
	        // The whole reply is buffered in 1 KB reads before UTF-8 decoding, so a failure
	        // partway through leaves response as it was.
	        byte[] buffer = new byte[1024]; int index;
	        while ((index = is.read(buffer)) != -1) bout.write(buffer, 0, index);
	        byte[] response = bout.toByteArray();
	        this.response = new String(response, "UTF-8");
		} catch (IOException ioe) {
			AppState.logger.logException(2, ioe);
			return false;
		} catch (Exception ex) {
			AppState.logger.logException(2, ex);
			return false;
		}
        try {
        	is.close();
        } catch (IOException ignore) {}

		// cookie
		String cookie = connection.getHeaderField("Set-Cookie");
		if (cookie != null) {
			// Sequenced requests update the shared session cookie; others keep it in savedCookie
			// for this object's next unsequenced send.
			if (this.seq >= 0) AppState.serverConnection.sessionCookie = cookie;
			else this.savedCookie = cookie;
		} return true;
	}
}
