package tasks;

import android.view.View;

import app.core.LoadingScreen;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;

/**
 * Shows the loading overlay with the text (null: the loading text); its panel appears through the
 * overlay's show task.
 */
public final class HolderUpdateTask implements Runnable {
    public final LoadingScreen holder;
    public final String text;

    public HolderUpdateTask(LoadingScreen holder, String text, boolean flag, int mode) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public final void run() {
        holder.ready = true;
        holder.host.loadingText.setText(text != null ? text : App.appContext.getString(R.string.loading));
        holder.host.root.setVisibility(View.VISIBLE);
        holder.mainHandler.post(holder.host.showTask);
    }
}
