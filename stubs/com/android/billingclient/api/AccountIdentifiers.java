// Part of the stand-in for the Play billing service (not rebuilt here): only the members the
// framework calls.
package com.android.billingclient.api;

public class AccountIdentifiers {

    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
