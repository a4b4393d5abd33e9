/*
 * Robolectric test of the video player screen. The url extra becomes the video path, and a tap on
 * the layout shows or hides the play/pause icon and the seek bar together. Tapping the icon flips
 * it between pause and play as playback toggles.
 */
package com.valsarel.assistant.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.VideoView
import com.valsarel.assistant.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {
    @Test
    fun aTapTogglesTheControlsAndTheIconFollowsPlayback() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoActivity::class.java).putExtra("url", "https://time.app-host.example/a.mp4")
        val activity = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        val video = activity.findViewById<VideoView>(R.id.video_view)
        val icon = activity.findViewById<ImageView>(R.id.controlsIcon)
        val bar = activity.findViewById<SeekBar>(R.id.progressSeekBar)
        assertEquals("https://time.app-host.example/a.mp4", shadowOf(video).videoPath)
        // The controls start hidden.
        assertEquals(View.GONE, icon.visibility)

        activity.findViewById<View>(R.id.relativeLayout).performClick()
        assertEquals(View.VISIBLE, bar.visibility)
        // Once the controls show, the icon offers pause because the video is playing.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(icon.drawable).createdFromResId)

        icon.performClick()
        // Each icon tap toggles playback and swaps the icon, so two taps return it to pause.
        assertEquals(android.R.drawable.ic_media_play, shadowOf(icon.drawable).createdFromResId)
        icon.performClick()
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(icon.drawable).createdFromResId)

        // A second tap on the layout hides the icon and the bar together.
        activity.findViewById<View>(R.id.relativeLayout).performClick()
        assertEquals(View.GONE, icon.visibility)
        assertEquals(View.GONE, bar.visibility)
    }
}
