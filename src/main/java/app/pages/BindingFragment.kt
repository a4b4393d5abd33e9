/*
 * Inflates a subclass-supplied ViewBinding in onCreateView and returns its root as the fragment's
 * view. binding is set only once onCreateView has run, so reading it before then throws
 * UninitializedPropertyAccessException.
 */
package app.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * 基于ViewBinding的Fragment基类
 *
 * 在onCreateView中创建ViewBinding并返回其根视图。
 *
 * 注意事项：
 * - 子类必须实现createBinding方法
 * - binding在onDestroy时不会自动置空
 */
abstract class BindingFragment<T : ViewBinding> : BaseFragment() {
    /**
     * ViewBinding实例
     */
    lateinit var binding: T

    /**
     * 创建ViewBinding实例
     * 子类必须实现此方法来提供正确的binding
     */
    abstract fun createBinding(layoutInflater: LayoutInflater, container: ViewGroup?): T

    /**
     * 创建Fragment的视图
     * 初始化ViewBinding并返回根视图
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is reassigned on every view creation, so after a recreate it points at the
        // newest view hierarchy.
        binding = createBinding(inflater, container)
        return binding.root
    }

    override fun onDestroy() {
        // Only forwards to the superclass and adds no cleanup of its own.
        super.onDestroy()
    }
}
