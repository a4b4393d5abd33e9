// Stand-in for the ad SDK (an ad service, not rebuilt here): ad requests, answered through listeners.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTAdNative {
    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(View view);
    }

    void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis);

    void loadBannerExpressAd(AdSlot slot, BannerAdListener listener);

    /** An interstitial ad, answered as a banner is. */
    void loadInteractionExpressAd(AdSlot slot, BannerAdListener listener);
}
