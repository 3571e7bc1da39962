/*
 * Runs screen recording as a foreground service whose ongoing notification lets the user stop it.
 * onCreate creates the notification channel on Android O and later, builds a notification that
 * reopens VdiActivity with a "stopRecord" extra, and enters the foreground. On Android Q and later
 * it declares the media-projection service type. Each start command posts a
 * MediaRecordHolder.startRecord call to the main looper, passing the projection result code and
 * data from the intent. A failed start stops the service, and onDestroy drops any start that is
 * still queued.
 */
package com.rensavex.screenrecord.record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.rensavex.screenrecord.encode.MediaRecordHolder;
import com.rensavex.screenrecord.encode.ResultCallback;
import com.rensavex.vdi.VdiActivity;

public class ScreenRecordService extends Service {
    public Handler handler = new Handler(Looper.getMainLooper());
    public Handler taskHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder ncBuilder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.rensavex.recordservice";
            String channelName = "录屏后台服务";
            // IMPORTANCE_MAX is only the channel's initial importance, because the system keeps
            // the user's setting once the channel exists.
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setLightColor(Color.BLUE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                notificationChannel.setAllowBubbles(true);
            }
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            ncBuilder.setChannelId(channelId);
        }
        // SINGLE_TOP sends the tap to an existing top VdiActivity through onNewIntent, and
        // VdiActivity passes it on to its "vdi" fragment.
        Intent intent = new Intent(this, VdiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("stopRecord", true);
        // Request code 0 with FLAG_UPDATE_CURRENT means each build replaces the extras of the one
        // matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ncBuilder.setContentTitle("录屏中")
                .setContentText("点击结束录屏")
                .setContentIntent(pendingIntent)
                .setOngoing(true);
        // Stays 0 when the package lookup fails, so the notification then has no valid small icon.
        int icon = 0;
        try {
            ApplicationInfo pkg = getPackageManager().getApplicationInfo(getPackageName(), 0);
            icon = pkg.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ncBuilder.setSmallIcon(icon)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis());
        Notification notification = ncBuilder.build();
        // The same notification id is used on both paths, so either branch posts the same
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1122435, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1122435, notification);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent carries no projection result, so nothing is started and the system is
            // told not to restart the service.
            return START_NOT_STICKY;
        }
        // A missing "code" extra gives -1, and "data" is null when absent, and both are passed to
        // startRecord unchanged.
        final int code = intent.getIntExtra("code", -1);
        final Intent data = intent.getParcelableExtra("data");
        // The start runs as a posted task and not inline, so onDestroy can still cancel it before
        // it runs.
        Runnable task = () -> MediaRecordHolder.startRecord(ScreenRecordService.this, code, data, new ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                if (!success) {
                    stopSelf();
                }
            }
        });
        taskHandler.post(task);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        // Removes any queued start task, so recording cannot begin after the service is destroyed.
        taskHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
