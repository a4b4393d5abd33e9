// Stand-in for the ad SDK (an ad service, not rebuilt here). It starts with an app id and reports
// "no ad" to every request, on the main thread, as the real service does when it has none to fill.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    public static final int NO_AD = 20001;
    private static String appId;

    public static void init(Context context, String appId) {
        TTAdSdk.appId = appId;
    }

    public static boolean isInitSuccess() {
        return appId != null && !appId.isEmpty();
    }

    public static TTAdNative createAdNative(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        String reason = isInitSuccess() ? "no ad to fill" : "ad SDK not started";
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
                main.post(() -> listener.onError(NO_AD, reason));
            }

            @Override
            public void loadBannerExpressAd(AdSlot slot, BannerAdListener listener) {
                main.post(() -> listener.onError(NO_AD, reason));
            }

            @Override
            public void loadInteractionExpressAd(AdSlot slot, BannerAdListener listener) {
                main.post(() -> listener.onError(NO_AD, reason));
            }
        };
    }
}
