/*
 * Serves as the Unity host activity. On creation it points the static bridge and LTTool at itself,
 * parses deep links into LTGlobal navigation flags, and relays lifecycle events to the Unity
 * player. While LTGlobal.isPurchasing is set, Unity keeps running and LTTool's native pause and
 * resume hooks are used instead, with nativePauseCalled pairing each such pause with one resume.
 * It also captures the display cutout for the bridge's safe-area query and forwards permission
 * results to LTTool.
 */
package com.lt.framework;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.app.ActivityCompat;

import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.lt.mergego.google.UnityPlayerActivity;

public class LTUnityPlayerActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * True from an onPause that took the native path until the next onResume, so nativeResume runs
     * once and only after a nativePause.
     */
    boolean nativePauseCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge and LTTool need the activity before anything else; getChannelName then reads
        // "" unless a channel service was registered earlier.
        LTUnityCallNative.setActivity(this);
        LTTool.setActivity(this);
        LTGlobal.channelName = LTUnityCallNative.getChannelName();
        AdjustOaid.readOaid();
        AdjustImei.readImei();
        //处理deeplink
        handleDeepLinkData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLinkData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While a purchase is in progress, Unity is not paused and the native hook runs instead.
        if (canUnityBePause())
            mUnityPlayer.pause();
        else {
            nativePauseCalled = true;
            LTTool.nativePause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume choice uses the current isPurchasing, so if a purchase ends between pause and
        // resume, both mUnityPlayer.resume and nativeResume run.
        if (canUnityBePause())
            mUnityPlayer.resume();
        if (nativePauseCalled) {
            nativePauseCalled = false;
            LTTool.nativeResume();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Forces sensor landscape on Android 8.1 and above at every resume.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reports each requested permission with its own grant result, pairing the two arrays by
        // index.
        for (int i = 0; i < permissions.length; i++)
            LTTool.tryToFirePermissionRequestCompleteEvent(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
    }

    public DisplayCutout displayCutout;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = getWindow().getDecorView();
        Log.d("getSafeArea","SDK_INT:"+android.os.Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The cutout exists only on API 28+ and only once root insets are available;
                    // otherwise it stays null, and the bridge's safe-area query returns "".
                    displayCutout = windowInsets.getDisplayCutout();
                }
            }
        }
    }

    public boolean canUnityBePause() {
        //正在支付时不暂停Unity
        return !LTGlobal.isPurchasing;
    }

    //处理deeplink
    public void handleDeepLinkData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            Log.d("LTFramework", "url: " + uri.toString());
            String scheme = uri.getScheme();
            Log.d("LTFramework", "scheme: " + scheme);
            String host = uri.getHost();
            Log.d("LTFramework", "host: " + host);

            int port = uri.getPort();
            Log.d("LTFramework", "port: " + port);

            String path = uri.getPath();
            if (path != null) {
                // Both flags are recomputed whenever a URI with a path arrives, e.g. path
                // "/gotoUI" sets gotoUI true and gotoActivity false; without a data URI the
                // earlier values remain.
                LTGlobal.gotoActivity = path.contains("gotoActivity");
                LTGlobal.gotoUI = path.contains("gotoUI");
            }
            Log.d("LTFramework", "path: " + path);

            String query = uri.getQuery();
            query = query != null ? query : "";
            Log.d("LTFramework", "query: " + query);
            LTGlobal.param = uri.getQueryParameter("param");
            // A missing param becomes "", so enterGame never hands null to LTTool.
            LTGlobal.param = LTGlobal.param != null ? LTGlobal.param : "";
            Log.d("LTFramework", "param: " + LTGlobal.param);
        }
    }
}
