package com.lt.framework;

/**
 * Ad analytics hook that a channel may register with LTUnityCallNative.
 */
public interface LTAdAnalyzeService {
}
