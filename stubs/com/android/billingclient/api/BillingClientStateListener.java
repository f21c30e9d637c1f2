// Part of the stand-in for the Play billing service (not rebuilt here): only the members the
// framework calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
