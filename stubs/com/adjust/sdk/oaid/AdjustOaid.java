// Stand-in for the Adjust SDK's OAID plug-in (not rebuilt here): it only records that reading
// the OAID was asked for.
package com.adjust.sdk.oaid;

public class AdjustOaid {

    public static boolean isOaidToBeRead;

    public static void readOaid() {
        isOaidToBeRead = true;
    }
}
