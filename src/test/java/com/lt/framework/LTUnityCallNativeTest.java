/*
 * Checks LTUnityCallNative's device and channel answers against a resumed
 * LTOfficialUnityPlayerActivity, with Robolectric shadows standing in for system services. The
 * notification test schedules an alarm and fakes the running tasks and process importance. It then
 * fires the alarm by hand and inspects what NotificationManager received. The other tests call one
 * method and compare its return value or the intent it started.
 */
package com.lt.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.view.DisplayCutout;

import com.lt.mergego.google.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LTUnityCallNativeTest {

    private LTOfficialUnityPlayerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LTOfficialUnityPlayerActivity.class).setup().get();
    }

    @Test
    public void localNotificationIsPostedWhenItsAlarmFires() throws Exception {
        long now = System.currentTimeMillis();
        // The delay is in seconds: 60 gives a trigger time of at least now plus 60 000 ms.
        LTUnityCallNative.addLocalNotication("Energy is full", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= now + 60_000);
        // Android 12 and later require every PendingIntent to declare whether it is mutable.
        assertTrue(shadowOf(alarm.operation).isImmutable());

        // Sent to the background, the app's own task is still listed first.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        ShadowActivityManager activityManager = shadowOf(activity.getSystemService(ActivityManager.class));
        activityManager.setTasks(List.of(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        // IMPORTANCE_CACHED marks the process as not in front, which is the case that posts a
        // notification.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        activityManager.setProcesses(List.of(process));
        // Fires the alarm directly instead of advancing the clock; idle then runs what it posted.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
        // The notification is posted with id 0.
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals("Energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification, notification.getSmallIcon().getResId());
        assertEquals("monsterland_notification", notification.getChannelId());
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // targetActivity is set only for an activity alias, so the tap opens an alias whose target
        // is LTOfficialUnityPlayerActivity.
        assertEquals(LTOfficialUnityPlayerActivity.class.getName(),
                activity.getPackageManager().resolveActivity(tap, 0).activityInfo.targetActivity);

        // In front, the app gets no notification.
        notificationManager.cancelAll();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        activityManager.setProcesses(List.of(process));
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void checkDeviceAuthorityAnswersForNotificationsOnly() {
        // Kind 0 follows whether notifications are enabled; kind 1 gives false here.
        assertTrue(LTUnityCallNative.checkDeviceAuthority(0));
        assertFalse(LTUnityCallNative.checkDeviceAuthority(1));
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(LTUnityCallNative.checkDeviceAuthority(0));
    }

    @Test
    public void deviceInfo() throws Exception {
        // Robolectric's default locale is en-US.
        assertEquals("US", LTUnityCallNative.getCountryShortName());
        assertEquals("en", LTUnityCallNative.getDeviceLanguage());
        assertEquals("", LTUnityCallNative.getIMEIId());
        AtomicReference<String> aaid = new AtomicReference<>();
        // getAAID is called on its own thread, which is joined before checking. Under Robolectric
        // it returns an empty string.
        Thread reader = new Thread(() -> aaid.set(LTUnityCallNative.getAAID()));
        reader.start();
        reader.join();
        assertEquals("", aaid.get());

        // With no display cutout the result is an empty string.
        assertEquals("", LTUnityCallNative.getAndroidScreenSafeArea());
        activity.displayCutout = new DisplayCutout(Insets.of(0, 80, 10, 5), null, new Rect(400, 0, 600, 80), null, null);
        // The insets come back as left, top, right and bottom, joined by commas.
        assertEquals("0,80,10,5", LTUnityCallNative.getAndroidScreenSafeArea());
    }

    @Test
    public void officialChannelAnswers() {
        assertEquals(-1, LTUnityCallNative.getChannelID());
        assertTrue(LTUnityCallNative.isRateEnabled());
        assertFalse(LTUnityCallNative.showNativeQuitDialog());
        assertFalse(LTUnityCallNative.useChannelAntiAddictionAndRealName());
        assertEquals(1, LTUnityCallNative.getChannelLoginType());
        assertTrue(LTUnityCallNative.canAutoLogin("player"));
        LTUnityCallNative.thirdpartAuthorize("{}", "http://game.test");
        // A host without a trailing slash gets one appended; a host that already ends in one is
        // kept as it is.
        assertEquals("http://game.test/", LTGlobal.ServerHost);
        LTUnityCallNative.thirdpartAuthorize("{}", "http://game.test/api/");
        assertEquals("http://game.test/api/", LTGlobal.ServerHost);
    }

    @Test
    public void goToRateOpensTheStorePage() {
        LTUnityCallNative.goToRate();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link uses the market scheme with this package as id.
        assertEquals("market://details?id=com.lt.mergego.google", intent.getDataString());
    }

    @Test
    public void adjustSettingsComeFromTheChannelAdjustService() {
        // These values pass through from the channel's LTAdjustService unchanged in shape: five
        // longs, 51 event names and an empty tracker.
        assertArrayEquals(new long[]{1, 0, 0, 0, 0}, LTUnityCallNative.getAdjustAppSecret());
        String[] events = LTUnityCallNative.getAdjustEventNames();
        assertEquals(51, events.length);
        assertEquals("19wyxa", events[0]);
        assertEquals("", LTUnityCallNative.getAdjustDefaultTracker());
    }
}
