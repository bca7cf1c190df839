/*
 * Builds the ongoing "Recording..." notification on API 26 and later. createRecordingNotification
 * first registers the low-importance channel, then builds the notification on the same channel id.
 * A notification posted to a channel that was never registered is not shown. When the
 * NotificationManager service is unavailable the method returns null, so callers must check.
 */
package app.util;

import ai.alredor.capture.sdk.R;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class NotificationHelper {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification createRecordingNotification(@NonNull Context context) {
        NotificationChannel notificationChannel = createNotificationChannel();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Registering a channel that already exists leaves it unchanged, so calling this on
            // every recording is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
            return buildRecordingNotification(context);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel() {
        // Must match the id in buildRecordingNotification; the two are separate literals and must
        // be changed together.
        String recorderChannelId = "ai.alredor.capture.sdk";
        // The channel ID doubles as its user-visible name. Low importance shows the notice
        // without a sound; none would block it.
        NotificationChannel chan = new NotificationChannel(recorderChannelId, recorderChannelId, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        // On a secure lockscreen the notification shows, but its content stays hidden.
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        return chan;
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification buildRecordingNotification(@NonNull Context context) {
        String recorderChannelId = "ai.alredor.capture.sdk";

        Notification.Builder notificationBuilder = new Notification.Builder(context, recorderChannelId);
        notificationBuilder
                .setOngoing(true)
                .setSmallIcon(R.drawable.redpenlogo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Recording...");
        return notificationBuilder.build();
    }

}
