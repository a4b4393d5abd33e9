/*
 * Starts suspend lambdas with this project's Continuation as the completion, by adapting it to the
 * standard interface and handing it to the standard intrinsics.
 */
package app.coroutine

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * 将本项目的 [Continuation] 适配为 [kotlin.coroutines.Continuation]。
 */
private fun <T> Continuation<T>.asStd(): kotlin.coroutines.Continuation<T> =
    object : kotlin.coroutines.Continuation<T> {
        // Context and results are forwarded to the wrapped continuation on each call, not copied
        // once.
        override val context: CoroutineContext
            get() = this@asStd.context

        override fun resumeWith(result: Result<T>) {
            this@asStd.resumeWith(result)
        }
    }

/**
 * 创建未拦截的协程，经拦截后以 [Unit] 启动，结果交给 [completion]。
 */
fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>) {
    // intercepted wraps the new coroutine with the standard ContinuationInterceptor from the
    // completion's context, if there is one; resuming with Unit starts the body, and its value or
    // exception goes to completion.
    createCoroutineUnintercepted(completion.asStd()).intercepted().resumeWith(Result.success(Unit))
}

/**
 * 以 [receiver] 为接收者创建未拦截的协程，经拦截后以 [Unit] 启动，结果交给 [completion]。
 */
fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(receiver: R, completion: Continuation<T>) {
    createCoroutineUnintercepted(receiver, completion.asStd()).intercepted().resumeWith(Result.success(Unit))
}
