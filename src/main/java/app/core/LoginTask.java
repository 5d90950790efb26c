/*
 * Logs in to the application server off the main thread and routes the reply. onPreExecute shows a
 * logging-in message. doInBackground packs the device id, display mode, credentials, login type
 * and an Environment block into a connect request and tries servers in turn until one answers.
 * onPostExecute clears the loading view, then either shows a warning and runs onFailure or hands
 * the parsed reply to an AppTask. When a backup server answered, it asks first. The retry loop
 * moves the shared AppState.serverSelector index across ServerConnection.servers.
 */
package app.core;

import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import json.JsonObject;
import json.JsonException;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class LoginTask extends AsyncTask {
    public final String accessToken;
    public final String login;
    public final String loginType;
    public final Runnable onFailure;
    public final Runnable onSuccess;
    public final JsonObject extraInfo;
    public final ServerConnection owner;
    public final String password;
    public final String swipeCardLogin;

    @Override
    public final Object doInBackground(Object[] params) {
        // LinkedHashMap keeps the request fields in the order they are put.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("udid", Settings.Secure.getString(App.appContext.getContentResolver(), "android_id"));
        // Any display mode other than 0 is reported as vertical_mobile.
        if (ScreenScaler.getDisplayMode() != 0) {
            linkedHashMap.put("display_mode", "vertical_mobile");
        } else {
            linkedHashMap.put("display_mode", "horizontal_desktop");
        }
        // Each null credential becomes an empty string, so every key is present in the request.
        String loginValue = this.login;
        if (loginValue == null) {
            loginValue = "";
        }
        linkedHashMap.put("login", loginValue);
        String passwordValue = this.password;
        if (passwordValue == null) {
            passwordValue = "";
        }
        linkedHashMap.put("password", passwordValue);
        String swipeCardValue = this.swipeCardLogin;
        if (swipeCardValue == null) {
            swipeCardValue = "";
        }
        linkedHashMap.put("swipe_card_login", swipeCardValue);
        String tokenValue = this.accessToken;
        if (tokenValue == null) {
            tokenValue = "";
        }
        linkedHashMap.put("access_token", tokenValue);
        String loginTypeValue = this.loginType;
        if (loginTypeValue == null) {
            loginTypeValue = "";
        }
        linkedHashMap.put("login_type", loginTypeValue);
        // A null extraInfo is replaced by a new object so the Environment block is still added.
        // put takes the value first and the key second.
        JsonObject extraInfo = this.extraInfo;
        if (extraInfo == null) {
            extraInfo = new JsonObject();
        }
        // A JsonException while building Environment is ignored, and the login goes ahead without
        // that block.
        try {
            JsonObject environment = new JsonObject();
            environment.put("Android " + Build.VERSION.RELEASE, "OS");
            environment.put(Util.getAppVersion(), "ProgramVersion");
            long installTime = Util.getBuildDate().getTime();
            environment.put(new Long(installTime), "InstallDate");
            extraInfo.put(environment, "Environment");
        } catch (JsonException ignored) {
        }
        linkedHashMap.put("extra_info", extraInfo.toString());
        ApiRequest apiRequest = new ApiRequest("connect");
        // seq comes from decrementing the owner's receiveCount, so each login attempt takes a new
        // value.
        apiRequest.seq = this.owner.receiveCount.decrementAndGet();
        // Try the next server in the list until one answers or all have been tried.
        while (!apiRequest.send(linkedHashMap, true)) {
            // After each failed send the request is cancelled and serverIndex advances; the loop
            // ends when it matches lastServerIndex modulo the list size. With three servers and
            // both indexes at 0, failures move it to 1, 2, then 3, and 3 % 3 == 0 ends the loop,
            // so each server is tried once. The list must not be empty, or the modulo divides by
            // zero.
            apiRequest.cancel();
            Util.log("switch to server index: ", ++AppState.serverSelector.serverIndex);
            int lastIndex = AppState.serverSelector.lastServerIndex;
            ArrayList arrayList = ServerConnection.servers;
            if (lastIndex % arrayList.size() == AppState.serverSelector.serverIndex % arrayList.size()) {
                break;
            }
        }
        // The last attempt's response is read before the request is cancelled. If every server
        // failed it is null and the task returns null.
        String response = apiRequest.response;
        apiRequest.cancel();
        JsonObject result = null;
        if (response != null) {
            try {
                // A reply that does not parse is logged, and the task also returns null.
                result = new JsonObject(response);
            } catch (JsonException e) {
                AppState.logger.logException(2, e);
            }
        }
        return result;
    }

    @Override
    public final void onPostExecute(Object obj) {
        JsonObject answer = (JsonObject) obj;
        AppState.loadingView.postReset();
        Runnable runnable = this.onFailure;
        int errorNo = 0;
        // Null and empty replies count as a connection failure, which gets a different message
        // from a login failure below.
        if (answer == null || answer.entries.size() == 0) {
            Util.showConfirmDialog(App.appContext.getString(R.string.warning), App.appContext.getString(R.string.fail_to_connect_to_application_server), false, null, null);
            if (runnable != null) {
                runnable.run();
                return;
            }
            return;
        }
        // A missing or non-numeric error_no leaves errorNo at 0, so it counts as success.
        try {
            errorNo = answer.getInt("error_no");
        } catch (Exception ignored) {
        }
        if (errorNo > 0) {
            Util.showConfirmDialog(App.appContext.getString(R.string.warning), App.appContext.getString(R.string.fail_to_login_to_application_server), false, null, null);
            if (runnable != null) {
                runnable.run();
                return;
            }
            return;
        }
        // A reply can also fail through an error object, whose code and message are shown together
        // in one dialog.
        JsonObject object = answer.getObject("error");
        if (object != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(App.appContext.getString(R.string.error_code));
            sb.append(": ");
            sb.append(object.getString("code"));
            sb.append("\n");
            sb.append(App.currentActivity.getString(R.string.message));
            sb.append(": ");
            sb.append(object.getString("message"));
            Util.showConfirmDialog(App.appContext.getString(R.string.warning), sb.toString(), false, null, null);
            if (runnable != null) {
                runnable.run();
                return;
            }
            return;
        }
        // proceed handles the successful reply. It runs at once unless showBackupWarning is on and
        // a server other than index 0 answered.
        AppTask proceed = new AppTask(this, 15, answer);
        if (!this.owner.showBackupWarning || AppState.serverSelector.serverIndex <= 0) {
            proceed.run();
            return;
        }
        // The warning numbers servers from 1 and adds the list entry: serverIndex 1 shows "2? ("
        // then servers.get(1) then ")". The dialog gets proceed wrapped in a second AppTask, and a
        // TaskRunnable on this task.
        String string = App.appContext.getString(R.string.warning);
        StringBuilder sb2 = new StringBuilder();
        sb2.append(App.appContext.getString(R.string.backup_server_warning));
        sb2.append(" ");
        sb2.append(AppState.serverSelector.serverIndex + 1);
        sb2.append("? (");
        Util.showConfirmDialog(string, sb2.append((String) ServerConnection.servers.get(AppState.serverSelector.serverIndex)).append(")").toString(), true, new AppTask(this, 16, proceed), new TaskRunnable(24, this));
    }

    @Override
    public final void onPreExecute() {
        AppState.loadingView.postEvent(App.appContext.getString(R.string.logging_in), false);
    }

    /**
     * The ConnectRunnable arguments are kept as plain Runnables, and onFailure runs after every
     * failed outcome in onPostExecute.
     */
    public LoginTask(ServerConnection serverConnection, String login, String password, String swipeCardLogin, String accessToken, String loginType, JsonObject extraInfo, ConnectRunnable onFailure, ConnectRunnable onSuccess) {
        this.owner = serverConnection;
        this.login = login;
        this.password = password;
        this.swipeCardLogin = swipeCardLogin;
        this.accessToken = accessToken;
        this.loginType = loginType;
        this.extraInfo = extraInfo;
        this.onFailure = onFailure;
        this.onSuccess = onSuccess;
    }
}
