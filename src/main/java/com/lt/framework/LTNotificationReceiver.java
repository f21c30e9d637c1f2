/*
 * Shows an ongoing notification with the broadcast's "content" extra as its text, unless
 * isTopActivity finds the app in the foreground with its own activity on top. Tapping it launches
 * the package's Splash activity in a new or reset task.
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

import com.lt.mergego.google.R;

import java.util.List;

public class LTNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra("content");
        if (isTopActivity(context))
            return;
        shownotification(context, text);
    }

    /**
     * Creates the channel on API 26 and later before using it. Notification id 0 is reused, so
     * each new notification replaces the last one, and setOngoing keeps it from being swiped away.
     */
    public void shownotification(Context context, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("monsterland_notification", "游戏通知", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            builder.setChannelId("monsterland_notification");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity name is the package name plus ".Splash", so the activity must sit in the
        // package root.
        intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".Splash"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; FLAG_IMMUTABLE is
        // required from API 31.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setSmallIcon(R.drawable.notification);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText(content);
        builder.setOngoing(true);
        manager.notify(0, builder.build());
    }

    /**
     * True only when this app's process is in the foreground and its package owns the top activity
     * of the first running task. From API 21 the task list holds this app's own tasks even when it
     * is in the background, so the process state decides there.
     */
    protected static boolean isTopActivity(Context context) {
        String packageName = context.getPackageName();
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            return false;
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (runningTasks.size() > 0) {
            Log.d("test", "---------------包名-----------" + runningTasks.get(0).topActivity.getPackageName());
            if (packageName.equals(runningTasks.get(0).topActivity.getPackageName()))
                return true;
        }
        return false;
    }
}
