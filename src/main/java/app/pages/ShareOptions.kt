package app.pages

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 持有类型和附加值两个LiveData的ViewModel
 */
class ShareOptions : ViewModel() {
    // 类型，默认为"wx"
    val type = MutableLiveData("wx")
    // 附加值，默认为空字符串
    val extraValue = MutableLiveData("")

}
