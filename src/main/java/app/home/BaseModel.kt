package app.home

import android.view.View

/** A tab of the home screen: HomeActivity shows its view. */
open class BaseModel {
    var view: View? = null
}
