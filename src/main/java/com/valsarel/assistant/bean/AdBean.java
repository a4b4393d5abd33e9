/*
 * Ad slot IDs for the app and for each screen, read as part of the server config; the field
 * initializers stay in place whenever a value is absent.
 */
package com.valsarel.assistant.bean;

import java.io.Serializable;

/**
 * 广告ID
 */

public class AdBean implements Serializable {
    public String app_id = "YOUR_AD_APP_ID";
    //开屏广告id
    public String splash = "YOUR_SPLASH_AD_ID";
    //banner广告id
    public String home_banner = "";
    //首页广告id
    public String home_in = "YOUR_HOME_AD_ID";
    //用户信息页
    public String user_info = "YOUR_USER_INFO_AD_ID";
    //使用教程页
    public String user_tutorial = "YOUR_USER_TUTORIAL_AD_ID";
}
