/*
 * Static helpers between Android and Unity. Message forwarders log a payload and send it under a
 * named method to the Unity object LTNativeCallUnity. Permission helpers check and request runtime
 * permissions and fire listeners that are keyed by permission name and run at most once per
 * registration. There is also a settings dialog and a query-string builder. setActivity must run
 * before the permission and dialog helpers, because all of them use the static activity as their
 * context.
 */
package com.lt.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LTTool {

    /**
     * Set only through setActivity. Every permission check, permission request and dialog uses it
     * as the context.
     */
    private static LTUnityPlayerActivity activity;
    private static final String SEND_TO_UNITY_OBJECT = "LTNativeCallUnity";

    public static void setActivity(LTUnityPlayerActivity act) {
        activity = act;
    }

    /**
     * Every forwarder below funnels through here, so each payload is also written to the verbose
     * log under the LTFramework tag.
     */
    public static void unitySendMessage(String name, String data) {
        Log.v("LTFramework", data);
        UnityPlayer.UnitySendMessage(SEND_TO_UNITY_OBJECT, name, data);
    }

    public static void quitApplication() {
        unitySendMessage("QuitApplication", "");
    }

    public static void gotoActivity(String data) {
        unitySendMessage("GotoActivity", data);
    }

    public static void gotoUI(String data) {
        unitySendMessage("GotoUI", data);
    }

    public static void checkUnFinishedTickets(String ticketsString) {
        unitySendMessage("CheckUnFinishedTickets", ticketsString);
    }

    public static void hasZeroUnFinishedPurchase(String useless) {
        unitySendMessage("HasZeroUnFinishedPurchase", useless);
    }

    public static void thirdpartyAuthorizeSucceed(String channelUserInfo) {
        unitySendMessage("ThirdpartyAuthorizeSucceed", channelUserInfo);
    }

    public static void thirdpartyAuthorizeFailed(String channelUserInfo) {
        unitySendMessage("ThirdpartyAuthorizeFailed", channelUserInfo);
    }

    public static void purchaseFailed(String errorMsg) {
        // Each of the three purchase-outcome messages clears LTGlobal.isPurchasing before
        // notifying Unity, which ends the in-progress state whether the purchase succeeded or
        // failed.
        LTGlobal.isPurchasing = false;
        unitySendMessage("PurchaseFailed", errorMsg);
    }

    public static void sendVerifyDataToServerSucceed(String iapInfo) {
        LTGlobal.isPurchasing = false;

        unitySendMessage("SendVerifyDataToServerSucceed", iapInfo);
    }

    public static void sendVerifyDataToServerFailed(String iapInfo) {
        LTGlobal.isPurchasing = false;

        unitySendMessage("SendVerifyDataToServerFailed", iapInfo);
    }

    public static void nativePause() {
        unitySendMessage("NativeOnPause", "");
    }

    public static void nativeResume() {
        unitySendMessage("NativeOnResume", "");
    }

    public static boolean hasPermission(String need) {
        // Only an exact PERMISSION_GRANTED result counts; a denied result returns false.
        if (PermissionChecker.checkSelfPermission(activity, need) == PermissionChecker.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean hasPermission(String[] permissions) {
        // An empty array counts as granted. Otherwise the loop stops at the first permission that
        // is not granted. For example, {CAMERA granted, RECORD_AUDIO denied} returns false on the
        // second entry.
        if (permissions.length == 0)
            return true;
        else {
            for (String per : permissions) {
                if (PermissionChecker.checkSelfPermission(activity, per) != PermissionChecker.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sorts the permissions into those already granted, whose listeners fire at once with true,
     * and missing ones, which are sent in a single request.
     */
    public static void requestDynamicPermission(String[] permissions) {
        List<String> permis = new ArrayList<>();
        for (String p : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                Log.v("LTFramework", p + "未批准");
                // Both branches add the permission, so the rationale check changes only the log
                // line, not what is requested.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    Log.v("LTFramework", p + "用户拒绝了，弹出说明窗口");
                    permis.add(p);
                } else {
                    Log.v("LTFramework", p + "可以请求");
                    permis.add(p);
                }
            } else {
                Log.v("LTFramework", p + "已批准");
                // Only already-granted permissions fire here; a listener for a permission still
                // being requested waits for a later tryToFirePermissionRequestCompleteEvent call.
                tryToFirePermissionRequestCompleteEvent(p, true);
            }
        }

        if (permis.size() > 0) {
            String[] needPermis = new String[permis.size()];
            permis.toArray(needPermis);
            // All missing permissions go out in one request with code 1334; nothing is requested
            // when every permission is already granted.
            ActivityCompat.requestPermissions(activity, needPermis, 1334);
        }
    }

    public interface RequestPermissionCompleteListener {
        void requestComplete(boolean isAllGranted);
    }

    /**
     * Kept in step with permissionListenersFired: register adds to both maps, unregister removes
     * from both.
     */
    private static Map<String, RequestPermissionCompleteListener> permissionListeners = new HashMap<>();
    /**
     * False after registration and true once the listener has fired; the entry stays true until
     * the permission is unregistered.
     */
    private static Map<String, Boolean> permissionListenersFired = new HashMap<>();

    public static void registerPermissionRequestComplete(String permission, RequestPermissionCompleteListener listener) {
        // A duplicate registration is rejected with an error log and the first listener is kept;
        // call unRegisterPermissionRequestComplete first to replace it.
        if (permissionListeners.containsKey(permission)) {
            Log.e("LTFramework", "Permission :" + permission + " already has listener");
            return;
        }

        permissionListeners.put(permission, listener);
        permissionListenersFired.put(permission, false);
    }

    public static void unRegisterPermissionRequestComplete(String permission) {
        permissionListeners.remove(permission);
        permissionListenersFired.remove(permission);
    }

    public static void tryToFirePermissionRequestCompleteEvent(String permission, boolean isAllGranted) {
        if (permissionListeners.containsKey(permission)) {
            RequestPermissionCompleteListener listener = permissionListeners.get(permission);
            // Present for any key of permissionListeners, because registration puts the same key
            // into both maps.
            boolean hasFired = permissionListenersFired.get(permission);
            if (!hasFired) {
                // The flag is set before the listener runs, so a call made from inside
                // requestComplete, or any later call, does nothing until re-registration.
                permissionListenersFired.remove(permission);
                permissionListenersFired.put(permission, true);

                listener.requestComplete(isAllGranted);
            }
        }
    }

    private static final String defaultTitle = "帮助";
    private static final String defaultContent = "当前应用缺少必要权限。\n \n 请点击 \"设置\"-\"权限\"-打开所需权限。";
    private static final String defaultCancel = "取消";
    private static final String defaultEnsure = "设置";

    public interface OnYesListener {
        void onYes(DialogInterface dialog);
    }

    public interface OnNoListener {
        void onNo(DialogInterface dialog, ArrayList<String> notGrantedPermissions);
    }

    /**
     * A null or empty title, content, cancel or ensure string falls back to the matching default
     * text. The dialog cannot be cancelled, so only its two buttons close it. The negative button
     * hands notGrantedPermissions back to no.onNo. The positive button opens the app settings
     * screen before calling yes.onYes.
     */
    public static void showMissingPermissionDialog(final String title, final String content, final String cancel, final String ensure, final ArrayList<String> notGrantedPermissions, final OnYesListener yes, final OnNoListener no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(TextUtils.isEmpty(title) ? defaultTitle : title);
        builder.setMessage(TextUtils.isEmpty(content) ? defaultContent : content);
        builder.setNegativeButton(TextUtils.isEmpty(cancel) ? defaultCancel : cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                no.onNo(dialog, notGrantedPermissions);
            }
        });
        builder.setPositiveButton(TextUtils.isEmpty(ensure) ? defaultEnsure : ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Uses the static activity rather than the dialog's own context.
                gotoSetting(activity);
                yes.onYes(dialog);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    public static void gotoSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI names this app, so the settings screen opens on its details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Writes the message to the verbose log only; no on-screen toast is created.
     */
    public static void showToastTips(String msg) {
        log(msg);
    }

    public static void log(String str) {
        Log.v("LTFramework", str);
    }

    public static final String QSTRING_EQUAL = "=";
    public static final String QSTRING_SPLIT = "&";

    /**
     * Joins entries as key=value pairs separated by "&". Keys are sorted in natural String order
     * when needSort is set, and values are URL-encoded as UTF-8 when needEncode is set; keys are
     * never encoded. For example, {b:"x y", a:"1"} with both flags gives "a=1&b=x+y", and an empty
     * map gives "".
     */
    public static String createURLParamString(Map<String, String> params, boolean needSort, boolean needEncode) {
        List<String> keys = new ArrayList<>(params.keySet());
        if (needSort) {
            Collections.sort(keys);
        }

        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);

            // If encoding throws, the value is appended unencoded; UTF-8 is always supported on
            // Java platforms.
            try {
                if (needEncode) {
                    value = URLEncoder.encode(value, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
            }

            // The last pair is written without a trailing "&".
            if (i == keys.size() - 1) {
                query.append(key);
                query.append(QSTRING_EQUAL);
                query.append(value);
            } else {
                query.append(key);
                query.append(QSTRING_EQUAL);
                query.append(value);
                query.append(QSTRING_SPLIT);
            }
        }
        return query.toString();
    }
}
