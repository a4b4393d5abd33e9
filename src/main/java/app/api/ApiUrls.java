/*
 * Holds the full endpoint URLs the client posts to, each made by appending a path to a shared host
 * prefix read from AppConstants.apiHost. Paths are appended with no separator, so the prefix has
 * to end in a slash for the URLs to be well formed.
 */
package app.api;

import app.config.AppConstants;

public class ApiUrls {
    /**
     * Not final, but the final URLs below copy its value once, in the order written, when the
     * class initializes. Assigning it later changes only code that reads baseUrl itself.
     */
    public static String baseUrl = AppConstants.apiHost;

    /**
     * For example, a prefix P ending in a slash gives P followed by user-info/get-info. Without
     * that slash the last segment of the prefix would run straight into user-info.
     */
    public static final String getUserInfoUrl = baseUrl + "user-info/get-info";

    public static final String getAsImgUrl = baseUrl + "init/get-as-img";
    public static final String getUserTutorialUrl = baseUrl + "index/get-user-tutorial";
    public static final String getQrCodeUrl = baseUrl + "init/get-qr-code";
    public static final String getAppEnableParamsUrl = baseUrl + "utils/get-app-enable-params";
    public static final String editRecommendUrl = baseUrl + "user-info/edit-recommend";
    public static final String judgeAppVersionUrl = baseUrl + "init/judgment-app-version";
    public static final String getGlobalConfigUrl = baseUrl + "init/get-global-config";
    public static final String sendCodeUrl = baseUrl + "user-identity/send-code";
    public static final String loginByTelCodeUrl = baseUrl + "user-identity/login-by-tel-code";
    public static final String loginByTelIdentityUrl = baseUrl + "user-identity/login-by-tel-identity";
    public static final String getTopicBannerListUrl = baseUrl + "index/get-topic-banner-list";
    public static final String accountCancellationUrl =  baseUrl + "user-info/account-cancellation";
    public static final String getAndroidPayIdUrl = baseUrl + "pay/get-android-pay-id";
    public static final String createOrderUrl = baseUrl + "pay/create-order";
    public static final String getHomeTimeListUrl=baseUrl +"index/get-home-time-list";

    // Endpoint URLs that are built but not stored
    static {
        new StringBuilder().append(baseUrl).append("");
        new StringBuilder().append(baseUrl).append("user-info/edit");
        new StringBuilder().append(baseUrl).append("goods/get-index-goods-list");
        new StringBuilder().append(baseUrl).append("goods/get-seckill-tab-info");
        new StringBuilder().append(baseUrl).append("goods/get-link-search-history");
        new StringBuilder().append(baseUrl).append("goods/get-price-search-list");
        new StringBuilder().append(baseUrl).append("user-info/login-out");
        new StringBuilder().append(baseUrl).append("goods/parse-url");
        new StringBuilder().append(baseUrl).append("goods/get-goods-info");
        new StringBuilder().append(baseUrl).append("goods/get-scekill-goods-info");
        new StringBuilder().append(baseUrl).append("goods/add-scekill-goods-user-config");
        new StringBuilder().append(baseUrl).append("goods/add-more-scekill-goods-user-config");
        new StringBuilder().append(baseUrl).append("goods/get-config-info-list");
        new StringBuilder().append(baseUrl).append("goods/get-config-list");
        new StringBuilder().append(baseUrl).append("goods/del-scekill-goods-user-config");
        new StringBuilder().append(baseUrl).append("goods/parse-price-search-url");
        new StringBuilder().append(baseUrl).append("goods/get-price-search");
        new StringBuilder().append(baseUrl).append("user-goods-collection/add");
        new StringBuilder().append(baseUrl).append("user-goods-collection/delete");
        new StringBuilder().append(baseUrl).append("user-goods-collection/list");
        new StringBuilder().append(baseUrl).append("goods/get-tips");
        new StringBuilder().append(baseUrl).append("index/get-article-list-for-rule");
        new StringBuilder().append(baseUrl).append("index/get-article-list-for-cate");
        new StringBuilder().append(baseUrl).append("index/collect-article");
        new StringBuilder().append(baseUrl).append("goods/delete-history");
        new StringBuilder().append(baseUrl).append("user-goods-browsing-history/list");
        new StringBuilder().append(baseUrl).append("user-goods-browsing-history/delete");
        new StringBuilder().append(baseUrl).append("utils/network-test");
        new StringBuilder().append(baseUrl).append("utils/add-log");
        new StringBuilder().append(baseUrl).append("goods/add-monitor");
        new StringBuilder().append(baseUrl).append("sign/get-temp-keys");
        new StringBuilder().append(baseUrl).append("goods/get-subject-goods-list");
        new StringBuilder().append(baseUrl).append("goods/add-scekill-goods-user-config");
        new StringBuilder().append(baseUrl).append("goods/set-yu-yue");
        new StringBuilder().append(baseUrl).append("user-info/account-cancellation");
        new StringBuilder().append(baseUrl).append("user-info/cancel-account-cancellation");
        new StringBuilder().append(baseUrl).append("goods/get-subject-tab");
        new StringBuilder().append(baseUrl).append("goods/get-subject-list");
        new StringBuilder().append(baseUrl).append("pay/phone-bill-init");
        new StringBuilder().append(baseUrl).append("red-packet/get-hot-product-list");
        new StringBuilder().append(baseUrl).append("pay/pay");
        new StringBuilder().append(baseUrl).append("pay/get-recharge-list");
        new StringBuilder().append(baseUrl).append("red-packet/get-red-packet-list");
        new StringBuilder().append(baseUrl).append("user-info/add-address");
        new StringBuilder().append(baseUrl).append("user-info/get-address-list");
        new StringBuilder().append(baseUrl).append("user-info/delete-address");
        new StringBuilder().append(baseUrl).append("user-info/edit-address");
        new StringBuilder().append(baseUrl).append("user-info/get-default-address");
        new StringBuilder().append(baseUrl).append("user-info/set-default-address");
        new StringBuilder().append(baseUrl).append("red-packet/get-product-list");
        new StringBuilder().append(baseUrl).append("red-packet/exchange-product");
        new StringBuilder().append(baseUrl).append("user-info/get-user-red-packet-num");
        new StringBuilder().append(baseUrl).append("red-packet/exchange-product-list");
        new StringBuilder().append(baseUrl).append("red-packet/exchange-product-info");
        new StringBuilder().append(baseUrl).append("utils/add-feedback");
        new StringBuilder().append(baseUrl).append("goods/get-user-monitor-list");
        new StringBuilder().append(baseUrl).append("goods-monitor/get-goods-keywords-list");
        new StringBuilder().append(baseUrl).append("goods-monitor/add-user-monitor");
        new StringBuilder().append(baseUrl).append("goods-monitor/del-user-monitor");
        new StringBuilder().append(baseUrl).append("shopping-cart/add-cart");
        new StringBuilder().append(baseUrl).append("shopping-cart/get-cart-list");
        new StringBuilder().append(baseUrl).append("shopping-cart/del-cart");
        new StringBuilder().append(baseUrl).append("shopping-cart/update-cart");
        new StringBuilder().append(baseUrl).append("utils/show-hua-fei");
        new StringBuilder().append(baseUrl).append("index/get-rule-info");
        new StringBuilder().append(baseUrl).append("utils/add-utils-config");
        new StringBuilder().append(baseUrl).append("goods/get-goods-link");
        new StringBuilder().append(baseUrl).append("goods/add-jump-log");
        new StringBuilder().append(baseUrl).append("search/get-list");
        new StringBuilder().append(baseUrl).append("search/get-suggest-list");
        new StringBuilder().append(baseUrl).append("goods/get-calibration-goods-list-v2");
        new StringBuilder().append(baseUrl).append("goods/get-calibrate-suggest-list");
        new StringBuilder().append(baseUrl).append("user-info/user-tb-authorize");
        new StringBuilder().append(baseUrl).append("utils/get-user-tutorial-tag");
    }
}
