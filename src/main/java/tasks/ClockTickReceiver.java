package tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.core.ClockTicker;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * ACTION_TIME_TICK receiver (mode 1, the only one): every minute each clock label in the
 * ClockTicker cache shows the current time in its own format.
 */
public final class ClockTickReceiver extends BroadcastReceiver {
    public final ClockTicker queue;

    public ClockTickReceiver(int mode, ClockTicker queue) {
        this.queue = queue;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Date now = new Date();
        for (Object o : queue.cache.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            ((TextView) entry.getKey()).setText(((DateFormat) entry.getValue()).format(now));
        }
    }
}
