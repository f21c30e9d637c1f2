// Stand-in for the Adjust SDK's IMEI plug-in (not rebuilt here): it only records that reading
// the IMEI was asked for.
package com.adjust.sdk.imei;

public class AdjustImei {

    public static boolean isImeiToBeRead;

    public static void readImei() {
        isImeiToBeRead = true;
    }
}
