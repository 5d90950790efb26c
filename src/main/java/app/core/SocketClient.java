/*
 * Sends queued payloads over a plain TCP socket whose host, port, type, timeout and delay come
 * from config.callback. state records progress: 0 initially, 1 while connecting, 2 once connected,
 * and -1 after a failure or disconnect. connect opens the socket and then hands this client to
 * TaskRunnable 8 on the executors. flushQueue drains the queue only in state 2. disconnect reports
 * "disconnected" through the job queue and closes the streams.
 */
package app.core;

import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;

public final class SocketClient {
	public final LinkedList<Pair<String, String>> queue;
	public Socket socket;
	public OutputStream out;
	public int state = 0;
	public EventRequest config = null;

	public SocketClient(EventRequest config) {
		this.config = config;
		socket = null;
		queue = new LinkedList<>();
	}

	/**
	 * While connecting it returns true without sending, and in state 0 or -1 it returns false; in
	 * both cases queued entries stay for a later flush.
	 */
	public final synchronized boolean flushQueue() {
		switch (state) {
			case 1:
				return true;
			case 2:
				break;
			default:
				return false;
		}
		while (true) {
			Pair<String, String> cmd;
			synchronized (queue) {
				// Each entry is taken under the queue's own lock, and the lock is released before
				// the slow write.
				cmd = queue.poll();
			}
			if (cmd == null)
				break;
			String str = cmd.first;
			String type = cmd.second;
			byte[] data = null;
			try {
				// A "string" payload is sent as UTF-8. A "keycode" payload is a comma list of
				// numbers, each sent as one byte, e.g. "27,65" gives bytes 27 and 65. Any other
				// type writes zero bytes.
				data = new byte[0];
				if (type.contentEquals("string")) {
					data = str.getBytes("utf-8");
				} else if (type.contentEquals("keycode")) {
					var strBuff = str.split(",");
					data = new byte[strBuff.length];
					for (var i = 0; i < strBuff.length; ++i)
						data[i] = (byte) Integer.parseInt(strBuff[i]);
				}
			} catch (UnsupportedEncodingException | NumberFormatException e) {
				AppState.logger.logException(2, e);
			}
			{
				// The delay applies before every entry's write, not once per flush.
				if (config.callback.delayMs > 0) {
					try {
						Thread.sleep(config.callback.delayMs);
					} catch (InterruptedException e) {
						AppState.logger.logException(3, e);
					}
				}
				try {
					out.write(data);
					out.flush();
				} catch (IOException e) {
					// A failed write is logged and the loop goes on with the next entry.
					AppState.logger.logException(2, e);
				}
			}
		}
		return true;
	}

	public final boolean connect() {
		synchronized (this) {
			// Checking and setting state under the lock lets only one caller go on to open the
			// socket.
			if (state == 1 || state == 2)
				return true;
			state = 1;
		}

		try {
			if (config.callback.delayMs > 0)
				Thread.sleep(config.callback.delayMs);
		} catch (InterruptedException e) {
			AppState.logger.logException(3, e);
		}
		try {
			var addr = new InetSocketAddress(config.callback.host, config.callback.port);
			socket = new Socket();

			// With no configured timeout the connect waits 4999 ms. The linger time is the timeout
			// rounded up to whole seconds, e.g. 4999 gives 5 and 2500 gives 3.
			int timeoutMs = computeTimeoutMs();
			if (timeoutMs == 0)
				timeoutMs = 4999;
			double timeout = timeoutMs;
			timeout /= 1000.0;
			socket.setSoLinger(true, (int) Math.ceil(timeout));

			socket.connect(addr, timeoutMs);
			socket.setTcpNoDelay(true);
		} catch (IOException e) {
			AppState.logger.logException(2, e);
			state = -1;
			return false;
		} catch (Exception e) {
			AppState.logger.logException(2, e);
			state = -1;
			return false;
		}
		try {
			var in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException e) {
			AppState.logger.logException(2, e);
			state = -1;
			return false;
		}
		// state becomes 2 before TaskRunnable 8 is handed to the executor, so flushQueue can send
		// from then on.
		state = 2;
		AppState.executors.execute(new TaskRunnable(8, this));
		return true;
	}

	public final void disconnect() {
		AppState.jobQueue.dispatchEvent(config, "disconnected");
		// With state -1, later flushQueue calls return false until connect runs again.
		state = -1;
		queue.clear();
		try {
			socket.getInputStream().close();
			socket.getOutputStream().close();
			socket.close();
		} catch (IOException e) {
		}
	}

	public final int computeTimeoutMs() {
		// Negative settings count as 0, and a zero timeout stays 0 so that connect uses its
		// default; otherwise the delay is added, e.g. 3000 and 500 give 3500.
		int timeoutMs = Math.max(0, config.callback.timeoutMs);
		if (timeoutMs == 0)
			return 0;
		timeoutMs += Math.max(0, config.callback.delayMs);
		return timeoutMs;
	}

	@Override
	public final void finalize() throws Throwable {
		try {
			disconnect();
		} finally {
			super.finalize();
		}
	}
}
