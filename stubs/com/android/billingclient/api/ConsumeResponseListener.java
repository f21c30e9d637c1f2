// Part of the stand-in for the Play billing service (not rebuilt here): only the members the
// framework calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
