/*
 * Public static fields with no locking; the strings start empty rather than null, and the ints and
 * booleans start at zero and false.
 */
package com.lt.framework;

/**
 * Shared state of the framework: set by the Unity calls, the deep link and the purchase flow.
 */
public class LTGlobal {
    public static String ServerHost = "";
    public static int uid;
    public static int playerLevel;
    public static String playerName = "";
    public static boolean isDebug;
    public static boolean gotoActivity;
    public static boolean gotoUI;
    public static String param = "";
    public static String pushToken = "";
    public static boolean isPurchasing;
    public static String channelName = "";
}
