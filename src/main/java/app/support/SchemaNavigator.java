/*
 * Maps the names users see to package names to test whether an app is installed, and opens urls
 * through ACTION_VIEW intents. openSchemaOrHint, openLink and openWebPage all end in startView,
 * which starts the intent in a new task and logs a failure before returning false.
 * openSchemaOrHint turns any failure into a toast asking the user to install the app; the other
 * two fail with only the log.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.dialog.ToastUtil;

/**
 * Opens app schemes and web pages. Apps are named as the user sees them and mapped to their
 * package names.
 */
public class SchemaNavigator {
    private static final Map<String, String> PACKAGES = new HashMap<>();

    static {
        PACKAGES.put("微信", "com.tencent.mm");
        PACKAGES.put("支付宝", "com.eg.android.AlipayGphone");
        PACKAGES.put("QQ", "com.tencent.mobileqq");
        PACKAGES.put("抖音", "com.ss.android.ugc.aweme");
        PACKAGES.put("淘宝", "com.taobao.taobao");
        PACKAGES.put("天猫", "com.tmall.wireless");
        PACKAGES.put("京东", "com.jingdong.app.mall");
        PACKAGES.put("拼多多", "com.xunmeng.pinduoduo");
    }

    public static boolean isAppInstalled(Context context, String appName) {
        // A name missing from the table counts as not installed, even when the app exists.
        String packageName = PACKAGES.get(appName);
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the same check as isAppInstalled.
     */
    public static boolean isShoppingAppInstalled(Context context, String appName) {
        return isAppInstalled(context, appName);
    }

    /** Opens the scheme in its app, or asks for the app when it is missing or the scheme is empty. */
    public static void openSchemaOrHint(Context context, String scheme, String appName) {
        // The checks short-circuit: an empty scheme shows the toast without a lookup, and the
        // scheme starts only when the app is installed.
        if (TextUtils.isEmpty(scheme) || !isAppInstalled(context, appName) || !startView(context, scheme, null)) {
            ToastUtil.showToast(context, "请先安装" + appName);
        }
    }

    /** A web address opens as a page; anything else as an app scheme. */
    public static void openLink(Context context, String url) {
        // The http prefix also matches https, and a null or empty url does nothing.
        if (url != null && url.startsWith("http")) {
            openWebPage(context, url, "", null);
        } else if (!TextUtils.isEmpty(url)) {
            startView(context, url, null);
        }
    }

    public static void openWebPage(Context context, String url, String title, Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        // A bundle passed in is written to directly and gains the title.
        bundle.putString(Intent.EXTRA_TITLE, title);
        startView(context, url, bundle);
    }

    private static boolean startView(Context context, String url, Bundle extras) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any exception ends here as false, whether no activity handles the url or the context
            // is null.
            Logger.error("打开失败：" + url + " " + e);
            return false;
        }
    }
}
