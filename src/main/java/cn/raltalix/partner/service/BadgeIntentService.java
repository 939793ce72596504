/*
 * Handles each queued intent on the IntentService worker thread. It reads the badgeCount extra,
 * cancels the notification posted under the current id, builds a new one under the next id, passes
 * it with the count to ShortcutBadger and then posts it. onCreate must run before any intent is
 * handled, because it sets the notificationManager that onHandleIntent and createChannel both use.
 * On Android O and later the channel is created again for each intent before the builder is tied
 * to it.
 */
package cn.raltalix.partner.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.raltalix.partner.R;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * IntentService which updates the notification and the badge number.
 */
public class BadgeIntentService extends IntentService {

    public NotificationManager notificationManager;
    /**
     * Starts at 0 and is incremented before each post, so the first notification gets id 1 and
     * each new one replaces the one before it.
     */
    public int notificationId =0;
    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final void createChannel() {
        String NOTIFICATION_CHANNEL_ID = "cn.raltalix.partner.service";
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ShortcutBadger Sample", NotificationManager.IMPORTANCE_DEFAULT);

        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        if (intent != null) {
            // A missing extra gives a count of 0.
            int countExtra = intent.getIntExtra("badgeCount", 0);

            Log.i("badgeintentservice", "badgeintentservice:abc " + countExtra);
            notificationManager.cancel(notificationId);
            notificationId++;
            // Define the notification:
            String title = "Sam";
            String body = "Lee";
            Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.app_logo)
                    .setPriority(Notification.PRIORITY_MAX);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                createChannel();
                // This id must equal the one registered in createChannel, or the notification is
                // posted to a channel that does not exist.
                builder.setChannelId("cn.raltalix.partner.service");
            }

            Notification notification = builder.build();
            ShortcutBadger.applyNotification(getApplicationContext(), notification, countExtra);

            // Issue the notification.
            notificationManager.notify(notificationId, notification);

        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(BadgeIntentService.class.getName(), "====badgeintentservice");
    }
}
