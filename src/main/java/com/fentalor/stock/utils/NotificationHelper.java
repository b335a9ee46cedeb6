/*
 * Wraps the platform notification manager for a single channel. The constructor registers the
 * channel at low importance, and getNotificationBuilder starts notifications bound to that channel
 * id. show and cancel then post or remove notifications by their int id.
 */
package com.fentalor.stock.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.log.YXLog;

/**
 * Notifications on one channel of the app (the channel is made on first use).
 */
public class NotificationHelper {

    private static final String TAG = "NotificationHelper";

    private final Context context = BaseApplication.get();
    private final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
    private final String channelId;

    public NotificationHelper(String channelId, String channelName) {
        this.channelId = channelId;
        // Registering an id that already exists is allowed, so several helpers for one id can each
        // do it. Low importance means notifications on this channel make no sound.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(channelId,
                NotificationManagerCompat.IMPORTANCE_LOW).setName(channelName).build());
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * Without the user's permission to notify, nothing shows.
     */
    @SuppressLint("MissingPermission")
    public void show(int id, Notification notification) {
        try {
            // Posting again with the same id replaces the earlier notification rather than adding
            // a second one.
            manager.notify(id, notification);
        } catch (SecurityException e) {
            YXLog.e(TAG, e);
        }
    }

    public void cancel(int id) {
        manager.cancel(id);
    }
}
