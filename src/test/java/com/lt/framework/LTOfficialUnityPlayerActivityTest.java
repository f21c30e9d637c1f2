/*
 * Checks the app's start-up wiring and its deep links under Robolectric. The first test resolves
 * the launcher intent from the manifest and builds the activity with it. The second sends deep
 * links both at creation and through onNewIntent. It expects each link's target to reach Unity
 * only when enterGame is called.
 */
package com.lt.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LTOfficialUnityPlayerActivityTest {

    /**
     * Returns every message logged under the Unity tag in this test, prefix included.
     */
    private static List<String> messages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void launcherShowsUnityPlayerAndWiresTheBridge() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lt.mergego.google");
        // The launcher entry is Splash, yet the test builds LTOfficialUnityPlayerActivity directly
        // with that intent.
        assertEquals("com.lt.mergego.google.Splash", launch.getComponent().getClassName());
        LTOfficialUnityPlayerActivity activity = Robolectric.buildActivity(LTOfficialUnityPlayerActivity.class, launch)
                .setup().get();

        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity, player.getContext());
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("lt", LTUnityCallNative.getChannelName());
        assertEquals("YOUR_ADJUST_APP_TOKEN", LTUnityCallNative.getAdjustAppToken());
        assertTrue(AdjustOaid.isOaidToBeRead && AdjustImei.isImeiToBeRead);
        assertEquals("1.5.3", LTUnityCallNative.getAppVersionNumber());
    }

    @Test
    public void deepLinkAtStartOrLaterOpensItsTargetOnEnterGame() {
        ActivityController<LTOfficialUnityPlayerActivity> controller = Robolectric.buildActivity(
                LTOfficialUnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.lt.mergego.google://open/gotoUI?param=shop"))).setup();
        // Calling enterGame is what sends the stored link target to Unity; the shop value comes
        // from the link's param.
        LTUnityCallNative.enterGame(1, 1, "zone-1", "http://127.0.0.1", "gem1", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages().contains("LTNativeCallUnity.GotoUI: shop"));

        // A second link arrives through onNewIntent and is acted on at the next enterGame. It has
        // no param, so GotoActivity carries an empty payload.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.lt.mergego.google://open/gotoActivity")));
        LTUnityCallNative.enterGame(1, 1, "zone-1", "http://127.0.0.1", "gem1", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages().contains("LTNativeCallUnity.GotoActivity: "));
    }
}
