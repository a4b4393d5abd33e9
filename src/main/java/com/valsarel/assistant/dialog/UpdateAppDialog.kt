/*
 * Shows an app update prompt and downloads, installs or hands off the new version. show() stores
 * the context and UpdateBean and builds ShowDialog, whose init writes its views back into this
 * owner so the download callbacks can switch them. Confirm either opens the store or passes
 * through checkStoragePermission and then startDownload. The download reports progress to the bar,
 * and on success the dialog closes and the APK installer is launched. On error a toast is shown,
 * and the user may retry up to three times before the store is opened instead. show() must be
 * called before any other method, because bean and context are only set there.
 */
package com.valsarel.assistant.dialog

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.valsarel.assistant.MyApplication
import com.valsarel.assistant.R
import com.valsarel.assistant.bean.UpdateBean
import com.valsarel.assistant.util.FileDownloader
import com.tbruyelle.rxpermissions3.RxPermissions
import app.support.MarketHelper
import app.support.SpHelper
import support.singleClick
import app.dialog.ContentDialog
import app.dialog.ToastUtil
import java.io.File
import java.io.IOException

class UpdateAppDialog {

    /**
     * Set only by show(); while null, onError shows no toast and does not count the failure.
     */
    var context: Context? = null
        private set
    private var bean: UpdateBean? = null

    /**
     * These three views are filled by ShowDialog.onInit and stay null until show(), so
     * setDownloadingUi changes nothing before then.
     */
    var skipView: View? = null
    var confirmView: View? = null
    var progressBar: ProgressBar? = null

    private var dialog: ContentDialog? = null

    /**
     * Counts errors over every attempt made by this instance and is never reset.
     */
    var failCount = 0
    /**
     * Main-looper handler; permission results are posted through it so they run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Used both as the download target and as the install path; an IOException in onError switches
     * it to an external apk folder for the next attempt.
     */
    var apkDir = MyApplication.instance.filesDir.absolutePath

    /**
     * Update dialog bound to one owner; its button handlers call back into the owner's download
     * and UI methods.
     */
    private class ShowDialog(
        private val owner: UpdateAppDialog,
        private val bean: UpdateBean,
        private val runnable: Runnable?,
        private val hostContext: Context
    ) : ContentDialog(R.style.ContentDialog, hostContext, R.layout.dialog_update_app, false) {

        // Runs after the properties above are assigned, which setUpContent, called from
        // ContentDialog's constructor, would not see.
        init {
            onInit()
        }

        fun onInit() {
            val closeBtn = findViewById<View>(R.id.button_cancel)
            owner.skipView = findViewById(R.id.skipView)
            owner.confirmView = findViewById(R.id.confirmView)
            owner.progressBar = findViewById(R.id.progressBar)
            // A forced update hides both ways to close the prompt, which leaves only confirm.
            if (bean.is_force == 1) {
                closeBtn.visibility = View.GONE
                owner.skipView?.visibility = View.GONE
            }

            // Skip and close share one path: the caller's runnable runs first, then the closed
            // state is stored, then the dialog is dismissed.
            owner.skipView?.singleClick { dismissWithCallback(runnable, this@ShowDialog) }
            closeBtn.singleClick { dismissWithCallback(runnable, this@ShowDialog) }

            owner.confirmView?.singleClick {
                // With is_jump_platform == 1 nothing is downloaded in the app; the store page for
                // this package opens and the prompt closes.
                if (bean.is_jump_platform == 1) {
                    MarketHelper.openMarketForBrand(hostContext, "com.valsarel.assistant")
                    dismiss()
                } else {
                    // The UI switches to the progress bar only once the permission check passes;
                    // after a denial the buttons stay as they were.
                    owner.checkStoragePermission(hostContext) {
                        owner.setDownloadingUi(true)
                        Log.d("VALSARELDebug", " progressBar = ${owner.progressBar}")
                        owner.startDownload()
                    }
                }
            }

            val version = findViewById<TextView>(R.id.version)
            version.text = bean.version

            val versionDesc = findViewById<TextView>(R.id.versionDesc)
            versionDesc.text = bean.version_desc
        }

        companion object {
            private fun dismissWithCallback(runnable: Runnable?, dialog: ShowDialog) {
                runnable?.run()
                // Remember that the update prompt was closed
                SpHelper.getInstance(dialog.context).putInt("up_app_d_clo_v", 17)
                dialog.dismiss()
            }
        }
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * Downloads bean.version_url to apkDir/assistant.apk through the shared FileDownloader
     * instance.
     */
    fun startDownload() {
        val fileName = "assistant.apk"
        val downloader = FileDownloader.getInstance()
        downloader.download(bean?.version_url, apkDir, fileName, object : FileDownloader.DownloadListener {
            override fun onProgress(progress: Int) {
                Log.d("VALSARELDebug", "下载进度：$progress")
                // This is applied on every tick, so after a failed attempt has brought the buttons
                // back, a new attempt hides them again.
                setDownloadingUi(true)
                progressBar?.progress = progress
            }

            override fun onSuccess(file: File) {
                Log.e("VALSARELDebug", "下载路径：" + file.path)

                dismissDialog()
                // Installs from apkDir plus fileName, which is the same location the download was
                // given.
                val file = File(apkDir, fileName)
                installApk(file)

                dismissDialog()
            }

            override fun onError(e: Exception) {
                context?.let {
                    val content: String
                    if (e is IOException) {
                        // Retry into external storage after an IO failure
                        apkDir = Environment.getExternalStorageDirectory().absolutePath + "/apk/"
                        content = "下载失败"
                    } else {
                        content = "下载失败!"
                    }
                    e.printStackTrace()
                    Log.d("assistant", "onDownloadFailed: e$e")
                    Toast.makeText(it, content, Toast.LENGTH_SHORT).show()

                    // For example, errors one to three (failCount 1..3) bring back skip and
                    // confirm for a retry, while the fourth (failCount 4) opens the store and
                    // leaves the progress UI in place.
                    failCount++
                    if (failCount <= 3) {
                        setDownloadingUi(false)
                    } else {
                        MarketHelper.openMarketForBrand(context, "com.valsarel.assistant")
                    }
                }
            }
        })
    }

    /**
     * On lower API levels context must be a FragmentActivity, because the cast throws
     * ClassCastException otherwise. The runnable runs only after the permission is granted.
     */
    fun checkStoragePermission(context: Context, runnable: Runnable?) {
        // From Android 13 the legacy write permission is never granted, and the download starts
        // in the app's own files, which need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            runnable?.run()
            return
        }
        val rxPermission = RxPermissions(context as FragmentActivity)
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { postPermissionResult(this, runnable, context, it) }
    }

    private fun installApk(file: File) {
        try {
            Log.e("VALSARELDebug", "installApk()... ")
            val intent = Intent(Intent.ACTION_VIEW)
            val appContext = MyApplication.instance
            // From Android N, file URIs cannot be given to other apps, so the APK is shared
            // through FileProvider with a read grant on the intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    val uri = FileProvider.getUriForFile(appContext, appContext.packageName + ".fileProvider", file)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                } catch (e: Exception) {
                    Log.e("VALSARELDebug", "安装报错 e = $e")
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            }
            // The intent is started from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is set on both branches.
            appContext.startActivity(intent)
        } catch (e: Exception) {
            Log.e("VALSARELDebug", "安装报错 e2 = $e")
        }
    }

    fun show(context: Context, bean: UpdateBean, runnable: Runnable?) {
        this.context = context
        this.bean = bean
        dialog = ShowDialog(this, bean, runnable, context)
        dialog?.show()
    }

    /**
     * true swaps skip and confirm for the progress bar, and false swaps them back.
     */
    fun setDownloadingUi(isDownloading: Boolean) {
        if (isDownloading) {
            skipView?.visibility = View.GONE
            confirmView?.visibility = View.GONE
            progressBar?.visibility = View.VISIBLE
        } else {
            skipView?.visibility = View.VISIBLE
            confirmView?.visibility = View.VISIBLE
            progressBar?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Moves the RxPermissions result onto the owner's main-thread handler.
         */
        private fun postPermissionResult(dialog: UpdateAppDialog, runnable: Runnable?, context: Context, granted: Boolean) {
            dialog.handler.post { handlePermissionResult(granted, runnable, context) }
        }

        private fun handlePermissionResult(granted: Boolean, runnable: Runnable?, context: Context) {
            if (granted) {
                runnable?.run()
            } else {
                // After a denial the user is pointed to the app's settings page, where the
                // permission can be granted by hand.
                ToastUtil.showToastWithCallback(context, "下载APP需要文件存储权限") { openAppSettings(context) }
            }
        }

        /**
         * Opens this package's details screen with NEW_TASK, since context need not be an
         * activity; any failure to start it is ignored.
         */
        private fun openAppSettings(context: Context) {
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(intent)
            } catch (e: Exception) {}
        }
    }
}
