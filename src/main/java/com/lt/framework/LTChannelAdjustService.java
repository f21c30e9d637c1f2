/*
 * Supplies fixed Adjust settings through the LTAdjustService interface: an app token, a secret
 * packed into a long array, a list of event tokens and a default tracker. Each method builds its
 * value from literals on every call, and the class keeps no state.
 */
package com.lt.framework;

public class LTChannelAdjustService implements LTAdjustService {

    @Override
    public String getAdjustAppToken() {
        return "YOUR_ADJUST_APP_TOKEN";
    }

    @Override
    public long[] getAdjustAppSecret() {
        long secretId = 1;
        long info1 = 0L;
        long info2 = 0L;
        long info3 = 0L;
        long info4 = 0L;
        // The order is fixed as the id followed by info1 to info4, so each index keeps one
        // meaning.
        return new long[]{
                secretId,
                info1,
                info2,
                info3,
                info4};
    }

    @Override
    public String[] getAdjustEventNames() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls.
        return new String[]{"19wyxa", "qc7sdp", "12xfu3", "1e3aln", "kvfrl0", "6hesgv", "souzgp", "la0od8", "1tusy2",
                "80q0vt", "d96mjq", "jseodt", "xm5k0z", "usyfiq", "65haw3", "5p4hkx", "rj95bq", "tjxbnu", "k8xcl5",
                "5pt5pp", "udq967", "1krc0d", "irql4h", "vsmbk2", "u6pui1", "t01vk6", "cv3tfy", "guwy9z", "rwyuuu",
                "hu7w80", "ujo4e1", "3me4rr", "lbo6tx", "t8wr3n", "4d1aq4", "kzdnif", "u9pwqz", "o5zvab", "8f5w13",
                "nowclu", "g1478b", "potvx7", "m3sqzx", "w361np", "u7febb", "vbpk9k", "kwan2g", "jzwcd1", "te9s6z",
                "8t1wxw", "4dea9y"};
    }

    @Override
    public String getAdjustDefaultTracker() {
        return "";
    }
}
