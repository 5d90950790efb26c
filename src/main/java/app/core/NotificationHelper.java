/*
 * Posts a notification that opens MainView when tapped. On API 26 and above it first creates a
 * channel and uses the platform builder, with expanded big text; below that it uses
 * NotificationCompat. Both paths notify with id 1.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;
import nornefen.gourmate4g.MainView;

import java.util.concurrent.ConcurrentHashMap;

public final class NotificationHelper {

    public NotificationHelper() {
        new ConcurrentHashMap<>();
    }

    public static void showNotification(String title, String body) {
        Intent openIntent = new Intent(App.appContext, MainView.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(App.appContext, 0, openIntent, 67108864);

        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists is allowed, so this can run on every
            // call.
            NotificationChannel channel = new NotificationChannel("long_10001", "long_10001", 2);
            App.notificationManager.createNotificationChannel(channel);

            // BigTextStyle shows the whole body when the notification is expanded, not just the
            // collapsed single line.
            android.app.Notification n = new android.app.Notification.Builder(App.appContext, "long_10001")
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(false)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setStyle(new android.app.Notification.BigTextStyle().bigText(body))
                    .build();

            // The fixed id 1 means each call replaces any notification this helper posted earlier
            // that is still shown.
            App.notificationManager.notify(1, n);
        } else {
            // Pre-26 path: NotificationCompat builds it from the legacy fields; this notification
            // is not ongoing and auto-cancels on tap, unlike the API 26 one.
            Notification n2 = new NotificationCompat.Builder(App.appContext, "long_10001")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(body)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
            App.notificationManager.notify(1, n2);
        }
    }
}
