package run

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager2.widget.ViewPager2
import com.valsarel.assistant.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import testing.latestToast
import java.io.File
import java.time.Duration

/**
 * The host's part of running the app, not a test: run-app.sh starts it with -Dtest=AppRunner.
 * It starts the manifest's launcher activity, runs the main looper in step with the real clock,
 * starts each activity the app opens, prints each screen it reaches with its visible texts, its
 * overlay windows and its toasts (and a PNG where the machine can draw), and plays the user's part
 * given in app.taps, "|" between them: a text to tap, drag:DX,DY to drag, HINT=TEXT to type. On
 * the system settings pages for the overlay permission and accessibility, it grants this app what
 * the page is for and goes back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp") // the screen the windows are laid out on, 1080 x 1920 px
class AppRunner {
    private val app = RuntimeEnvironment.getApplication()
    private val out = File(System.getProperty("app.runDir", "target/app-run")).apply { mkdirs() }
    private val taps = ArrayDeque(System.getProperty("app.taps", "").split("|").filter { it.isNotEmpty() })
    private var screens = 0
    private val moving = Regex("\\d+|\\[[^]]*]")

    @Test
    fun run() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = start(launch)
        var shown = ""
        var toast: Toast? = null
        var stableSince = System.currentTimeMillis()
        val end = System.currentTimeMillis() + (System.getProperty("app.seconds", "60").toLong() * 1000)
        while (System.currentTimeMillis() < end) {
            step()
            shadowOf(app).nextStartedActivity?.let { intent ->
                if (intent.component?.packageName == app.packageName) activity = start(intent)
                else if (!settings(intent, activity)) println("[app opened outside itself] ${intent.action} ${intent.data ?: ""}")
            }
            ShadowToast.getLatestToast()?.takeIf { it !== toast }?.let { toast = it; println("[toast \"${latestToast()}\"]") }
            val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
            val now = screenText(activity, dialog)
            // Digits and turning pages are left out of the comparison, so a running clock or banner
            // does not keep a screen from settling.
            if (now.replace(moving, "#") != shown.replace(moving, "#")) {
                shown = now
                stableSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - stableSince > 1_500 && stableSince >= 0) {
                report(activity, dialog, now)
                stableSince = -1
                val text = taps.removeFirstOrNull() ?: break
                val done = when {
                    text.startsWith("drag:") -> drag(text, activity)
                    "=" in text -> type(text, activity, dialog)
                    else -> tap(text, activity, dialog)
                }
                if (!done) break
                // The next screen is reported once it settles, even where the action changed no text.
                stableSince = System.currentTimeMillis()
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
        // Its window is added as on resume, so what its views post runs (visible() would idle too).
        return controller.get().apply {
            window.attributes.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION
            ReflectionHelpers.setField(this, "mDecor", window.decorView)
            ReflectionHelpers.callInstanceMethod<Any>(this, "makeVisible")
        }
    }

    /**
     * The user's part on the system settings page the app opened: grants this app the overlay
     * permission, or turns its accessibility entry on, then goes back to the app's activity.
     */
    private fun settings(intent: Intent, activity: Activity): Boolean {
        when (intent.action) {
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION -> ShadowSettings.setCanDrawOverlays(true)
            Settings.ACTION_ACCESSIBILITY_SETTINGS -> Settings.Secure.putString(app.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "${app.packageName}/.AutoClickService")
            else -> return false
        }
        println("[settings ${intent.action}: turned on for ${app.packageName}, back to the app]")
        running.first { it.get() === activity }.pause().stop().restart().resume()
        return true
    }

    /** The windows the app added over other apps (the floating window, the ball), bottom first. */
    private fun overlays(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter {
        (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    }

    /**
     * drag:DX,DY: a finger on the topmost overlay's draggable view (the ball, else the floating
     * window), or without an overlay on the middle of the screen, moves DX, DY px in five steps,
     * then lifts.
     */
    private fun drag(arg: String, activity: Activity): Boolean {
        val overlay = overlays().lastOrNull()
        val target = overlay?.let { it.findViewById<View>(R.id.float_view) ?: it } ?: activity.window.decorView
        val (x, y) = if (overlay == null) 540f to 960f else 1f to 1f
        val (dx, dy) = arg.removePrefix("drag:").split(",").map { it.trim().toFloat() }
        val down = SystemClock.uptimeMillis()
        for (i in 0..6) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 6 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * minOf(i, 5) / 5, y + dy * minOf(i, 5) / 5, 0)
            target.dispatchTouchEvent(event)
            event.recycle()
            step()
        }
        println("[drag ${arg.removePrefix("drag:")} px]")
        return true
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
        view is ViewPager2 -> listOf("[" + texts(view.getChildAt(0)).joinToString(" | ") + "]")
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString().trim())
        else -> emptyList()
    }

    /**
     * Lays a window out on a 1080 x 1920 px screen as the window manager would, by its size and
     * gravity (an activity fills it), so lists have their rows; returns where it stands.
     */
    private fun place(view: View): Rect {
        val params = view.layoutParams as? WindowManager.LayoutParams ?: WindowManager.LayoutParams()
        fun spec(size: Int, screen: Int) = when {
            size >= 0 -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
            size == ViewGroup.LayoutParams.MATCH_PARENT -> View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY)
            else -> View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST)
        }
        view.measure(spec(params.width, 1080), spec(params.height, 1920))
        val frame = Rect()
        Gravity.apply(params.gravity, view.measuredWidth, view.measuredHeight, Rect(0, 0, 1080, 1920), params.x, params.y, frame)
        view.layout(0, 0, frame.width(), frame.height())
        return frame
    }

    private fun screenText(activity: Activity, dialog: Dialog?): String {
        place(activity.window.decorView)
        return texts(activity.window.decorView).joinToString(" | ") +
            (dialog?.let { " || dialog: " + texts(it.window?.decorView).joinToString(" | ") } ?: "") +
            overlays().joinToString("") { " || overlay: " + texts(it).joinToString(" | ") }
    }

    private fun report(activity: Activity, dialog: Dialog?, text: String) {
        screens++
        println("== screen $screens: ${activity.javaClass.simpleName}${if (dialog != null) " + dialog" else ""}")
        println(text)
        picture(listOfNotNull(activity.window.decorView, dialog?.window?.decorView) + overlays())?.let { println("   picture: $it") }
    }

    /** The screen's windows, bottom first, each drawn where it stands. */
    private fun picture(windows: List<View>): File? = try {
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") null else {
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            for (window in windows) {
                val params = window.layoutParams as? WindowManager.LayoutParams
                if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
                val frame = place(window)
                canvas.save()
                canvas.translate(frame.left.toFloat(), frame.top.toFloat())
                window.draw(canvas)
                canvas.restore()
            }
            File(out, "screen-$screens.png").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
    } catch (e: Throwable) {
        null
    }

    /** Taps the text in the topmost window that shows it. */
    private fun tap(text: String, activity: Activity, dialog: Dialog?): Boolean {
        val done = (overlays().reversed() + listOfNotNull(dialog?.window?.decorView, activity.window.decorView)).any { tap(it, text) }
        println(if (done) "[tap \"$text\"]" else "[no visible \"$text\" to tap]")
        return done
    }

    /**
     * HINT=TEXT types TEXT into the visible field whose hint is HINT, in the dialog first; SMS
     * stands for the last code that the replacement server sent.
     */
    private fun type(arg: String, activity: Activity, dialog: Dialog?): Boolean {
        val (hint, given) = arg.split("=", limit = 2)
        val text = if (given != "SMS") given else File("stubs/server/run/sms.txt").takeIf { it.exists() }?.readLines()?.lastOrNull()?.substringAfterLast(" ") ?: ""
        val field = listOfNotNull(dialog?.window?.decorView, activity.window.decorView)
            .firstNotNullOfOrNull { root -> find(root) { it is EditText && it.hint?.toString() == hint } } as EditText?
        field?.setText(text)
        println(if (field != null) "[type \"$text\" into \"$hint\"]" else "[no visible field \"$hint\"]")
        return field != null
    }

    private fun tap(root: View?, text: String): Boolean {
        val target = find(root) { it is TextView && it.text.toString().trim() == text } ?: return false
        var view: View? = target
        while (view != null && !view.isClickable) view = view.parent as? View
        // A label that is no control itself, such as a switch's, taps the control in its row.
        (view ?: control(target.parent as? ViewGroup) ?: target).performClick()
        return true
    }

    private fun control(row: ViewGroup?): View? = row?.let { (0 until it.childCount).map(it::getChildAt) }
        ?.firstOrNull { it.visibility == View.VISIBLE && it.isClickable }

    private fun find(view: View?, match: (View) -> Boolean): View? = when {
        view == null || view.visibility != View.VISIBLE -> null
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }
}
