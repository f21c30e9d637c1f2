/*
 * Declares four getters that a channel implementation answers, one per Adjust setting.
 */
package com.lt.framework;

/**
 * Adjust settings that LTUnityCallNative hands to Unity.
 */
public interface LTAdjustService {

    String getAdjustAppToken();

    long[] getAdjustAppSecret();

    String[] getAdjustEventNames();

    String getAdjustDefaultTracker();
}
