/*
 * Plays a tutorial video named by intent extras, with a seek bar and a play/pause icon that appear
 * when the screen is tapped. onCreate chooses the URL and calls setupVideo, which wires the
 * VideoView listeners. Once the video is prepared, ProgressTimer begins copying the playback
 * position into the seek bar, and dragging the bar seeks the video. The isFullScreen flag, toggled
 * by taps on the root view, decides through updateControls whether the controls are shown.
 */
package com.valsarel.assistant.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import app.base.BaseActivity
import app.dialog.LoadingDialogHelper
import com.valsarel.assistant.R

class VideoActivity : BaseActivity() {
    private var videoView: VideoView? = null
    /**
     * True while the seek bar and play/pause icon are visible. Root-view taps toggle it, and
     * setFullScreen can also set it.
     */
    private var isFullScreen = false
    /**
     * Kept so onDestroy can cancel it. It is assigned only in startProgressTimer.
     */
    private var progressTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        try {
            findViewById<View>(R.id.buttonBack).setOnClickListener { finish() }
            findViewById<TextView>(R.id.title).setText("新手教程")

            var url = intent.getStringExtra("url")
            val url1 = intent.getStringExtra("url1")

            Log.d("VALSARELDebug", "url = $url \nurl1 = $url1")

            // A non-empty url1 without the "******" placeholder takes precedence over url
            url?.let {
                if (it.isNotEmpty() && it.contains("******").not()) {
                    url = it
                }
            }
            url1?.let {
                if (it.isNotEmpty() && it.contains("******").not()) {
                    url = it
                }
            }

            // If url is absent and url1 does not replace it, url!! throws. The catch below logs
            // the error, and no video is set up.
            runOnUiThread { setupVideo(url!!) }
        } catch (e: Exception) {
            Log.d("VALSARELDebug", "VideoActivity报错 e = $e")
        }
    }

    fun setupVideo(url: String) {
        val rootView = findViewById<View>(R.id.relativeLayout)
        videoView = findViewById(R.id.video_view)
        val progressSeekBar = findViewById<SeekBar>(R.id.progressSeekBar)
        val controlsIcon = findViewById<ImageView>(R.id.controlsIcon)

        // The controls start hidden, which matches isFullScreen starting as false.
        progressSeekBar.visibility = View.GONE
        controlsIcon.visibility = View.GONE

        videoView?.setVideoPath(url)
        videoView?.start()
        videoView?.setMediaController(null)

        LoadingDialogHelper.showLoading(this)
        videoView?.setOnPreparedListener { mediaPlayer ->
            LoadingDialogHelper.dismissCurrent()
            val duration = mediaPlayer.duration
            // The timer starts only for a positive duration. An unknown or zero duration leaves
            // the seek bar unupdated.
            if (duration > 0) {
                startProgressTimer(this, progressSeekBar)
            }
        }

        // A video that cannot be played closes the loading dialog too; the player shows its error.
        videoView?.setOnErrorListener { _, _, _ ->
            LoadingDialogHelper.dismissCurrent()
            false
        }

        videoView?.setOnCompletionListener { mediaPlayer ->
            controlsIcon.setImageResource(android.R.drawable.ic_menu_revert)
        }

        // The icon shows the action the next tap will take: pause while the video plays, play
        // while it is stopped.
        controlsIcon.setOnClickListener {
            if (videoView!!.isPlaying) {
                videoView?.pause()
                controlsIcon.setImageResource(android.R.drawable.ic_media_play)
            } else {
                videoView?.start()
                controlsIcon.setImageResource(android.R.drawable.ic_media_pause)
            }
        }

        progressSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress is a percentage, so for a 120000 ms video, progress 25 seeks to
                    // 120000 * 25 / 100 = 30000 ms. Only drags seek the video, because the timer's
                    // own updates arrive with fromUser false.
                    videoView?.seekTo(videoView!!.duration * progress / 100)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        rootView.setOnClickListener {
            isFullScreen = !isFullScreen
            updateControls(progressSeekBar, controlsIcon, this, isFullScreen)
        }
    }

    /**
     * Ticks every 500 ms for the video's duration in wall-clock time. Each tick reads the real
     * playback position, so pauses don't throw off the bar; when pauses leave playback short of
     * the end, the count starts again.
     */
    private class ProgressTimer(
        private val activity: VideoActivity,
        private val duration: Long,
        private val seekBar: SeekBar
    ) : CountDownTimer(duration, 500) {

        /**
         * A position of 45000 ms in a 90000 ms video gives progress 50. A null videoView makes the
         * !! throw, and the catch swallows that exception.
         */
        override fun onTick(millisUntilFinished: Long) {
            try {
                val currentPosition = activity.videoView?.currentPosition!!
                val progress = (currentPosition * 100 / duration).toInt()
                seekBar.progress = progress
            } catch (e: Exception) {
                // 忽略异常
            }
        }

        override fun onFinish() {
            // 倒计时结束
            if ((activity.videoView?.currentPosition ?: duration.toInt()) < duration) start()
        }
    }

    private fun startProgressTimer(videoActivity: VideoActivity, progressSeekBar: SeekBar) {
        // Null only when videoView is null, in which case no timer is created.
        val duration = videoActivity.videoView?.duration?.toLong()
        if (duration != null) {
            progressTimer = ProgressTimer(videoActivity, duration, progressSeekBar).start()
        }
    }

    private fun updateControls(
        progressSeekBar: SeekBar,
        controlsIcon: ImageView,
        videoActivity: VideoActivity,
        isFullScreen: Boolean
    ) {
        // Leaving full-screen hides both controls and returns before the icon would be refreshed.
        if (!isFullScreen) {
            progressSeekBar.visibility = View.GONE
            controlsIcon.visibility = View.GONE
            return
        }

        progressSeekBar.visibility = View.VISIBLE
        controlsIcon.visibility = View.VISIBLE

        // The icon is refreshed on each reveal, because playback may have changed while the
        // controls were hidden.
        if (videoActivity.videoView!!.isPlaying) {
            controlsIcon.setImageResource(android.R.drawable.ic_media_pause)
        } else {
            controlsIcon.setImageResource(android.R.drawable.ic_media_play)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback and the progress timer, and releases the player's resources.
        progressTimer?.cancel()
        videoView?.stopPlayback()
    }

    override fun onPause() {
        super.onPause()
        // Pausing here stops playback whenever the screen leaves the foreground.
        videoView?.pause()
    }

    /**
     * Exposes the flag to callers outside the activity.
     */
    fun isFullScreen(): Boolean {
        return isFullScreen
    }

    fun getVideoView(): VideoView? {
        return videoView
    }

    /**
     * Changes only the flag and does not call updateControls, so the controls' visibility stays as
     * it is until the next root-view tap.
     */
    fun setFullScreen(fullScreen: Boolean) {
        isFullScreen = fullScreen
    }
}
