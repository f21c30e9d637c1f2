/*
 * A one-method callback: gotoRate takes no arguments and returns nothing.
 */
package com.lt.framework;

/**
 * Channel-specific rating; without one, LTUnityCallNative.goToRate opens the store page.
 */
public interface LTRateService {

    void gotoRate();
}
