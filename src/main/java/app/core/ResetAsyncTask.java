/*
 * Asks the server to run its terminateServer task for this device and reports the outcome.
 * onPreExecute shows a loading message. doInBackground sends an execute request with the device's
 * android_id under Udid and parses any reply. onPostExecute clears the loading view, shows a toast
 * and runs onFailure or onSuccess.
 */
package app.core;

import android.os.AsyncTask;
import android.provider.Settings;

import json.JsonObject;
import json.JsonException;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;

import java.util.LinkedHashMap;

public final class ResetAsyncTask extends AsyncTask {
    public final Runnable onFailure;
    public final Runnable onSuccess;

    @Override
    public final Object doInBackground(Object[] params) {
        JsonObject answer = null;
        ApiRequest apiRequest = new ApiRequest("execute");
        JsonObject body = new JsonObject();
        // A JsonException while building the body is logged and leaves answer null.
        try {
            body.put(Settings.Secure.getString(App.appContext.getContentResolver(), "android_id"), "Udid");
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            linkedHashMap.put("task", "terminateServer");
            linkedHashMap.put("params", body.toString());
            if (apiRequest.send(linkedHashMap, false)) {
                try {
                    String response = apiRequest.response;
                    // An empty or absent reply leaves answer null, which onPostExecute treats as
                    // failure.
                    if (response != null && response.length() > 0) {
                        answer = new JsonObject(apiRequest.response);
                    }
                } catch (JsonException e) {
                    AppState.logger.logException(2, e);
                }
            }
        } catch (JsonException e) {
            AppState.logger.logException(2, e);
        }
        return answer;
    }

    @Override
    public final void onPostExecute(Object obj) {
        JsonObject answer = (JsonObject) obj;
        AppState.loadingView.postReset();
        Runnable runnable = this.onFailure;
        // A null reply, one that failed to parse and an empty JSON object all take this failure
        // path.
        if (answer == null || answer.entries.size() == 0) {
            Util.showToast(R.string.failed_to_terminate);
            if (runnable != null) {
                runnable.run();
                return;
            }
            return;
        }
        int errorNo = 0;
        // A missing or non-numeric error_no leaves errorNo at 0, so only a positive value counts
        // as failure.
        try {
            errorNo = answer.getInt("error_no");
        } catch (Exception ignored) {
        }
        if (errorNo > 0) {
            Util.showToast(R.string.failed_to_terminate);
            if (runnable != null) {
                runnable.run();
                return;
            }
            return;
        }
        Util.showToast(R.string.server_received_termination_request);
        Runnable runnable2 = this.onSuccess;
        if (runnable2 != null) {
            runnable2.run();
        }
    }

    @Override
    public final void onPreExecute() {
        AppState.loadingView.postEvent(App.appContext.getString(R.string.loading), false);
    }

    /**
     * The first action runs on failure and the second on success.
     */
    public ResetAsyncTask(MenuAction menuAction, MenuAction menuAction2) {
        this.onFailure = menuAction;
        this.onSuccess = menuAction2;
    }
}
