package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Opens an app's page in the phone maker's app market, or in any market when the maker's is not
 * installed.
 */
public class MarketHelper {
    private static final Map<String, String> MARKETS = new HashMap<>();

    static {
        MARKETS.put("huawei", "com.huawei.appmarket");
        MARKETS.put("honor", "com.hihonor.appmarket");
        MARKETS.put("xiaomi", "com.xiaomi.market");
        MARKETS.put("redmi", "com.xiaomi.market");
        MARKETS.put("oppo", "com.heytap.market");
        MARKETS.put("vivo", "com.bbk.appstore");
    }

    public static void openMarketForBrand(Context context, String packageName) {
        if (context == null) {
            return;
        }
        // NEW_TASK lets a non-activity context start the intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String market = MARKETS.get(Build.BRAND.toLowerCase(Locale.ROOT));
        try {
            if (market != null) {
                // Throws when the brand's market is not installed, which skips setPackage and
                // leaves the intent open to any market.
                context.getPackageManager().getPackageInfo(market, 0);
                intent.setPackage(market);
            }
        } catch (Exception ignored) {
        }
        try {
            // With no market installed at all, startActivity throws, and the failure is only
            // logged.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("打开应用市场失败：" + e);
        }
    }
}
