/*
 * Checks and requests the permission to draw over other apps and shows the countdown popup once it
 * is held. checkAndShow ties the methods together: a null activity does nothing, a missing
 * permission opens the system settings page, and otherwise the popup is shown.
 */
package app.dialog

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.valsarel.assistant.bean.PopParam

/**
 * 浮窗权限与「浮窗模式」开关。
 */
object OverlayPermission  {

    /**
     * 是否已获得「显示悬浮窗」权限（[Settings.canDrawOverlays] 等逻辑）。
     */
    fun canDrawOverlays(context: Context): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        // Below M there is no Settings.canDrawOverlays, so the app-ops check is made through
        // reflection; any reflection failure or failed cast counts as not granted.
        if (sdkInt < Build.VERSION_CODES.M) {
            try {
                val clazz: Class<*> = Class.forName("android.content.Context")
                val field = clazz.getDeclaredField("APP_OPS_SERVICE")
                field.isAccessible = true
                // The static field is read with the class as the ignored receiver; a null or
                // non-String value means not granted.
                val value = field.get(clazz) as? String ?: return false
                val systemService = clazz
                    .getMethod("getSystemService", String::class.java)
                    .invoke(context, value)
                val cls = Class.forName("android.app.AppOpsManager")
                val fieldMode = cls.getDeclaredField("MODE_ALLOWED")
                fieldMode.isAccessible = true
                val method = cls.getMethod(
                    "checkOp",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                )
                val result = method.invoke(systemService, 24, Binder.getCallingUid(), context.packageName)
                    as Int
                return result == fieldMode.getInt(cls)
            } catch (e: Exception) {
                return false
            }
        }
        // From M on, the app-ops mode is read without throwing; it changes the answer only from O,
        // where either source granting is enough.
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOpsManager.checkOpNoThrow(
            "android:system_alert_window",
            android.os.Process.myUid(),
            context.packageName,
        )
        return if (sdkInt >= Build.VERSION_CODES.O) {
            Settings.canDrawOverlays(context) || mode == AppOpsManager.MODE_ALLOWED
        } else {
            Settings.canDrawOverlays(context)
        }
    }

    /**
     * 是否已开启「浮窗模式」。
     */
    fun isPopupEnabled(): Boolean = CountdownPopup.getInstance().isShowing();

    /**
     * 跳转系统「显示悬浮窗」设置页。
     */
    fun openOverlaySettings(context: Context) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        // The package URI scopes the settings page to this app; if no activity handles the intent,
        // the exception is logged instead of crashing.
        intent.data = Uri.parse("package:" + context.packageName)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 无权限则打开系统设置；有权限则显示浮窗。
     */
    fun checkAndShow(activity: Activity?, param: PopParam?) {
        if (activity === null) {
            return
        }
        val granted: Boolean = canDrawOverlays(activity)
        Log.d("dev", "是否获得了权限:$granted")
        if (!granted) {
            openOverlaySettings(activity)
            return
        }
        // Reached only with the permission held, so the popup is shown without asking again.
        CountdownPopup.getInstance().show(activity, param)
    }
}
