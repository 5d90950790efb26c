/*
 * Runs one of many actions, chosen by an integer task id, on a target object whose type depends on
 * that id; a target of the wrong type fails with a ClassCastException. The ids cover cancelling
 * connections, menu and restart actions, a blocking socket read loop that forwards received data
 * as events, a background loop that hands pending image requests to loaders, delayed focus
 * handling, log cleanup, key-event replay, the nornefenMode check for ServerState, and restoring
 * the scroll position of list views. Some tasks post a new task with themselves as target: 13
 * posts 12, and 23 posts 22. Unknown ids restart the app.
 */
package app.core;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import imaging.ImageLoadTask;
import app.color.FocusTaskData;
import text.ByteBufferReader;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;
import nornefen.gourmate4g.MainView;
import nornefen.gourmate4g.VEForwarder;
import nornefen.gourmate4g.VEFrameHorizontalListView;
import nornefen.gourmate4g.VEFrameListView;
import nornefen.gourmate4g.VEImageView2;
import nornefen.gourmate4g.VESwipeCardReader;
import nornefen.gourmate4g.VETextBox;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run, and is one of the two fields that equality compares.
     */
    public final int taskId;
    /**
     * The object that the selected branch casts and acts on. For chained tasks it is another
     * TaskRunnable.
     */
    public final Object target;

    public TaskRunnable(int id, Object target) {
        this.taskId = id;
        this.target = target;
    }

    /** Equal ids and targets make equal commands, so a queued command can be replaced. */
    @Override
    public final boolean equals(Object o) {
        return o instanceof TaskRunnable && ((TaskRunnable) o).taskId == this.taskId && java.util.Objects.equals(((TaskRunnable) o).target, this.target);
    }

    @Override
    public final int hashCode() {
        // Combines the same two fields as equals, so equal tasks get equal hashes.
        return 31 * this.taskId + java.util.Objects.hashCode(this.target);
    }

    /** Socket forwarder form (id 6): the caller has put the client under the request in the holder already. */
    public TaskRunnable(ReaderHolder holder, EventRequest request, SocketClient client, int id) {
        // Only the client and the id are kept; the holder and the request are not stored.
        this(id, client);
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                ((ResponseCallback) this.target).connection.cancel();
                break;
            case 1:
                ((ResponseCallback) this.target).connection.cancel();
                break;
            case 2:
                ((MenuAction) this.target).menu.showMenu();
                break;
            case 3:
                AppState.logger.logTagged(2, MainView.class, "onRequestClose reset_app");

                AppState.restartApp("reload redirect to logout" + ": " + "reset app");
                break;
            case 4: {
                MenuAction action = (MenuAction) this.target;
                AppState.logger.logTagged(2, MainView.class,  "onRequestClose reset_app_and_server");
                // Two MenuActions on the same menu, with codes 7 and 0, are handed to
                // ResetAsyncTask, which runs on the thread pool after the server connection is
                // closed.
                MenuAction finishAction = new MenuAction(action.menu, 7);
                MenuAction suspendAction = new MenuAction(action.menu, 0);
                AppState.serverConnection.disconnect();
                new ResetAsyncTask(suspendAction, finishAction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
            }
            case 5:
                AppState.logger.logTagged(2, MainView.class, "onRequestClose quit_app");
                // Ends the process with status 0, so the break below is never reached.
                System.exit(0);
                break;
            case 6:
                // the socket forwarder's form: connect its client on this pool thread, then send
                // what was queued while it connected
                if (this.target instanceof SocketClient) {
                    ((SocketClient) this.target).connect();
                    ((SocketClient) this.target).flushQueue();
                    break;
                }
                // A target that is not a SocketClient restarts the app instead.
                AppState.restartApp("");
                break;
            case 7: {
                ReaderHolder holder = (ReaderHolder) this.target;
                // Disconnects every client in the holder's map and then empties the map. A
                // ConcurrentHashMap's values view can be iterated while other threads change the
                // map.
                Iterator it = ((ConcurrentHashMap) holder.value).values().iterator();
                while (it.hasNext()) {
                    SocketClient client = (SocketClient) it.next();
                    client.disconnect();
                }
                ((ConcurrentHashMap) holder.value).clear();
                break;
            }
            case 8: {
                // Blocking read loop for one client socket. Each pass reads up to 102400 bytes and
                // puts any bytes left undecoded from the last pass in front of them. It then sets
                // the decoded text, or a list of byte values, as the value of the config's event
                // key and dispatches that config. The loop ends on a closed or reset socket, an
                // interrupted thread, or the end of the stream.
                SocketClient client = (SocketClient) this.target;
                EventRequest parseTask;

                InputStream clientInput;
                try {
                    clientInput = new BufferedInputStream(client.socket.getInputStream());
                } catch (IOException ex) {
                    AppState.logger.logException(2, ex);
                    // Without an input stream there is nothing to read, so the task ends without
                    // disconnecting the client.
                    return;
                }
                int bytesRead = 0;
                final int maxBytes = 102400;
                byte[] readBuffer = new byte[maxBytes];
                // Bytes carried from one read to the next, such as the start of a multi-byte
                // character that was split across two reads.
                byte[] remainingBytes = new byte[0];

                String received;
                while(true) {
                    // Default receive timeout when the client gives none
                    int socketTimeout = 4999;
                    // The timeout is recomputed on each pass, so a change to the client's timeout
                    // applies from the next read.
                    if (client.computeTimeoutMs() > 0) {
                        socketTimeout = client.computeTimeoutMs();
                    }
                    try {
                        client.socket.setSoTimeout(socketTimeout);
                        bytesRead = clientInput.read(readBuffer);
                    } catch (IOException ex) {
                        // A read timeout leaves bytesRead at 0, which the zero branch at the end
                        // of the loop handles.
                        bytesRead = 0;
                        if (ex.getMessage() != null) {
                            // These two messages mean the connection has ended, so the client is
                            // disconnected and the task returns.
                            if ("Socket closed" .contentEquals(ex.getMessage())
                                    || "Connection reset".contentEquals(ex.getMessage()) ) {
                                AppState.logger.logException(2, ex);
                                client.disconnect();
                                return;
                            }
                        }
                        // An interrupted thread also ends the task instead of retrying.
                        if (Thread.currentThread().isInterrupted()) {
                            AppState.logger.logException(2, ex);
                            client.disconnect();
                            return;
                        }
                        // Receive timeout is not a big deal. Start over
                    }
                    // Read again on each pass, so a config replaced on the client is used for the
                    // next event.
                    parseTask = client.config;
                    if (bytesRead > 0) { // The socket must be still alive
                        // For example, 2 leftover bytes and 10 new ones give a 12-byte array with
                        // the leftover bytes first.
                        int currBytes = remainingBytes.length + bytesRead;
                        byte[] temp = new byte[currBytes];
                        System.arraycopy(remainingBytes, 0, temp, 0, remainingBytes.length);
                        remainingBytes = new byte[0];
                        // Append the new bytes after the bytes left over from the last read
                        System.arraycopy(readBuffer, 0, temp, currBytes - bytesRead, bytesRead);

                        Util.log("mergeData: ", temp.length);
                        // A forwarder whose viewId is 100002 gets the raw bytes; every other view
                        // gets text decoded by ByteBufferReader.
                        if (((VEForwarder) parseTask.eventKey.view).viewId != 100002) {
                            StringBuffer result = new StringBuffer();
                            char[] buf = new char[10240];
                            try {
                                ByteBufferReader bbr = new ByteBufferReader();

                                ByteBuffer bb = ByteBuffer.wrap(temp);
                                if (bbr.byteBuffer != null) {
                                    throw new IllegalStateException("Reader not closed or reset");
                                }
                                bbr.byteBuffer = bb;

                                int bytesRead2 = 0;
                                // Reads chunks of up to 10240 chars until the reader returns
                                // nothing more.
                                while ( (bytesRead2 = bbr.read(buf)) > 0 ) {
                                    result.append(Arrays.copyOfRange(buf, 0, bytesRead2));
                                }
                                bbr.close();
                            }
                            catch (IOException ex) {
                                AppState.logger.logException(2, ex);
                            }
                            // Keep the bytes that were not decoded yet for the next read
                            received = result.toString();
                            Util.log("result: ", received);
                            try {
                                int charLen = received.getBytes("utf-8").length;
                                // The UTF-8 length of the decoded text is taken as the number of
                                // bytes used. With 12 input bytes and text whose UTF-8 form is 11
                                // bytes, the last byte is kept for the next pass.
                                remainingBytes = Arrays.copyOfRange(temp, charLen, temp.length);
                            } catch (UnsupportedEncodingException ex) {
                                AppState.logger.logException(2, ex);
                            }
                            parseTask.eventKey.setValue(received, true);
                        } else {
                            // Pass the raw byte values as a comma-separated list
                            StringBuffer heartbeatBuffer = new StringBuffer(temp.length * 3);
                            if (temp.length > 0) {
                                // For example, the bytes 1, -2 and 3 become "1,-2,3". Java bytes
                                // are signed, so values above 127 appear as negative numbers.
                                heartbeatBuffer.append(temp[0]);
                                for (int heartbeatIterator = 1; heartbeatIterator < temp.length; ++heartbeatIterator) {
                                    heartbeatBuffer.append(",");
                                    heartbeatBuffer.append(temp[heartbeatIterator]);
                                }
                            }
                            parseTask.eventKey.setValue(heartbeatBuffer.toString(), true);
                        }
                        System.currentTimeMillis();

                        // Each read that returned data dispatches one event, with a null event
                        // type.
                        AppState.jobQueue.dispatchEvent(parseTask, null);
                    }
                    // A negative count means the end of the stream: the client is disconnected and
                    // the loop is left.
                    if (bytesRead < 0) {
                        client.disconnect();
                        break;
                    }
                    // See whether the socket is dead on other side
                    if (bytesRead == 0) {
                        // A timeout dispatches a "time_out" event, with an empty value, only when
                        // the client gave its own timeout and its state is 2. A wait using the
                        // 4999 ms default is treated as an idle poll.
                        if (socketTimeout != 4999
                                && client.state == 2
                                && client.computeTimeoutMs() > 0)
                        {
                            parseTask.eventKey.setValue("", true);
                            AppState.jobQueue.dispatchEvent(parseTask, "time_out");
                        }
                    }
                }
                break;
            }
            case 9:
                AppState.loadingView.postEvent(App.appContext.getString(R.string.connection_resuming) + ": " + AppState.serverConnection.retryCount, false);
                break;
            case 10: {
                // Background loop over cache.bitmapMap. It picks an entry whose PendingViews is
                // not dirty, marks it dirty, works out the largest pixel bounds that its views
                // need, and hands the entry to a loader chosen by the kind of key. When no clean
                // entry exists it waits on the map's monitor, so it sleeps until some code
                // notifies on that monitor. An interrupted wait ends the loop.
                Util.log("start image deamon thread");
                BitmapCache cache = (BitmapCache) this.target;
                Map.Entry<String, PendingViews> entry;

                while (true) {
                    try {
                        synchronized (cache.bitmapMap) {
                            Iterator iterator = cache.bitmapMap.entrySet().iterator();
                            entry = null;
                            while (iterator.hasNext()) {
                                Map.Entry i = (Map.Entry) iterator.next();

                                PendingViews pvArr = (PendingViews) i.getValue();
                                // When several entries are clean, the last one that the iterator
                                // returns is taken.
                                if (!pvArr.dirty) {
                                    entry = i;
                                }
                            }
                            if (entry == null) {
                                cache.bitmapMap.wait();
                                continue;
                            }
                        }
                        String bm_key = entry.getKey();
                        PendingViews pvArr = (PendingViews) entry.getValue();
                        // Marking the entry dirty stops this loop from picking it again until it
                        // is set back to clean.
                        pvArr.dirty = true;
                        if (pvArr.views.isEmpty()) {
                            // If pvArr is dirty and empty, its key can be safely deleted
                            synchronized (cache.bitmapMap) {
                                if (!pvArr.pendingViews.isEmpty()) {
                                    // pvArr is dirty but not empty, make this foreground loop continue to process pendingViews
                                    pvArr.views = pvArr.pendingViews;
                                    pvArr.pendingViews = new HashSet<>();
                                    pvArr.dirty = false;
                                } else {
                                    // Both sets are empty: drop the key
                                    cache.bitmapMap.remove(bm_key);
                                }
                                continue;
                            }
                        }
                        Rect bounds = new Rect();

                        for (Object v : pvArr.views) {
                            Rect boundsRect;
                            Object obj = ((VEImageView2) v).getTag();
                            WidgetNode node = (WidgetNode) obj;

                            // Inner sizes, in dip and in pixels, once the node's margins are taken
                            // away.
                            int rdipw = node.dipWidth - node.marginBottom - node.marginTop,
                                    rdiph = node.dipHeight - node.marginLeft - node.marginRight,
                                    rpw = node.pixelWidth - node.marginBottomPx - node.marginTopPx,
                                    rph = node.pixelHeight - node.marginLeftPx - node.marginRightPx;
                            double pxRatio = (double) rpw / rph;
                            double dipRatio = (double) rdipw / rdiph;

                            // Smallest size with the dip aspect ratio that covers the pixel size
                            if (pxRatio > dipRatio) {
                                // For example, a 200x100 px area for a 100x100 dip box has a pixel
                                // ratio of 2 against a dip ratio of 1. The scale is then 200/100 =
                                // 2, the height becomes 200, and the rect is 200x200.
                                pxRatio = (double) rpw / rdipw;
                                rph = (int) (pxRatio * rdiph);
                            } else {
                                pxRatio = (double) rph / rdiph;
                                rpw = (int) (pxRatio * rdipw);
                            }
                            boundsRect = new Rect(0, 0, rpw, rph);
                            // The union starts from an empty Rect, so bounds ends up as the
                            // largest width and height that any view needs, anchored at 0,0.
                            bounds.union(boundsRect);
                        }

                        // Keys starting "R.drawable." load on the general executor with mode 0,
                        // and data URIs load on the serial pool with mode 1. Any other key is
                        // looked up in the image cache.
                        if (bm_key.startsWith("R.drawable.")) {
                            AppState.executors.execute(new BitmapTask(cache, entry, 0));
                            continue;
                        }
                        if (bm_key.startsWith("data:image")) {
                            ThreadPools executors = AppState.executors;
                            BitmapTask task = new BitmapTask(cache, entry, 1);
                            if (!executors.serialPool.isTerminated()) {
                                executors.serialPool.execute(task);
                            }
                            continue;
                        }

                        // Use the cached image when it is large enough
                        String hash = Util.md5(bm_key);
                        // The cache is looked up by the MD5 of the key. A hit is used, with mode
                        // 7, only if it was requested at least as large as bounds in both width
                        // and height.
                        ImageCacheEntry e = ImageCacheEntry.findByUrlHash(hash);
                        if (e != null && e.maxRequestWidth >= bounds.width() && e.maxRequestHeight >= bounds.height()) {
                            AppState.executors.execute(new ImageLoadTask(cache, entry, e, 7));
                            continue;
                        }
                        // Otherwise fetch the image
                        ThreadPools executors = AppState.executors;
                        // A cache miss or a cache hit that is too small is loaded with mode 8 on
                        // the queued pool, and the computed bounds are passed to the loader.
                        ImageLoadTask loadTask = new ImageLoadTask(cache, entry, bounds, 8);
                        if (!executors.queuedPool.isTerminated()) {
                            executors.queuedPool.execute(loadTask);
                        }
                        continue;
                    } catch (InterruptedException ex) {
                        // An interrupt during the wait is the only exit that this loop catches.
                        break;
                    }
                }
                Util.log("Image deamon thread interruppted");
                Util.log("end image deamon thread #############");
                break;
            }
            case 11: {
                // If the editor node's view already has focus, focus first moves to the view of
                // the tree's focused node and is then requested back for the editor view.
                DeferredOps task = (DeferredOps) this.target;
                if (App.currentActivity.getCurrentFocus() == ((EditorHolder) task.h).node.view) {
                    ((WidgetNode) AppState.viewTree.focused).view.requestFocus();
                    ((WidgetNode) AppState.viewTree.focused).view.requestFocusFromTouch();
                }
                ((EditorHolder) task.h).node.view.requestFocus();
                ((EditorHolder) task.h).node.view.requestFocusFromTouch();
                break;
            }
            case 12: {
                /* Handle delayed FOCUS task */
                FocusTaskData data = (FocusTaskData) ((TaskRunnable) this.target).target;
                // The target is the task-13 runnable that posted this one, and its own target
                // holds the FocusTaskData.
                DeferredOps task2 = (DeferredOps) data.owner;
                ((EditorHolder) task2.h).node.dispatchEventType((String) data.eventName, 0);
                break;
            }
            case 13: {
                /* Handle delayed FOCUS task */
                FocusTaskData data = (FocusTaskData) this.target;
                DeferredOps task3 = (DeferredOps) data.owner;
                EditorHolder editor = (EditorHolder) task3.h;
                // A hidden node gets no event. A positive delay posts the work as task 12 through
                // a Handler bound to the current thread's looper.
                if (editor.node.visible) {
                    if (data.delay > 0) {
                        new Handler().postDelayed(new TaskRunnable(12, this), data.delay);
                    } else {
                        editor.node.dispatchEventType((String)data.eventName, 0);
                    }
                }
                break;
            }
            case 14: {
                // Delete log files older than 60 days
                long cutoff = new Date().getTime() - 5184000000L;
                LogFileFilter filter = new LogFileFilter(cutoff);
                File dir = new File(Logger.logDirectory);
                File[] files = dir.listFiles(filter);
                // listFiles returns null when the directory is missing or cannot be read, and then
                // nothing is deleted. Failed deletes are not reported.
                if (files != null) {
                    File[] fileList = files;
                    int count = files.length;

                    for (int index = 0; index < count; ++index) {
                        File file = fileList[index];
                        file.delete();
                    }
                }
                break;
            }
            case 15:
                MainView.attemptLogin((MainView) ((TextChangeWatcher) this.target).target, "");
                break;
            case 16:
                AppState.overlayManager.hide();
                break;
            case 17: {
                Util.log("_timesUpRunnable");
                // Runs when the key timer ends. With six or more recent key events, the events are
                // treated as one burst and applied to each node in pendingIds, and then the
                // handler's lists are cleared.
                IdSet idSet = AppState.pendingIds;
                KeyboardInputHandler handler = (KeyboardInputHandler) this.target;
                ArrayList recentEvents = handler.recentEvents;
                Iterator iterator;
                KeyEventRecord record;

                boolean processed;
                // Fewer than six key events are only replayed to their views
                if (recentEvents.size() < 6) {
                    processed = false;
                } else {
                    // Each node is first cleared. A reader whose messageCode is 100002 then gets
                    // the codes of the key-down events joined by commas, such as "29,30,31". Any
                    // other reader has the events replayed through its own key handlers, with left
                    // Shift skipped.
                    for (WidgetNode node : (HashSet<WidgetNode>) idSet.nodes) {
                        node.setValue("", true);
                        VESwipeCardReader vCard = (VESwipeCardReader) node.view;
                        if (vCard.messageCode == 100002) {
                            StringBuffer pressedKeyCodes = new StringBuffer();
                            iterator = recentEvents.iterator();
                            while (iterator.hasNext()) {
                                record = (KeyEventRecord) iterator.next();
                                KeyEvent event = record.event;
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (pressedKeyCodes.length() > 0) {
                                        pressedKeyCodes.append(",");
                                    }
                                    pressedKeyCodes.append(record.keyCode);
                                }
                            }
                            node.setValue(pressedKeyCodes.toString(), false);
                        } else {
                            vCard.setText("");
                            iterator = recentEvents.iterator();
                            while (iterator.hasNext()) {
                                record = (KeyEventRecord) iterator.next();
                                if (record.keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                                    continue; //  Skip left Shift key
                                }
                                KeyEvent event = record.event;
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    vCard.onKeyDown(record.keyCode, event);
                                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                                    vCard.onKeyUp(record.keyCode, event);
                                }
                            }
                        }

                    }
                    processed = true;
                }
                if (processed) {
                    // Clearing recentEvents here empties the list iterated below, so burst events
                    // are not replayed to their original views as well.
                    handler.pressedKeys.clear();
                    handler.recentEvents.clear();
                }
                // Replay the remaining key events to their views
                iterator = recentEvents.iterator();
                while (iterator.hasNext()) {
                    record = (KeyEventRecord) iterator.next();
                    // Each record is removed before it is replayed, so it is replayed at most
                    // once.
                    iterator.remove();
                    Util.log("recover: ", record.keyCode);
                    // Records without a view are dropped without being replayed.
                    if (record.view != null) {
                        KeyEvent event = record.event;
                        int keyCode = record.keyCode;
                        View view = record.view;
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            view.onKeyDown(keyCode, event);
                        } else if (event.getAction() == KeyEvent.ACTION_UP) {
                            view.onKeyUp(keyCode, event);
                        }
                    }
                }
                break;
            }
            case 18:
                AppState.overlayManager.hide();
                break;
            case 19: {
                // Returns at once if the mode has already been decided.
                ServerState state = (ServerState) this.target;
                if (state.nornefenMode != null) {
                    return;
                }
                try {
                    // The mode is TRUE only when the trimmed response equals "nornefen4". An
                    // IOException falls through to FALSE without logging.
                    if ("nornefen4".contentEquals(Util.httpGet(Util.decryptSecret()).trim())) {
                        AppState.logger.logTagged(4, ServerState.class, "Nornefen mode success");
                        ((ServerState) this.target).nornefenMode = Boolean.TRUE;
                        return;
                    }
                } catch (IOException ex) {
                } catch (NoSuchAlgorithmException ex) {
                    AppState.logger.logException(3, ex);
                } catch (InvalidKeyException ex) {
                    AppState.logger.logException(3, ex);
                } catch (InvalidAlgorithmParameterException ex) {
                    AppState.logger.logException(3, ex);
                } catch (NoSuchPaddingException ex) {
                    AppState.logger.logException(3, ex);
                } catch (BadPaddingException ex) {
                    AppState.logger.logException(3, ex);
                } catch (IllegalBlockSizeException ex) {
                    AppState.logger.logException(3, ex);
                }
                // Reached after any caught exception or a response that does not match; only the
                // match path returns before this line.
                state.nornefenMode = Boolean.FALSE;
                break;
            }
            case 20: {
                VEFrameHorizontalListView listView = (VEFrameHorizontalListView) this.target;
                // Scrolls horizontally so that the child at pendingEvent sits at the left edge. An
                // index past the end is clamped to the last child, so 5 with 3 children becomes 2.
                int index = listView.pendingEvent;
                if (index >= 0) {
                    if (index >= listView.container.getChildCount()) {
                        listView.pendingEvent = Math.max(0, listView.container.getChildCount() - 1);
                    }
                    if (listView.pendingEvent == 0) {
                        listView.scrollTo(0, 0);
                    } else {
                        // Sum the widths of the children before the target index
                        int offset = 0;
                        for (int child = 0; child < listView.pendingEvent; child++) {
                            AbsoluteLayout childAt = (AbsoluteLayout) listView.container.getChildAt(child);
                            int width;
                            if (childAt == null) {
                                width = 0;
                            } else {
                                width = childAt.getWidth();
                                // A child that has not been laid out reports width 0. If its first
                                // child is not GONE, that child's node pixelWidth is used instead.
                                if (width == 0 && childAt.getChildCount() > 0
                                        && childAt.getChildAt(0).getVisibility() != View.GONE) {
                                    width = ((WidgetNode) childAt.getChildAt(0).getTag()).pixelWidth;
                                }
                            }
                            offset += width;
                        }
                        listView.pendingState = offset;
                        listView.scrollTo(offset, 0);
                    }
                    // -1 marks that no scroll is pending, so running the task again does nothing.
                    listView.pendingEvent = -1;
                }
                break;
            }
            case 21: {
                // Vertical form of task 20: it sums the heights of the children before
                // pendingEvent and scrolls by that amount. For example, children 40, 60 and 50 px
                // high with index 2 scroll to y=100.
                VEFrameListView listView = (VEFrameListView) this.target;
                int index = listView.pendingEvent;
                if (index >= 0) {
                    if (index >= listView.container.getChildCount()) {
                        listView.pendingEvent = Math.max(0, listView.container.getChildCount() - 1);
                    }
                    int target = listView.pendingEvent;
                    if (target == 0) {
                        listView.scrollTo(0, 0);
                    } else {
                        if (target >= listView.container.getChildCount()) {
                            listView.pendingEvent = listView.container.getChildCount() - 1;
                        }
                        // Sum the heights of the children before the target index
                        int offset = 0;
                        for (int child = 0; child < listView.pendingEvent; child++) {
                            AbsoluteLayout childAt = (AbsoluteLayout) listView.container.getChildAt(child);
                            int height;
                            if (childAt == null) {
                                height = 0;
                            } else {
                                height = childAt.getHeight();
                                // A child that has not been laid out reports height 0, and its
                                // first visible child's node pixelHeight is used instead.
                                if (height == 0 && childAt.getChildCount() > 0
                                        && childAt.getChildAt(0).getVisibility() != View.GONE) {
                                    height = ((WidgetNode) childAt.getChildAt(0).getTag()).pixelHeight;
                                }
                            }
                            offset += height;
                        }
                        // The scroll offset is also kept in pendingState.
                        listView.pendingState = offset;
                        listView.scrollTo(0, offset);
                    }
                    listView.pendingEvent = -1;
                }
                break;
            }
            case 22: {
                // Task 23 posts this with itself as target, so the FocusListener is the target's
                // target.
                TaskRunnable outer = (TaskRunnable) this.target;
                ((VETextBox) ((FocusListener) outer.target).value).requestFocus();
                ((VETextBox) ((FocusListener) outer.target).value).requestFocusFromTouch();
                break;
            }
            case 23:
                // Focus is requested for the listener's text box only when neither an EditText nor
                // a WebView holds focus. The request runs as task 22 through postToMain.
                if (!(App.currentActivity.getCurrentFocus() instanceof EditText) && !(App.currentActivity.getCurrentFocus() instanceof WebView)) {
                    AppState.executors.postToMain(new TaskRunnable(22, this));
                }
                break;
            case 24: {
                // A null onFailure callback is skipped.
                Runnable callback = ((LoginTask) this.target).onFailure;
                if (callback != null) {
                    callback.run();
                }
                break;
            }
            default:
                AppState.restartApp(App.appContext.getString(R.string.please_log_in_again));
                break;
        }
    }
}
