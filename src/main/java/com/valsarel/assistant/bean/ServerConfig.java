/*
 * Holds the server's global settings (ad IDs, per-tier themes and click limits, home and user-info
 * flags) and moves them between the network and local preferences. request posts a signed body to
 * the global config endpoint, stores the response's "android" section as raw text under
 * "server_config", then runs the callback. getConfig later parses that text into a fresh
 * ServerConfig, so it finds nothing until one request has succeeded.
 */
package com.valsarel.assistant.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsarel.assistant.bean.server_config.AndroidConfig;

import app.support.JsonWrapper;
import app.support.Logger;
import app.support.SpHelper;

import java.io.Serializable;

import app.api.ApiClient;
import app.api.ApiUrls;
import app.api.RequestParams;

/**
 * 服务器全局配置参数
 */
public class ServerConfig implements Serializable {

    private static ServerConfig instance;

    /**
     * Creates the object on the first call and returns the same one afterwards; this method does
     * not fill any of its fields.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    //广告ID
    public AdBean ad;
    public ThemeBean theme;
    public AndroidConfig.HomeConfigBean home;
    public ClickCountBean click_count;
    public UserInfoPage user_info;

    /**
     * Returns a new object parsed from the stored text, not this instance. It returns null when
     * nothing is stored or Gson throws, because the catch swallows the error.
     */
    public ServerConfig getConfig(Context context) {
        try {
            String json = SpHelper.getInstance(context).getString("server_config");
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                return new Gson().fromJson(json, ServerConfig.class);
            }
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * 获取全局配置
     */
    public void request(Context context, Runnable runnable) {
        RequestParams params = new RequestParams();
        String json = params.buildSignedJson();
        ApiClient client = new ApiClient();
        // Both callbacks run the runnable, so the caller goes on whether or not the fetch
        // succeeds; on error the stored copy is left as it was.
        client.requestAsyncWithError(ApiUrls.getGlobalConfigUrl, json, response -> {
            JsonWrapper wrapper = new JsonWrapper(response);
            String scJson = wrapper.getJson().optString("android");
            Logger.debug("全局配置：\n" + scJson);
            // Stored without any check, so whatever this yields replaces the previous copy.
            SpHelper.getInstance(context).putString("server_config", scJson);
            if (runnable != null) {
                runnable.run();
            }
        }, error -> {
            if (runnable != null) {
                runnable.run();
            }
        });

    }


    /**
     * Per-tier click limits keyed normal, vip and supper_vip, where each tier has the same shape:
     * a max_num and a description.
     */
    public static class ClickCountBean implements Serializable {

        public NormalBean normal;
        public VipBean vip;
        public SupperVipBean supper_vip;

        public static class NormalBean implements Serializable {

            public int max_num;
            public String desc;
        }

        public static class VipBean implements Serializable {

            public String desc;
            public int max_num;
        }

        public static class SupperVipBean implements Serializable {

            public int max_num;
            public String desc;
        }
    }

    public static class UserInfoPage implements Serializable {
        public int kkq_app_show;
    }

    /**
     * Per-tier theme switches in the same three-tier shape, each with an int enable and a
     * description.
     */
    public static class ThemeBean implements Serializable {

        public NormalThemeBean normal;
        public VipThemeBean vip;
        public SupperVipThemeBean supper_vip;

        public static class NormalThemeBean implements Serializable {

            public int enable;
            public String desc;
        }

        public static class VipThemeBean implements Serializable {

            public int enable;
            public String desc;
        }

        public static class SupperVipThemeBean implements Serializable {

            public int enable;
            public String desc;
        }
    }
}
