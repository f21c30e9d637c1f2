/*
 * Acts as the static entry point that Unity calls into. Each public method either reads device or
 * app data through the stored activity, or forwards to an optional service object injected through
 * the package-private setters, returning a fixed default when that service is null. setActivity
 * must run before any method that uses the activity, or those calls throw NullPointerException;
 * LTUnityPlayerActivity.onCreate does this first. enterGame and thirdpartAuthorize also write
 * shared state into LTGlobal, and enterGame acts on the navigation flags that the activity's
 * deep-link handler stored there.
 */
package com.lt.framework;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lt.mergego.google.R;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;

public class LTUnityCallNative {


    /**
     * Stores the activity used by every Context-dependent method here; nothing else in this class
     * assigns it.
     */
    public static void setActivity(LTUnityPlayerActivity activity) {
        LTUnityCallNative.activity = activity;
    }
    /**
     * Each service setter replaces the current implementation; passing null makes the forwarding
     * methods fall back to their built-in defaults.
     */
    static void setThirdpartyService(LTThirdpartyService service) {
        thirdpartyService = service;
    }
    static void setAdAnalyzeService(LTAdAnalyzeService service){adAnalyzeService = service;}
    static void setAdjustService(LTAdjustService service){adAdjustService = service;}
    static void setRateService(LTRateService service){rateService = service;}
    //进入游戏回调
    public static void enterGame(int serverId, int playerLevel, String serverName, String cch, String adTracking, boolean iscfg) {
        // Ensures ServerHost ends with a slash, e.g. "a/b" becomes "a/b/" while "a/b/" is kept as
        // is; an empty cch makes charAt(-1) throw StringIndexOutOfBoundsException.
        if (cch.charAt(cch.length() - 1) == '/') {
            LTGlobal.ServerHost = cch;
        } else {
            LTGlobal.ServerHost = cch + "/";
        }
        LTGlobal.uid = serverId;
        LTGlobal.playerLevel = playerLevel;
        LTGlobal.playerName = serverName;
        LTGlobal.isDebug = iscfg;
        // Deep-link flags set by the activity's handleDeepLinkData are acted on only after the
        // player data is stored; gotoActivity wins when both flags are true, and this method does
        // not clear them.
        if (LTGlobal.gotoActivity)
            LTTool.gotoActivity(LTGlobal.param);
        else if (LTGlobal.gotoUI )
            LTTool.gotoUI(LTGlobal.param);

        // The channel service receives the raw cch, not the slash-terminated ServerHost.
        if (thirdpartyService != null) {
            thirdpartyService.enterGame(serverId, playerLevel, serverName,cch, adTracking,iscfg);
        }
    }
    //获取app版本号
    public static String getAppVersionNumber() {
        PackageManager packageManager = activity.getPackageManager();
        String result = "";
        // Context.getPackageName()即是当前应用的包名
        try {
            // Looks up this package's versionName; any lookup failure is printed and the empty
            // string is returned.
            PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), 0);
            result = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    //是否开启评分
    public static boolean isRateEnabled() {
        // Without a channel service, rating is reported as enabled.
        if(thirdpartyService != null){
            return thirdpartyService.isRateEnabled();
        }
        return true;
    }
    //跳转到商店评分
    public static void goToRate() {
        // 跳转到商店评分
        if(rateService != null){
            rateService.gotoRate();
        }else {
            try {
                //使用默认方式跳转
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //获取国家信息
    public static String getCountryShortName() {
        // Two-letter region code of the current locale, e.g. "US"; it can be empty when the locale
        // has no region.
        return activity.getResources().getConfiguration().locale.getCountry();
    }
    //获取AAID
    public static String getAAID() {
        AdvertisingIdClient.Info idInfo = null;
        try {
            // The lookup blocks while contacting Google Play services; on IO or Play-services
            // errors it is logged and the method returns the empty string.
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);

        } catch (IOException e) {
            Log.e("LTFramework", "AAID IO异常");
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            Log.e("LTFramework", "获取AAID异常");
        }
        String advId = "";
        if (idInfo != null)
            advId = idInfo.getId();
        return advId;
    }
    //获取语言
    public static String getDeviceLanguage() {
        // Language code of the current locale, e.g. "en".
        return activity.getResources().getConfiguration().locale.getLanguage();
    }
    //发起谷歌内购
    public static void purchase(String productId,String productName,String price){
        if(thirdpartyService != null){
            // isPurchasing is raised only when a service exists to handle the purchase; the
            // activity's onPause reads it to keep Unity running during payment, and this method
            // never clears it.
            LTGlobal.isPurchasing = true;
            thirdpartyService.purchase(productId, productName, price);
        }
    }
    //发起谷歌恢复
    public static void restorePurchase(){
        if(thirdpartyService != null){
            thirdpartyService.restorePurchase();
        }
    }
    //确认谷歌内购订单
    public static void deleteTicket(String orderid){
        if(thirdpartyService != null){
            thirdpartyService.deleteTicket(orderid);
        }
    }
    //补发渠道内购订单
    public static void continueTicket(String orderid){
        if(thirdpartyService != null){
            thirdpartyService.continueTicket(orderid);
        }
    }
    //清空本地订单
    public static void clearTickets(){
        if(thirdpartyService != null){
            thirdpartyService.clearTickets();
        }
    }
    //弹出渠道退出界面
    public static boolean showNativeQuitDialog() {
        if(thirdpartyService != null){
            return thirdpartyService.showNativeQuitDialog();
        }
        // Returns true when no channel service is registered.
        return true;
    }
    //获取是否开启推送，目前仅支持Android平台
    public static boolean checkDeviceAuthority(int type) {
        //0为通知，其他类型返回false
        if (type == 0) {
            // Only type 0 is handled, reporting whether the user allows this app's notifications.
            return NotificationManagerCompat.from(activity).areNotificationsEnabled();
        }
        return false;
    }
    //获取推送token
    public static String getPushToken() {
        // Returns whatever LTGlobal.pushToken currently holds; this class never writes it.
        return LTGlobal.pushToken;
    }
    //推送本地通知，目前仅支持Android平台
    public static void addLocalNotication(String content, int seconds) {
        // The delay is in seconds, so 3600 schedules the alarm one hour from now.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // With seconds = 90 at 12:00:00 the target is 12:01:30; a negative value gives a past
        // time, which AlarmManager fires at once.
        calendar.add(Calendar.SECOND, seconds);

        // Uses UnityPlayer.currentActivity rather than the stored activity field.
        Activity context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context, LTNotificationReceiver.class);
        // The same data URI, receiver class and request code 0 make every call resolve to the same
        // PendingIntent, so FLAG_UPDATE_CURRENT swaps in the new content and set replaces the
        // earlier alarm; only one local notification is pending at a time.
        intent.setData(Uri.parse(context.getString(R.string.app_name)));
        intent.putExtra("msg", "play_hskay");
        intent.putExtra("content", content);
        // FLAG_IMMUTABLE is mandatory for PendingIntents on Android 12 and above.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set is inexact from API 19 on, so delivery may come somewhat later than the target time.
        if (alarmManager != null)
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
    //渠道登录
    public static void thirdpartAuthorize(String params, String cch) {
        // Uses the same slash normalization as enterGame, and login again receives the
        // unnormalized cch.
        if (cch.charAt(cch.length() - 1) == '/') {
            LTGlobal.ServerHost = cch;
        } else {
            LTGlobal.ServerHost = cch + "/";
        }
        if(thirdpartyService != null){
            thirdpartyService.login(params, cch);
        }
    }
    //collect role
    public static void createRole(String name, String value) {
        if(thirdpartyService != null){
            thirdpartyService.createRole(name, value);
        }
    }
    //调起渠道退出
    public static void logout() {
        if(thirdpartyService != null){
            thirdpartyService.logout();
        }
    }
    //获取渠道ID，目前仅支持Android
    public static int getChannelID() {
        // -1 and "" are the defaults that mean no channel service is registered.
        if (thirdpartyService != null)
            return thirdpartyService.getChannelID();
        else
            return -1;
    }

    //获取渠道名，目前仅支持Android
    public static String getChannelName() {
        if (thirdpartyService != null)
            return thirdpartyService.getChannelName();
        else
            return "";
    }
    public static boolean useChannelAntiAddictionAndRealName() {
        if(thirdpartyService != null){
            return thirdpartyService.useChannelAntiAddictionAndRealName();
        }
        return false;
    }

    //获取登陆模式，是否需要在游戏内弹出登陆选择界面
    public static int getChannelLoginType() {
        // Constant 1, so the in-game login selection is always on, whatever service is registered.
        return 1;//0为不开启，1为开启
    }
    //检查是否允许自动登陆
    public static boolean canAutoLogin(String _game_account) {
        if (thirdpartyService != null)
            return thirdpartyService.canAutoLogin(_game_account);
        return true;
    }
    //获取IMEI
    public static String getIMEIId() {
        String deviceId = "";
        // The IMEI path runs only on Android 9 and below; newer versions return "", since
        // getDeviceId is restricted to privileged apps from Android 10.
        if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // When the permission is missing, it is requested with code 1334 and this call
                // returns ""; the result reaches the activity's onRequestPermissionsResult, so the
                // caller must ask again after a grant.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, 1334);
                } else {
                    // Falls back to Settings.Secure.ANDROID_ID when the telephony id is null.
                    if (tm.getDeviceId() != null)
                        deviceId = tm.getDeviceId();
                    else {
                        deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }
                }
                Log.i("LTFramework", "IMEI = : " + deviceId);
            }
        }
        return  deviceId;
    }


    //自定义事件
    public static void eventToutiaoCustomizeEvent(String ad_id,String event_name,String params){}
    public static void setUDID(String uuid) {
        udid = uuid;
    }
    /**
     * Only holds the value Unity passed to setUDID; it is "" until then.
     */
    public static String getUDID() {
        return udid;
    }
    public static String getOAID() {
        return "";
    }

    //广告
    public static void eventRegister(String account, boolean isSuccess){}
    public static void eventLogin(String account, boolean isSuccess){}
    public static void eventSetUserId(String uid){}
    public static void eventPurchase(String oid, String currency, String product_id, float amount, boolean success){}
    public static void eventUserLevelUpgrade(int nlevel){}
    public static void eventCompleteTutorial(String cch) throws JSONException {
    }

    public static String getAdjustAppToken(){
        if(adAdjustService != null){
            return adAdjustService.getAdjustAppToken();
        }
        return "";
    }
    /**
     * Unlike the app token, which defaults to "", the secret, event names and default tracker
     * return null without an Adjust service, so callers must null-check them.
     */
    public static long[] getAdjustAppSecret() {
        if(adAdjustService != null){
            return adAdjustService.getAdjustAppSecret();
        }
        return null;
    }
    public static String[] getAdjustEventNames() {
        if(adAdjustService != null){
            return adAdjustService.getAdjustEventNames();
        }
        return null;
    }
    public static String getAdjustDefaultTracker() {
        if(adAdjustService != null){
            return adAdjustService.getAdjustDefaultTracker();
        }
        return null;
    }

    public static String getAndroidScreenSafeArea()
    {
        String result = "";
        // Builds "left,top,right,bottom" safe insets in pixels, e.g. "0,80,0,0" for a top notch;
        // it is "" below Android 9, or when the activity captured no cutout, which happens before
        // onAttachedToWindow.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            if(activity.displayCutout != null)
            {
                Log.d("getSafeArea", "getBoundingRects:" + activity.displayCutout.getBoundingRects());
                result += activity.displayCutout.getSafeInsetLeft() + ",";
                Log.d("getSafeArea", "getSafeInsetLeft:" + activity.displayCutout.getSafeInsetLeft());
                result += activity.displayCutout.getSafeInsetTop() + ",";
                Log.d("getSafeArea", "getSafeInsetTop:" + activity.displayCutout.getSafeInsetTop());
                result += activity.displayCutout.getSafeInsetRight() + ",";
                Log.d("getSafeArea", "getSafeInsetRight:" + activity.displayCutout.getSafeInsetRight());
                result += activity.displayCutout.getSafeInsetBottom();
                Log.d("getSafeArea", "getSafeInsetBottom:" + activity.displayCutout.getSafeInsetBottom());
            }
        }
        return result;
    }


    public static void huaweiRequestPlayerExtraInfo()
    {
        // Forwards to the channel service's antiAddictionQuery; nothing happens without a service.
        if(thirdpartyService != null){
            thirdpartyService.antiAddictionQuery();
        }
    }
    //用户同意接入方隐私协议
    public static void userAgreedPrivacyAgreement() {
        if(thirdpartyService != null){
            thirdpartyService.userAgreedPrivacyAgreement();
        }
    }

    private static final String EventRegister = "1";
    private static final String EventSetUserId = "3";
    private static final String EventLogin = "2";
    private static final String EventPurchase = "4";
    private static final String EventUserLevelUpgrade = "5";
    private static final String EventCompleteTutorial = "6";
    private static LTUnityPlayerActivity activity;
    private static String udid = "";
    private static String adLogService = "http://ads.example/v1/ad_callback?";
    private static LTThirdpartyService thirdpartyService;
    private static LTAdAnalyzeService adAnalyzeService;
    private static LTAdjustService adAdjustService;
    private static LTRateService rateService;
}
