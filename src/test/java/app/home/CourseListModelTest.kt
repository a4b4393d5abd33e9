/*
 * Tests CourseListModel's tutorial list under Robolectric against a MockApi that answers the
 * tutorial path from a queue and fails once the queue is empty. open attaches the model to an
 * activity and shows its view. titles lays the RecyclerView out at 1080×1920 so its child rows
 * exist, then reads each row's title. The tests cover first load and refresh, paging on scroll,
 * failure handling, and where a tapped row sends the user.
 */
package app.home

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valsarel.assistant.R
import com.valsarel.assistant.activity.VideoActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.MockApi
import testing.idleUntil
import testing.latestToast

@RunWith(RobolectricTestRunner::class)
class CourseListModelTest {
    private var answers = ArrayDeque<String>()
    /**
     * Each request takes the next queued answer. An empty queue gives FAIL, and any other path
     * gets null.
     */
    private val api = MockApi { path, _ -> if (path == "index/get-user-tutorial") answers.removeFirstOrNull() ?: MockApi.FAIL else null }
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun stop() = api.stop()

    /**
     * A success page declaring a limit of 20 and holding the given items.
     */
    private fun page(vararg items: JSONObject) = MockApi.ok(JSONObject().put("limit", 20).put("data", JSONArray(items.toList())).toString())

    /**
     * video and extLink choose how a tap opens the item. Both URLs end with the title, so a test
     * can tell which item an intent came from.
     */
    private fun item(title: String, video: Int = 0, extLink: Int = 0) = JSONObject().put("title", title).put("title_desc", "说明")
        .put("tag", "入门").put("username", "小助手").put("bg_color", "#E0F0FF").put("is_video", video).put("is_ext_link", extLink)
        .put("video_url", "https://time.app-host.example/course/$title").put("video_scheme_url", "snssdk1128://course/$title")

    private fun open(): CourseListModel {
        val model = CourseListModel().attach(activity)
        activity.setContentView(model.view)
        return model
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.recyclerView)

    private fun titles(): List<String> {
        val list = list()
        // Without measure and layout the RecyclerView creates no child rows, and the list would
        // read as empty.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.courseTitle).text.toString() }
    }

    @Test
    fun theFirstPageShowsThenRefreshReplacesIt() {
        answers += page(item("一"), item("二"))
        answers += page(item("三"))
        val model = open()
        // Before the first answer arrives, the list shows a single placeholder row.
        assertEquals(listOf("正在加载教程…"), titles())
        assertTrue(idleUntil { titles() == listOf("一", "二") })

        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refresh.isRefreshing = true
        // loadCourses(false) reloads from the first page. It replaces the rows and turns the
        // spinner off when the answer arrives.
        model.loadCourses(false)
        assertTrue(idleUntil { titles() == listOf("三") })
        assertFalse(refresh.isRefreshing)

        // A success without a list is an empty page, shown as such.
        answers += """{"code":200}"""
        refresh.isRefreshing = true
        model.loadCourses(false)
        assertTrue(idleUntil { !refresh.isRefreshing })
        assertEquals(listOf("暂无教程"), titles())
        val sent = api.sent("index/get-user-tutorial")
        // All three requests were first-page loads: limit holds the number of items already
        // loaded, which was 0 each time, and pageSize is 20.
        assertEquals(listOf("0", "0", "0"), sent.map { it.getString("limit") })
        assertEquals("20", sent[0].getString("pageSize"))
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageOnce() {
        answers += page(*Array(20) { item("教程 ${it + 1}") })
        answers += page(*Array(5) { item("教程 ${it + 21}") })
        val model = open()
        assertTrue(idleUntil { model.dataList.size == 20 })
        titles()
        // Delays the next answer by 500 ms, so the scrolls below happen while the second page is
        // still loading.
        api.delays["index/get-user-tutorial"] = 500
        // Scrolling past the end asks for the next page. The small scroll back and forward reaches
        // the end again and must not send a second request.
        list().scrollBy(0, 100_000)
        // Scrolled down at the end again while the page loads: no second request.
        list().scrollBy(0, -10)
        list().scrollBy(0, 10)
        assertTrue(idleUntil { model.dataList.size == 25 })
        assertEquals((1..25).map { "教程 $it" }, model.dataList.map { it.title })
        // Exactly two requests were sent, the second with limit 20, the count already loaded.
        assertEquals(listOf("0", "20"), api.sent("index/get-user-tutorial").map { it.getString("limit") })
        // After the append, scrolling to the bottom shows the 25th item last.
        list().scrollBy(0, 100_000)
        assertEquals("教程 25", titles().last())
    }

    @Test
    fun aFailedLoadToastsAndStopsTheSpinner() {
        val model = open()
        assertTrue(idleUntil { latestToast() == "获取教程失败" })
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refresh.isRefreshing = true
        // Resets the shadow toasts, so the second wait sees the new toast rather than the one left
        // by the first failure.
        org.robolectric.shadows.ShadowToast.reset()
        model.loadCourses(false)
        assertTrue(idleUntil { latestToast() == "获取教程失败" })
        assertFalse(refresh.isRefreshing)
    }

    /**
     * Lays the list out so the view holder exists, taps the row, and returns the next activity
     * that the tap started, or null if none.
     */
    private fun tap(index: Int): Intent? {
        titles()
        list().findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun aTapOpensTheAppSchemeTheWebPageOrTheVideo() {
        answers += page(item("链接", extLink = 1), item("视频", video = 1), item("文章"))
        open()
        assertTrue(idleUntil { titles().size == 3 })

        // An external-link item opens its web URL while no app is installed for its scheme. Once
        // the package checked for is installed, it opens its scheme URL.
        assertEquals(Uri.parse("https://time.app-host.example/course/链接"), tap(0)!!.data)
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.ss.android.ugc.aweme" })
        assertEquals(Uri.parse("snssdk1128://course/链接"), tap(0)!!.data)

        // A video item starts VideoActivity with the video URL in the url extra.
        val video = tap(1)!!
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals("https://time.app-host.example/course/视频", video.getStringExtra("url"))

        // An item with neither flag starts a VIEW intent that carries a title extra.
        val web = tap(2)!!
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("新手教程", web.getStringExtra(Intent.EXTRA_TITLE))
    }
}
