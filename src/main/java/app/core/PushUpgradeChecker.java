/*
 * Polls for push upgrades every 30 seconds and shows the results in a dialog. The constructor
 * schedules the first poll, each poll runs a PushUpgradeTask on the shared executor, and
 * finishPolling schedules the next one. Polling therefore continues only while finishPolling keeps
 * being called and enabled stays true. formatMessage builds the dialog text, and showDialog keeps
 * at most one of its dialogs on screen.
 */
package app.core;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;
import json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.HashSet;

public final class PushUpgradeChecker {
    public long lastId = 0;
    public String version = "";
    public boolean enabled = true;

    public StringBuffer logBuffer = new StringBuffer();
    public final HashSet seenKeys = new HashSet<>();
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public AlertDialog.Builder dialogBuilder = null;
    public AlertDialog dialog = null;

    public PushUpgradeChecker() {
        Util.log("start checking push upgrade");
        scheduleCheck();
    }

    /**
     * Builds "time - type - operation" with the remark on a new line, and each value is looked up
     * as a string resource. Empty parts are left out, and a message with no entries returns the
     * empty string.
     */
    public static String formatMessage(JsonObject message) {
        if (message.entries.size() == 0) {
            return "";
        }
        StringBuffer text = new StringBuffer();
        var typeValue = message.getString("type");
        var operationValue = message.getString("operation");
        var remarkValue = message.getString("remark");
        var timeValue = message.getString("local_time");
        text.append(timeValue);
        if (!typeValue.isEmpty()) {
            text.append(" - ");
            text.append(Util.getStringResource(App.appContext, typeValue));
        }
        if (!operationValue.isEmpty()) {
            text.append(" - ");
            text.append(Util.getStringResource(App.appContext, operationValue));
        }
        if (!remarkValue.isEmpty()) {
            text.append("\r\n");
            text.append(Util.getStringResource(App.appContext, remarkValue));
        }
        return text.toString();
    }

    public final void scheduleCheck() {
        // Clearing enabled ends the polling at the next scheduling.
        if (!enabled) return;
        // The handler is on the main looper, so any thread may call this; the poll itself runs
        // on a pool thread, as it goes to the network.
        var handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> AppState.executors.execute(new PushUpgradeTask(this, 0)), 30 * 1000L);
    }

    /** Called after each poll: the next one follows in 30 seconds. */
    public final void finishPolling() {
        scheduleCheck();
    }

    public final void showDialog(String title, String text, PushUpgradeTask task) {
        // Any open dialog is dismissed first. The OK button is bound to the task that asked for
        // the dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder = new AlertDialog.Builder(App.currentActivity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(text);
        dialogBuilder.setNeutralButton(App.currentActivity.getString(R.string.ok),
                new DismissClickListener(task, 0));
        dialog = dialogBuilder.create();
        dialog.show();
    }
}
