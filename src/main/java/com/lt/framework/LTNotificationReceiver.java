/*
 * Broadcast receiver that turns an incoming intent's "content" extra into a system notification,
 * unless this app's package owns the top activity of the foremost running task. Tapping the
 * notification launches the app's Splash activity.
 */
package com.lt.framework;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.lanvanix.hsahc.R;

import java.util.List;

public class LTNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getStringExtra("msg");
        String content = intent.getStringExtra("content");
        if (isTopActivity(context)) {
            return;
        }
        shownotification(context, content);
    }

    public void shownotification(Context context, String content) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder build = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification needs a channel. Creating a channel whose ID already
            // exists does not replace it, so repeating this on every broadcast keeps the first
            // channel's settings.
            NotificationChannel channel = new NotificationChannel("monsterland_notification","游戏通知",NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            build.setChannelId("monsterland_notification");
        }
        Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN);
        mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Targets the activity named <package>.Splash as a launcher entry. NEW_TASK is required
        // because a receiver context has no task of its own.
        ComponentName componentName= new ComponentName(context.getPackageName(),context.getPackageName()+".Splash");
        mainActivityIntent.setComponent(componentName);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, refreshed with this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        build.setContentIntent(pendingIntent);
        build.setSmallIcon(R.drawable.notification);
        build.setWhen(System.currentTimeMillis());
        build.setContentText(content);
        // Ongoing notifications cannot be swiped away, and the fixed id 0 makes each new
        // notification replace the previous one rather than stack.
        build.setOngoing(true);
        Notification notification = build.build();
        notificationManager.notify(0, notification);
    }

    /**
     * Compares this package with the package of the top activity of the first task reported. An
     * empty task list yields false, so the notification is shown.
     */
    protected static boolean isTopActivity(Context context) {
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            Log.d("test","---------------包名-----------" + tasksInfo.get(0).topActivity.getPackageName());
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
