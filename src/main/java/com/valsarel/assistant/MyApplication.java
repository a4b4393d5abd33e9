/*
 * Keeps the running Application in a static field that onCreate sets, so code without a Context,
 * such as the preference stores, can reach one. initServices runs later, on demand.
 */
package com.valsarel.assistant;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.valsarel.assistant.bean.ServerConfig;

public class MyApplication extends Application {
    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getInstance returns null.
        instance = this;
    }

    /** Starts the ad service with the cached config's ad app id. */
    public void initServices() {
        ServerConfig config = ServerConfig.getInstance().getConfig(this);
        // With no cached config, or one without an ad section, the SDK is not started.
        if (config != null && config.ad != null) {
            TTAdSdk.init(this, config.ad.app_id);
        }
    }
}
