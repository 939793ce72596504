/*
 * Started service that shows a toast when it starts and when it is destroyed. On each start it
 * posts a two-line inbox-style notification on channel CHANNEL_ID, creating that channel first on
 * Android O and later. The notification id is always 100, so repeated starts replace one
 * notification instead of adding more.
 */
package cn.raltalix.partner.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cn.raltalix.partner.R;

public class MyService extends Service {
    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so this service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, "服务已经停止", Toast.LENGTH_LONG).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "服务已经启动", Toast.LENGTH_LONG).show();

        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();
        inboxStyle.addLine("messageSnippet1");
        inboxStyle.addLine("messageSnippet2");

NotificationCompat.Builder builder =
        new NotificationCompat.Builder(this, "CHANNEL_ID");

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("CHANNEL_ID", "MyService", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(100, builder.setSmallIcon(R.drawable.app_logo)
                .setContentTitle("5 New mails from Sam")
                .setContentText("subject")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(inboxStyle)
                .build());
        // START_STICKY asks the system to recreate the service after its process is killed; the
        // intent may then be null, which this method never reads.
        return Service.START_STICKY;

    }
}
