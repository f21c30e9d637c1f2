/*
 * Contract for a distribution-channel integration: fixed channel queries plus account, role,
 * purchase and ticket operations, implemented by LTOfficialUnityPlayerActivity.OfficialService and
 * installed through LTUnityCallNative.setThirdpartyService.
 */
package com.lt.framework;

public interface LTThirdpartyService {

    String getChannelName();            // 分包渠道名

    int getChannelID();                 // 第三方渠道ID

    boolean isRateEnabled();

    boolean useChannelAntiAddictionAndRealName();           // 是否使用第三方渠道的防沉迷和实名认证

    boolean showNativeQuitDialog();

    boolean canAutoLogin(String account);

    void userAgreedPrivacyAgreement();

    void login(String username, String password);

    void logout();

    void createRole(String roleID, String roleName);

    void antiAddictionQuery();

    /**
     * The implementation shown forwards only zoneId, roleName and gameVersion from these
     * arguments.
     */
    void enterGame(int zoneId, int roleLv, String roleID, String roleName, String gameVersion, boolean isNewRole);

    void purchase(String productID, String roleID, String extInfo);

    void restorePurchase();

    void deleteTicket(String ticketString);

    void continueTicket(String ticketString);

    void clearTickets();
}
