/*
 * Converts px to dp with rounding: 100 px at density 3 gives 33, and a null context uses density
 * 1.
 */
package app.clickeye

import android.content.Context

object DisplayUtils {
    @JvmStatic
    fun convertPxToDp(context: Context?, px: Int): Int {
        val density = context?.resources?.displayMetrics?.density ?: 1f
        return (px / density + 0.5f).toInt()
    }
}
