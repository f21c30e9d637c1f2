/*
 * Registers the app's channel integration with LTUnityCallNative when this Unity player activity
 * is created. OfficialService answers the channel queries with fixed values and leaves the login,
 * logout, role, privacy and anti-addiction hooks empty. It forwards enterGame and every purchase
 * and ticket call to one static LTGoogleService shared by all instances.
 */
package com.lt.framework;

import android.os.Bundle;

public class LTOfficialUnityPlayerActivity extends LTUnityPlayerActivity {

    /**
     * Created once when the class loads, so every activity instance and every OfficialService talk
     * to the same object.
     */
    private static LTGoogleService googleService = new LTGoogleService();
    /**
     * Stays null until the first onCreate, then holds the most recently created activity.
     */
    public static LTOfficialUnityPlayerActivity activityInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;
        // Runs on every onCreate, so a recreated activity installs a fresh OfficialService bound
        // to the new instance in place of the old one.
        LTUnityCallNative.setThirdpartyService(new OfficialService(this));
        LTUnityCallNative.setAdjustService(new LTChannelAdjustService());
    }

    /**
     * Static nested class, so the activity is reached only through the field set in the
     * constructor, which enterGame passes on to initPurchase.
     */
    public static class OfficialService implements LTThirdpartyService {
        LTOfficialUnityPlayerActivity activity;

        OfficialService(LTOfficialUnityPlayerActivity act) {
            this.activity = act;
        }

        @Override
        public String getChannelName() {
            return "lt";
        }

        @Override
        public int getChannelID() {
            return -1;
        }

        @Override
        public boolean isRateEnabled() {
            return true;
        }

        @Override
        public boolean useChannelAntiAddictionAndRealName() {
            return false;
        }

        @Override
        public boolean showNativeQuitDialog() {
            return false;
        }

        @Override
        public boolean canAutoLogin(String account) {
            // Returns true for every account string, whatever its value.
            return true;
        }

        @Override
        public void login(String username, String password) {
        }

        @Override
        public void logout() {

        }

        @Override
        public void createRole(String roleID, String roleName) {

        }

        @Override
        public void userAgreedPrivacyAgreement() {

        }

        @Override
        public void antiAddictionQuery() {

        }

        @Override
        public void enterGame(int zoneId, int roleLv, String roleID, String roleName, String gameVersion, boolean isNewRole) {
            // Passes on only gameVersion, the bound activity, roleName and zoneId; roleLv, roleID
            // and isNewRole are dropped.
            googleService.initPurchase(gameVersion, activity, roleName, zoneId);
        }

        @Override
        public void purchase(String productID, String roleID, String extInfo) {
            // extInfo is not forwarded; only productID and roleID reach the shared service.
            googleService.purchase(productID, roleID);
        }

        @Override
        public void restorePurchase() {

            googleService.resumePurchase();
        }

        @Override
        public void deleteTicket(String ticketString) {
            googleService.deleteTicket(ticketString);
        }

        @Override
        public void continueTicket(String ticketString) {
            googleService.continueTicket(ticketString);
        }

        @Override
        public void clearTickets() {
            googleService.clearAllTickets();
        }
    }
}
