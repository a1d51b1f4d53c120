package com.lt.framework;

/**
 * Contract a channel-specific SDK adapter fulfils for login, payment, role reporting and
 * compliance switches.
 */
public interface LTThirdpartyService {
    /**
     * 登录第三方SDK
     * @param strSign 游戏传来的登录签名
     * @param serverHost 游戏服务器地址
     */
    void login(String strSign, String serverHost);

    /**
     * 是否可以无感知自动登录
     * @param platformName 平台名，微信、QQ...
     */
    boolean canAutoLogin(String platformName);

    /**
     * 用缓存的账号自动登录，失败时需要通过这个方法拉起登录界面。
     */
    void gameAutoLoginWithCachedAccount();

    void deleteTicket(String ticket);

    void versionForceUpdateJump();

    void restorePurchase();

    void clearTickets();

    /**
     * 向服务器申请支付签名
     * @param productID sdk相应商品ID
     * @param gameOrderID 游戏厂商订单号
     * @param attachment 服务器补充参数
     * @param price 价格（人民币）
     */
    void purchase(String productID, String gameOrderID, String attachment, int price);

    void logout();

    boolean showNativeQuitDialog();

    /**
     * isDebug is passed straight through with the player and server data on entering the game.
     */
    void enterGame(int uid, int playerLevel, String playerName, String serverHost, String serverID, boolean isDebug);

    void createRole(String roleID, String roleName);

    int getChannelID();

    String getChannelName();

    /**
     * 用户已同意隐私协议
     */
    void userAgreedPrivacyAgreement();

    /**
     * 是否显示评价
     */
    boolean isRateEnabled();

    /**
     * 是否使用渠道的防沉迷与实名认证
     */
    boolean useChannelAntiAddictionAndRealName();

    /**
     * 防沉迷认证
     */
    void antiAddictionQuery();

    /**
     * 是否开启聊天
     */
    boolean getChatEnabled();

    /**
     * 是否绑定手机
     */
    boolean getBindMobileEnabled();
}
