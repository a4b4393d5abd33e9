/*
 * Shows the splash screen, asks for privacy consent when needed, loads the server config, and
 * plays a splash ad before opening HomeActivity. onCreate inflates the layout and either shows the
 * privacy dialog or calls doNext directly. doNext requests the config behind a loading dialog, and
 * when the config arrives it hands the ad containers to SplashAdController. That controller's
 * completion callback opens HomeActivity.
 */
package com.valsarel.assistant.activity

import android.content.Intent
import android.os.Bundle
import app.base.BaseCompatActivity
import app.dialog.LoadingDialogHelper
import app.dialog.PrivacyPolicyHelper
import app.splash.SplashAdController
import app.support.SpHelper
import app.ui.binding.SplashBinding
import androidx.lifecycle.lifecycleScope
import com.valsarel.assistant.MyApplication
import com.valsarel.assistant.bean.ServerConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseCompatActivity() {
    /**
     * Set in onCreate. doNext reads the ad containers from it, so doNext must run only after the
     * layout has been inflated.
     */
    var binding: SplashBinding? = null
        private set

    fun doNext() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Waits one second on the main thread before showing the loading dialog and requesting
            // the server config; a splash destroyed meanwhile cancels it.
            delay(1000)
            runOnUiThread {
                LoadingDialogHelper.showLoading(this@SplashActivity)
                ServerConfig.getInstance().request(this@SplashActivity) {
                    try {
                        LoadingDialogHelper.dismissCurrent()
                        val config = ServerConfig.getInstance().getConfig(this@SplashActivity)
                        // Services start only when the ad app id is non-empty. A null config or
                        // null ad section skips this step.
                        if (config?.ad?.app_id?.isNotEmpty() == true) {
                            MyApplication.instance.initServices()
                        }
                        val adUrl = config?.ad?.splash ?: ""
                        val controller = SplashAdController(this@SplashActivity).setDelayMillis(1000)
                        // The completion callback opens HomeActivity and then finishes the splash,
                        // so pressing back does not return to it.
                        controller.show(binding?.adContainer, binding?.fallbackContainer, adUrl) {
                            startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                            finish()
                        }
                    } catch (e: Exception) {
                        // 忽略
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SplashBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // A missing flag counts as a first run, so the privacy dialog appears before doNext.
        val first = SpHelper.getInstance(this).getBoolean("isFirst", true)
        if (first) {
            PrivacyPolicyHelper().showPrivacyDialog(this) {
                doNext()
            }
        } else {
            doNext()
        }
    }
}
