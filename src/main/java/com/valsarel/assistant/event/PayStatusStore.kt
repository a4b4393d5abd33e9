package com.valsarel.assistant.event

import androidx.lifecycle.MutableLiveData

/**
 * The outcome of the WeChat payment in progress: true once WeChat reports it paid. VipActivity
 * observes it; the wxapi entry activity posts to it.
 */
object PayStatusStore {
    private var appId = ""
    private val paid = MutableLiveData<Boolean>()

    /** The WeChat app id the payment was sent with. */
    fun setAppId(appId: String): PayStatusStore {
        this.appId = appId
        return this
    }

    fun liveData(): MutableLiveData<Boolean> = paid
}
