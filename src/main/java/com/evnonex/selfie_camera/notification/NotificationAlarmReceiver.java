/*
 * Builds and posts the daily reminder each time this receiver gets a broadcast, and tapping the
 * reminder opens MainActivityEditor. On Android O and later the channel is created first, because
 * the notification is posted to that channel id. Creating a channel that already exists does not
 * reset settings the user has changed.
 */
package com.evnonex.selfie_camera.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evnonex.selfie_camera.Activities.MainActivityEditor;
import com.evnonex.selfie_camera.R;

/**
 * The daily reminder: posts a notification that opens the app.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "daily_reminder";
    /**
     * The id is fixed, so a new reminder replaces one that is still shown instead of adding a
     * second one.
     */
    public static final int NOTIFICATION_ID = 7;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 and an intent with no extras mean every reminder reuses the same
        // PendingIntent; FLAG_IMMUTABLE is required when targeting Android 12 or later.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivityEditor.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
        // With auto-cancel set, the notification is removed as soon as the user taps it.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.progress_image)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
