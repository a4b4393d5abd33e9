package testing

import android.os.Looper
import android.widget.TextView
import com.valsarel.assistant.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The API as a MockWebServer on the port that app.apiHost names. ApiUrls reads app.apiHost once,
 * when it loads, so the port is chosen once per JVM, before any test touches ApiUrls.
 */
class MockApi(private val route: (path: String, body: JSONObject) -> String?) : Dispatcher() {
    val server = MockWebServer()
    val requests = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    /** Paths whose answers come only after this many ms. */
    val delays = mutableMapOf<String, Long>()

    constructor(routes: Map<String, String>) : this({ path, _ -> routes[path] })

    init {
        server.dispatcher = this
        server.start(port)
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.removePrefix("/")
        val sent = JSONObject(request.body.readUtf8().ifEmpty { "{}" })
        requests += path to sent
        val body = route(path, sent) ?: return MockResponse().setResponseCode(404)
        return MockResponse().setBody(body).setHeadersDelay(delays[path] ?: 0, TimeUnit.MILLISECONDS)
    }

    fun sent(path: String) = requests.filter { it.first == path }.map { it.second }

    fun stop() = server.shutdown()

    companion object {
        val port: Int by lazy {
            System.getProperty("app.apiHost")?.let { URL(it).port } ?: ServerSocket(0).use { it.localPort }.also {
                System.setProperty("app.apiHost", "http://127.0.0.1:$it/")
            }
        }

        fun ok(result: String) = """{"code":200,"result":$result}"""
        const val FAIL = """{"code":500,"msg":"failed"}"""
    }
}

/**
 * Runs the main looper until condition holds, for at most ten seconds. The looper's clock moves on
 * with the real one, so delayed tasks run too.
 */
fun idleUntil(condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return true
        Thread.sleep(10)
    }
    return false
}

/**
 * Runs the main looper's tasks one at a time until condition holds, for at most ten seconds: for
 * screens whose clock re-posts itself every frame, which never lets the looper fall idle.
 */
fun stepUntil(condition: () -> Boolean): Boolean {
    val looper = shadowOf(Looper.getMainLooper())
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        if (condition()) return true
        if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
    }
    return condition()
}

/** The text of the last toast, shown by ToastUtil's custom view or as plain text. */
fun latestToast(): String? {
    val toast = ShadowToast.getLatestToast() ?: return null
    return toast.view?.findViewById<TextView>(R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
}
