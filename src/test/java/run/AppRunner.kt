package run

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/**
 * The host's part of running the app, not a test: run-app.sh starts it with -Dtest=AppRunner.
 * It starts the manifest's launcher activity, runs the main looper in step with the real clock,
 * starts each activity the app opens, prints each screen it reaches with its visible texts (and a
 * PNG where the machine can draw), and taps the texts given in app.taps, "|" between them.
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {
    private val app = RuntimeEnvironment.getApplication()
    private val out = File(System.getProperty("app.runDir", "target/app-run")).apply { mkdirs() }
    private val taps = ArrayDeque(System.getProperty("app.taps", "").split("|").filter { it.isNotEmpty() })
    private var screens = 0
    private val digits = Regex("\\d")

    @Test
    fun run() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = start(launch)
        var shown = ""
        var stableSince = System.currentTimeMillis()
        val end = System.currentTimeMillis() + (System.getProperty("app.seconds", "60").toLong() * 1000)
        while (System.currentTimeMillis() < end) {
            step()
            shadowOf(app).nextStartedActivity?.let { intent ->
                if (intent.component?.packageName == app.packageName) activity = start(intent)
                else println("[app opened outside itself] ${intent.action} ${intent.data ?: ""}")
            }
            val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
            val now = screenText(activity, dialog)
            // Digits are left out of the comparison, so a running clock does not keep a screen from settling.
            if (now.replace(digits, "#") != shown.replace(digits, "#")) {
                shown = now
                stableSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - stableSince > 1_500 && stableSince >= 0) {
                report(activity, dialog, now)
                stableSince = -1
                val text = taps.removeFirstOrNull() ?: break
                if (!tap(dialog?.window?.decorView, text) && !tap(activity.window.decorView, text)) {
                    println("[no visible \"$text\" to tap]")
                    break
                }
                println("[tap \"$text\"]")
            }
        }
        if (stableSince >= 0) report(activity, ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }, shown)
    }

    private val running = mutableListOf<ActivityController<out Activity>>()

    /** Starts the activity; those that finished meanwhile are taken down, as the system would. */
    private fun start(intent: Intent): Activity {
        running.filter { it.get().isFinishing }.forEach {
            it.pause().stop().destroy()
            running.remove(it)
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // Step by step rather than setup(), which idles the looper: a screen whose clock re-posts
        // itself every frame never lets it fall idle.
        val controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume()
        running += controller
        return controller.get()
    }

    /** About 20 ms of the app's time: the clock moves on with the real one, then what is due runs. */
    private fun step() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(20))
        val looper = shadowOf(Looper.getMainLooper())
        var count = 0
        while (!looper.isIdle && count++ < 10) looper.runOneTask()
        Thread.sleep(20)
    }

    private fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString().trim())
        else -> emptyList()
    }

    /** Lays the screen out at 1080 x 1920 px, as the window would, so lists have their rows. */
    private fun laidOut(view: View): View {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        return view
    }

    private fun screenText(activity: Activity, dialog: Dialog?) =
        texts(laidOut(activity.window.decorView)).joinToString(" | ") + (dialog?.let { " || dialog: " + texts(it.window?.decorView).joinToString(" | ") } ?: "")

    private fun report(activity: Activity, dialog: Dialog?, text: String) {
        screens++
        println("== screen $screens: ${activity.javaClass.simpleName}${if (dialog != null) " + dialog" else ""}")
        println(text)
        picture(dialog?.window?.decorView ?: activity.window.decorView)?.let { println("   picture: $it") }
    }

    private fun picture(view: View): File? = try {
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") null else {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(out, "screen-$screens.png").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
    } catch (e: Throwable) {
        null
    }

    private fun tap(root: View?, text: String): Boolean {
        val target = find(root, text) ?: return false
        var view: View? = target
        while (view != null && !view.isClickable) view = view.parent as? View
        return (view ?: target).performClick()
    }

    private fun find(view: View?, text: String): View? = when {
        view == null || view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString().trim() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
