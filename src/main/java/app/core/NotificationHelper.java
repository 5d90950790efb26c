package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import actions.ActionExtrasHelper;
import compat.NotificationBuilderExtender;
import extras.NotificationExtras;
import nornefen.cloudpos.android_client.R;
import nornefen.gourmate4g.App;
import nornefen.gourmate4g.MainView;
import people.PeopleHelper;
import text.TextFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationHelper {

    public NotificationHelper() {
        new ConcurrentHashMap<>();
    }

    public static void showNotification(String title, String body) {
        Intent openIntent = new Intent(App.appContext, MainView.class);
        // Request code 0 with the same intent each call, so every notification shares one
        // PendingIntent that opens MainView.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.appContext, 0, openIntent, 67108864);

        // From API 26 a channel is required; creating one whose id already exists does not add a
        // second channel, so repeating this each call is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("long_10001", "long_10001", 2);
            App.notificationManager.createNotificationChannel(channel);

            // The same id 1 is passed to notify below, so each call replaces the previous
            // notification instead of stacking.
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

            App.notificationManager.notify(1, n);
        } else {
            // Pre-26 path: the legacy Notification fields are filled first and then copied into
            // the builder feature by feature, guarded by API level.
            Context context = App.appContext;
            List<Object> actionList = new ArrayList<>();
            List tIncome = new ArrayList<>();
            List<Object> carActions = new ArrayList<>();

            Bundle extras = null;
            int priority = 0;
            Notification notification = new Notification();
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = -1;
            List<String> people = new ArrayList<>();
            List<String> persons = people;
            CharSequence contentTitle = TextFormatter.format(title);
            CharSequence contentText = TextFormatter.format(body);
            notification.tickerText = TextFormatter.format(body);
            notification.icon = R.drawable.ic_launcher;
            notification.when = System.currentTimeMillis();
            // Clears bit 2 and sets bit 16; setOngoing and setAutoCancel below read those bits, so
            // this notification is not ongoing and auto-cancels on tap, unlike the API 26 one.
            notification.flags = (notification.flags & ~2) | 16;
            Bitmap largeIcon = null;
            int actionStart = 0;
            PendingIntent fullScreenIntent = null;
            List<Object> realActions = new ArrayList<>();
            Bundle builderExtras = new Bundle();
            // Only reached below 26, so the single-argument constructor is the one used.
            Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, (String) null)
                    : new Notification.Builder(context);
            Notification.Builder builder2 = builder.setWhen(notification.when)
                    .setSmallIcon(notification.icon, notification.iconLevel)
                    .setContent(notification.contentView)
                    .setTicker(notification.tickerText, null)
                    .setVibrate(notification.vibrate)
                    .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                    .setOngoing((notification.flags & 2) != 0)
                    .setOnlyAlertOnce((notification.flags & 8) != 0)
                    .setAutoCancel((notification.flags & 0x10) != 0)
                    .setDefaults(notification.defaults)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentInfo(null)
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(notification.deleteIntent)
                    .setFullScreenIntent(fullScreenIntent, (notification.flags & 0x80) != 0)
                    .setLargeIcon(largeIcon)
                    .setNumber(actionStart)
                    .setProgress(actionStart, actionStart, false);
            // Below 21 the sound is given with a stream type; from 21 it is given with audio
            // attributes further down.
            if (Build.VERSION.SDK_INT < 21) {
                builder2.setSound(notification.sound, notification.audioStreamType);
            }
            if (Build.VERSION.SDK_INT >= 16) {
                builder2.setSubText(null)
                        .setUsesChronometer(false)
                        .setPriority(priority);
                for (Object tAction : actionList) {
                    android.support.v4.media.a_2.D(tAction);
                    if (Build.VERSION.SDK_INT >= 20) {
                        throw null;
                    } else if (Build.VERSION.SDK_INT >= 16) {
                        Object lock = ActionExtrasHelper.lock;
                        throw null;
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= 17) {
                builder2.setShowWhen(true);
            }
            // API 19 and 20 have no addPerson, so the names travel in the "android.people" extra
            // instead.
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
                List<String> persons2 = PeopleHelper.combine(PeopleHelper.extract(tIncome), people);
                if (persons2 != null && !persons2.isEmpty()) {
                    String[] arr = persons2.toArray(new String[persons2.size()]);
                    builderExtras.putStringArray("android.people", arr);
                }
            }
            if (Build.VERSION.SDK_INT >= 20) {
                builder2.setLocalOnly(false)
                        .setGroup(null)
                        .setGroupSummary(false)
                        .setSortKey(null);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                builder2.setCategory(null)
                        .setColor(0)
                        .setVisibility(priority)
                        .setPublicVersion(null)
                        .setSound(notification.sound, notification.audioAttributes);
                // Below 28 the combined list is used; from 28 only the plain people list is added.
                List<String> peopleSrc = Build.VERSION.SDK_INT < 28
                        ? PeopleHelper.combine(PeopleHelper.extract(tIncome), people)
                        : persons;
                if (peopleSrc != null && !peopleSrc.isEmpty()) {
                    for (String str2 : peopleSrc) {
                        builder2.addPerson(str2);
                    }
                }
                if (carActions.size() > 0) {
                    extras = new Bundle();
                    Bundle existingExtras = extras.getBundle("android.car.EXTENSIONS");
                    if (existingExtras == null) {
                        existingExtras = new Bundle();
                    }
                    Bundle carExtensionsCopy = new Bundle(existingExtras);
                    Bundle carActionsCompat = new Bundle();
                    if (carActions.size() > 0) {
                        String key = Integer.toString(0);
                        android.support.v4.media.a_2.D(carActions.get(0));
                        Object lock = ActionExtrasHelper.lock;
                        Bundle bundle = new Bundle();
                        throw null;
                    }
                    existingExtras.putBundle("invisible_actions", carActionsCompat);
                    carExtensionsCopy.putBundle("invisible_actions", carActionsCompat);
                    extras.putBundle("android.car.EXTENSIONS", existingExtras);
                    builderExtras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
                }
            }
            if (Build.VERSION.SDK_INT >= 24) {
                builder2.setExtras(extras)
                        .setRemoteInputHistory(null);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                builder2.setBadgeIconType(priority)
                        .setSettingsText(null)
                        .setShortcutId(null)
                        .setTimeoutAfter(0L)
                        .setGroupAlertBehavior(priority);
                if (!TextUtils.isEmpty(null)) {
                    builder2.setSound(null)
                            .setDefaults(priority)
                            .setLights(priority, priority, priority)
                            .setVibrate(null);
                }
            }
            if (Build.VERSION.SDK_INT >= 28) {
                for (Object person : tIncome) {
                    android.support.v4.media.a_2.D(person);
                    throw null;
                }
            }
            if (Build.VERSION.SDK_INT >= 29) {
                NotificationBuilderExtender.setFlag(builder2, true);
                NotificationBuilderExtender.apply(builder2);
            }
            Notification n2;
            // Below 24, builderExtras must be attached explicitly before build, or the people and
            // car extras would be lost.
            if (Build.VERSION.SDK_INT >= 26) {
                n2 = builder2.build();
            } else if (Build.VERSION.SDK_INT >= 24) {
                n2 = builder2.build();
            } else if (Build.VERSION.SDK_INT >= 21) {
                builder2.setExtras(builderExtras);
                n2 = builder2.build();
            } else if (Build.VERSION.SDK_INT >= 20) {
                builder2.setExtras(builderExtras);
                n2 = builder2.build();
            } else if (Build.VERSION.SDK_INT >= 19) {
                // API 19 keeps per-action extras under "android.support.actionExtras" when the
                // helper returns any.
                SparseArray actionExtras = ActionExtrasHelper.buildExtras(realActions);
                if (actionExtras != null) {
                    builderExtras.putSparseParcelableArray("android.support.actionExtras", actionExtras);
                }
                builder2.setExtras(builderExtras);
                n2 = builder2.build();
            } else if (Build.VERSION.SDK_INT >= 16) {
                // API 16 to 18 cannot set extras on the builder, so they are merged into the built
                // notification afterwards.
                n2 = builder2.build();
                Bundle n2a = NotificationExtras.getExtras(n2);
                Bundle bundle4 = new Bundle(builderExtras);
                // Keys the built notification already holds are dropped from the copy, so putAll
                // never overwrites values set by the builder.
                for (String key : builderExtras.keySet()) {
                    if (n2a.containsKey(key)) {
                        bundle4.remove(key);
                    }
                }
                n2a.putAll(bundle4);
                SparseArray actionExtras = ActionExtrasHelper.buildExtras(realActions);
                if (actionExtras != null) {
                    NotificationExtras.getExtras(n2).putSparseParcelableArray("android.support.actionExtras", actionExtras);
                }
            } else {
                // Below 16 the builder has no build(), only getNotification().
                n2 = builder2.getNotification();
            }
            App.notificationManager.notify(1, n2);
        }
    }
}
