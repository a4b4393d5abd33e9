package app.pages

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.base.BaseActivity

/**
 * 基础Fragment类
 *
 * Fragment的基类，持有宿主Activity的引用。
 * 主要功能：
 * - 提供与宿主Activity的关联
 * - 提供处理Intent的可覆盖方法
 * - 提供关闭宿主Activity的方法
 *
 * 注意事项：
 * - 宿主Activity必须是BaseActivity的实例
 */
open class BaseFragment : Fragment() {

    /**
     * 宿主Activity实例
     */
    lateinit var mActivity: BaseActivity

    /**
     * 处理Intent数据，默认不做任何处理
     * @param intent 包含传递数据的Intent
     */
    open fun handleIntent(intent: Intent) {
    }

    /**
     * 完成当前Fragment所在的Activity
     * @return 始终返回true
     */
    open fun finishActivity(): Boolean {
        // Calling this before onAttach throws, because mActivity is lateinit.
        mActivity.finish()
        return true
    }

    /**
     * Fragment依附到Activity时的回调
     * 获取宿主Activity的引用
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host is not a BaseActivity; mActivity stays unset
        // until this line runs.
        mActivity = context as BaseActivity
    }
}
