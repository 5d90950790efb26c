/*
 * Polls a device status service for push-upgrade notices and shows the new ones in a dialog. Mode
 * 0 fetches statuses after the stored lastId and time cursor, and skips ids already in seenKeys.
 * It appends new messages to the shared logBuffer, saves the newest time to preferences and posts
 * the dialog to the main thread, passing a mode-1 task to it. Mode 1 clears the buffer and moves
 * the saved time forward by one second. Both modes read and write the same PushUpgradeChecker
 * state.
 */
package app.core;

import nornefen.gourmate4g.App;

import api.DeviceStatusClient;

import json.JsonList;
import json.JsonObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public final class PushUpgradeTask implements Runnable {
    public final int mode;
    public final PushUpgradeChecker state;

    public PushUpgradeTask(PushUpgradeChecker checker, int mode) {
        this.mode = mode;
        this.state = checker;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Runs only when the preference is exactly "0" and the checker is enabled. The
                // default "1" means an unset preference skips polling.
                if (Util.getStringPref("SHOW_PUSH_UPGRADE_INFORMATION", "1").contentEquals("0") && state.enabled) {
                    // 마지막 조회 시각이 없으면 저장된 값, 그것도 없으면 현재보다 앞선 시각을 사용
                    if ((state.version == null || state.version.isEmpty())
                            && (state.version = Util.getStringPref("pushUpgradeAppServiceNotificationLastMsgTime", "")).isEmpty()) {
                        // The condition above assigns the saved preference to state.version as a
                        // side effect. This fallback therefore runs only when both are empty, and
                        // it subtracts a fixed millisecond offset from now before formatting with
                        // state.dateFormat.
                        state.version = state.dateFormat.format(Long.valueOf(new Date().getTime() - 147767296L));
                    }
                    try {
                        String host;
                        try {
                            host = new URI(AppState.serverSelector.getCurrentServer()).getHost();
                        } catch (URISyntaxException e) {
                            AppState.logger.logException(2, e);
                            // This return sits inside the outer try, so finishPolling still runs.
                            // Every exit past this point reaches the finally.
                            return;
                        }
                        // lastId and version act as the request cursors. A null or empty response
                        // ends the poll without changing either cursor.
                        JsonObject response = new DeviceStatusClient(host).fetchStatuses(state.lastId, state.version);
                        if (response == null || response.entries.size() == 0) {
                            return;
                        }
                        // A missing or unreadable last_id resets the cursor to 0 instead of
                        // keeping the old value.
                        long lastId = 0L;
                        try {
                            lastId = response.getLong("last_id");
                        } catch (Exception ignored) {
                        }
                        state.lastId = lastId;
                        Object statuses = response.get("device_pack_statuses");
                        JsonList list = statuses instanceof JsonList ? (JsonList) statuses : null;
                        if (list == null) {
                            return;
                        }
                        String message = "";
                        for (int i = 0; i < list.items.size(); i++) {
                            Object item = i >= 0 && i < list.items.size() ? list.items.get(i) : null;
                            JsonObject status = item instanceof JsonObject ? (JsonObject) item : null;
                            if (status == null) {
                                continue;
                            }
                            // A missing id stays 0, and any id of 0 or below is always shown,
                            // because the seen check applies only to positive ids.
                            int id = 0;
                            try {
                                id = status.getInt("id");
                            } catch (Exception ignored) {
                            }
                            // For example, id 42 gives the key "devicePackStatus_42".
                            String key = "devicePackStatus_" + id;
                            // 이미 표시한 상태는 건너뜀
                            if (id <= 0 || !state.seenKeys.contains(key)) {
                                String time = status.getString("time");
                                if (!time.isEmpty()) {
                                    // Each shown status with a non-empty time overwrites version,
                                    // so the last such item in list order becomes the new cursor.
                                    state.version = time;
                                }
                                if (!message.isEmpty()) {
                                    message = message + "\r\n";
                                }
                                message = message + PushUpgradeChecker.formatMessage(status);
                                state.seenKeys.add(key);
                            }
                        }
                        // The cursor is saved even when every status was already seen and no
                        // message is built.
                        Util.setStringPref("pushUpgradeAppServiceNotificationLastMsgTime", "" + state.version);
                        if (message.isEmpty()) {
                            return;
                        }
                        // logBuffer keeps messages from earlier polls until mode 1 clears it, so
                        // the dialog shows everything that has not been dismissed yet, separated
                        // by CRLF.
                        if (state.logBuffer.length() > 0) {
                            state.logBuffer.append("\r\n");
                        }
                        state.logBuffer.append(message);
                        if (state.logBuffer.length() > 0) {
                            // the dialog is shown on the main thread
                            String text = state.logBuffer.toString();
                            AppState.executors.postToMain(() -> state.showDialog(Util.getStringResource(App.appContext, "message"), text, new PushUpgradeTask(state, 1)));
                        }
                    } finally {
                        state.finishPolling();
                    }
                }
                return;
            default:
                // dismiss 후 후속 처리
                state.logBuffer = new StringBuffer();
                DateFormat dateFormat = state.dateFormat;
                try {
                    // Moves the cursor one second past the last shown time. For example, 12:00:05
                    // becomes 12:00:06 in the same format before it is saved.
                    Date advanced = new Date(dateFormat.parse(state.version).getTime() + 1000L);
                    state.version = dateFormat.format(advanced);
                    Util.setStringPref("pushUpgradeAppServiceNotificationLastMsgTime", "" + state.version);
                    return;
                } catch (ParseException ignored) {
                    return;
                }
        }
    }
}
