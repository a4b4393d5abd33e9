package support

import android.view.View
import app.support.ClickThrottleListener

/** Sets a click action that ignores repeated clicks, as ClickThrottleListener does. */
fun View.singleClick(action: (View) -> Unit) {
    setOnClickListener(object : ClickThrottleListener() {
        override fun onSingleClick(view: View) = action(view)
    })
}
