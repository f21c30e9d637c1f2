package com.lt.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: launches the app and plays the Unity game's part, printing each message that
 * the framework sends back to Unity. Run with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Robolectric.buildActivity(LTOfficialUnityPlayerActivity.class).setup();
        System.out.println("Channel: " + LTUnityCallNative.getChannelName() + ", version "
                + LTUnityCallNative.getAppVersionNumber());

        LTUnityCallNative.enterGame(1001, 12, "zone-1", "http://localhost:8080/game", "gem1,gem2", false);
        // Delivers the billing connection before purchase is called, so the purchase is not
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        LTUnityCallNative.purchase("ticket-1", "gem1", "");
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            System.out.println("Unity received " + item.msg);
    }
}
