/*
 * Drives ApiClient against a local MockWebServer under Robolectric. It checks how each response
 * code and each network failure reaches the success or error listener, what a signed request body
 * carries, and what fetchSync returns. Each test enqueues its answer before calling. post then
 * waits until either listener fires. The shared success and error fields are what the assertions
 * read, so a test that posts twice resets error between the calls.
 */
package app.api

import android.os.Looper
import app.support.SpHelper
import app.support.TokenStore
import app.support.UserPrefs
import com.valsarel.assistant.MyApplication
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val server = MockWebServer()
    /**
     * Set only by the success listener. Null until a result arrives, which is how post tells that
     * the call has finished.
     */
    private var success: String? = null
    private var error: String? = null

    @Before
    fun startServer() = server.start()

    @After
    fun stopServer() = server.shutdown()

    /**
     * Starts the asynchronous request, then idles the main looper every 10 ms until a listener has
     * fired or 10 s have passed. Idling is what lets callbacks posted to the main looper run;
     * without it the loop could only time out.
     */
    private fun post(body: String?) {
        ApiClient().requestAsyncWithError(server.url("/api").toString(), body, { success = it }, { error = it })
        val deadline = System.currentTimeMillis() + 10_000
        while (success == null && error == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun code200ReachesTheSuccessListenerWithItsResult() {
        server.enqueue(MockResponse().setBody("""{"code":200,"result":{"id":"7"}}"""))
        post(null)
        assertEquals("7", JSONObject(success!!).getString("id"))
        assertNull(error)
    }

    @Test
    fun codeMinus2ClearsTokenAndUserThenReachesTheErrorListenerWithEmptyText() {
        SpHelper.getInstance(MyApplication.getInstance()).putString("access_token", "old-token")
        UserPrefs.getInstance().saveUserJson(JSONObject().put("id", "7"))
        server.enqueue(MockResponse().setBody("""{"code":-2,"msg":"token expired"}"""))
        post(null)
        // For code -2 the error listener gets empty text rather than the server's msg, and the
        // stored token and user must both be gone.
        assertEquals("", error)
        assertFalse(TokenStore.getInstance().hasToken())
        assertNull(UserPrefs.getInstance().getUserBean())
    }

    @Test
    fun otherCodesAndNetworkFailuresReachTheErrorListener() {
        server.enqueue(MockResponse().setBody("""{"code":500,"msg":"busy"}"""))
        post(null)
        assertEquals("", error)
        assertNull(success)

        // Cleared so the failure below is judged by its own report. Once the server is shut down
        // the connection fails, and the error text carries the exception's class name.
        error = null
        server.shutdown()
        post(null)
        assertTrue(error!!.contains("Exception"))
        assertNull(success)
    }

    @Test
    fun signCoversTheOtherSentKeysAndACallerKeyReplacesTheCommonOne() {
        server.enqueue(MockResponse().setBody("""{"code":200,"result":""}"""))
        post(RequestParams().put("uid", "caller").put("tel", "13800000000").buildSignedJson())
        // Reads the body the client actually sent. The caller's uid replaces the common one, and
        // sign equals signParams over every other key, including the common keys the client adds.
        val sent = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("caller", sent.getString("uid"))
        val others = HashMap<String, String>()
        sent.keys().forEach { if (it != "sign") others[it] = sent.getString(it) }
        assertTrue(others.keys.containsAll(listOf("time", "access_token", "platform", "apk_version", "tel")))
        assertEquals(HttpClient.signParams(others), sent.getString("sign"))
    }

    @Test
    fun fetchSyncReturnsTheBodyOrTheFallbackWhenNothingAnswers() {
        // A 404 still yields its body: fetchSync returns what the server sent whatever the status,
        // and sends the request as a GET.
        server.enqueue(MockResponse().setResponseCode(404).setBody("plain text"))
        assertEquals("plain text", ApiClient().fetchSync(server.url("/t").toString()))
        assertEquals("GET", server.takeRequest().method)

        // With nothing listening, fetchSync does not throw. It returns a JSON fallback with code
        // -10086 and success false.
        server.shutdown()
        val fallback = JSONObject(ApiClient().fetchSync(server.url("/t").toString()))
        assertEquals(-10086, fallback.getInt("code"))
        assertFalse(fallback.getBoolean("success"))
    }
}
