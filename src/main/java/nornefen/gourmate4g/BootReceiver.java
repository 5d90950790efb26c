/*
 * Handles a broadcast by setting App's static context and services with no activity, then starts
 * MainView in a new task only if BOOT_LAUNCH, off by default, is set.
 */
package nornefen.gourmate4g;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.Util;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        App.bindActivity(context, null);

        if (Util.getBooleanPref("BOOT_LAUNCH", false)){
            Intent i = new Intent(context, MainView.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required when starting outside an activity
            context.startActivity(i);
        }
    }
}
