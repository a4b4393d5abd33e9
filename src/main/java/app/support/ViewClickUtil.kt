package app.support

import android.view.View
import support.singleClick

/** Click actions that ignore repeated clicks (see ClickThrottleListener). */
object ViewClickUtil {
    fun setSingleClickListener(view: View, action: () -> Unit) = view.singleClick { action() }
}
