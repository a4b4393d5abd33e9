/*
 * Polls a subclass's state check on a background coroutine until it reports done, failed or timed
 * out, then runs the optional callback. params is filled through chained addParam calls.
 */
package com.valsarel.assistant.autoaction

import app.support.JsonWrapper
import app.support.Logger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

abstract class FailAction(var callback: (() -> Unit)?) {
    var state = 0 //初始化
    val doneState = 1          //完成
    val failedState = -1        //失败
    val timeoutState = -2        //超时
    private var job: Deferred<Unit>? = null
    private var finished = false     //已结束
    var params = JsonWrapper()    //参数
    private var startTime = System.currentTimeMillis()     //开始时间
    /**
     * Must return doneState, failedState or timeoutState to stop polling; any other value, such as
     * 0, means keep waiting.
     */
    abstract fun checkState(): Int  //检测状态

    fun addParam(key: String?, value: Any?): FailAction {
        // Null or empty keys and null values are silently dropped, and returning this lets calls
        // chain.
        if (!key.isNullOrEmpty() && value != null) {
            params.put(key, value)
        }
        return this
    }

    //开始检测
    fun start() {
        // Cancelling first keeps at most one polling job per instance if start is called again.
        job?.cancel()
        job = GlobalScope.async(Dispatchers.Default) {
            Logger.debug("GlobalScope.async()")
            var currentState = state
            //循环检测完成状态
            while (!finished) {
                // This runs every 200 ms on Dispatchers.Default, so checkState must tolerate
                // running off the main thread.
                currentState = checkState()
                if (currentState == doneState || currentState == failedState || currentState == timeoutState) {
                    break
                } else {
                    delay(200)
                }
            }
            // The callback gets no result argument and runs however the loop ends.
            callback?.invoke()
            if (currentState == doneState || currentState == failedState || currentState == timeoutState) {
                Logger.debug("结束 $currentState")
                // Once this is set, a later start skips the loop and fires the callback at once.
                finished = true
                cancel()
            }
        }
    }
}
