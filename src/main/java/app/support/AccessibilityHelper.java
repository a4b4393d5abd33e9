package app.support;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The auto-click accessibility service: whether the user has enabled this app's service, and the
 * settings page where it is enabled.
 */
public class AccessibilityHelper {
    public static boolean isServiceEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return services != null && services.contains(context.getPackageName() + "/");
    }

    public static void openAccessibilitySettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("打开无障碍设置失败：" + e);
        }
    }
}
