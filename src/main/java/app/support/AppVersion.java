/*
 * Reads the installed package's info on each call and returns its versionCode or versionName.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version from the manifest; 0 and "" when it cannot be read.
 */
public class AppVersion {
    private static PackageInfo info(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getVersionCode(Context context) {
        try {
            // Any failure, a missing package or a null context alike, yields the default instead
            // of throwing.
            return info(context).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return info(context).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
