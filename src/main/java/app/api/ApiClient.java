/*
 * Sends JSON POST requests asynchronously through OkHttp and GET requests synchronously. Each
 * asynchronous reply becomes a call on one of two listener fields, and that call runs on the
 * Android main thread. requestAsync or requestAsyncWithError set the listeners and call
 * enqueueRequest. The shared responseCallback then reads the reply's JSON code to choose
 * postSuccess or postError. The listener fields are read only when a reply is delivered, so
 * overlapping requests on one instance all report to whichever listeners were set last.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.support.JsonWrapper;
import app.support.TokenStore;
import app.support.UserPrefs;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiClient {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public interface SuccessCallback {
        void onSuccess(String response);
    }

    public interface ErrorCallback {
        void onError(String errorMessage);
    }

    /**
     * Runs on an OkHttp worker thread and only posts results onward. The HTTP status is never
     * checked; the body's JSON code alone decides the outcome.
     */
    public Callback responseCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            postError(e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                String body = response.body().string();
                JSONObject json = new JsonWrapper(body).getJson();
                // A code of -2 clears the stored token and the user. The check below then reports
                // it as an error with an empty message, because -2 is not 200.
                if (json.optInt("code") == -2) {
                    TokenStore.getInstance().clearToken();
                    UserPrefs.getInstance().clearUser();
                }
                if (!TextUtils.isEmpty(body)) {
                    json = new JsonWrapper(body).getJson();
                    if (json.optInt("code") == 200) {
                        try {
                            // For example, code 200 with an object in result delivers that
                            // object's text to the success listener, while a missing result
                            // delivers an empty string.
                            String resultStr = json.optString("result");
                            postSuccess(resultStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        postError("");
                    }
                } else {
                    postError("");
                }
            } catch (Exception e) {
                postError(e.toString());
                e.printStackTrace();
            }
        }
    };

    /**
     * Zero selects the 5000 ms default client; any other value goes to createClient as the
     * connect, read and write timeout.
     */
    public long timeoutMillis;
    public SuccessCallback successListener;
    public ErrorCallback errorListener;

    /**
     * Runs on the main thread; an exception from the listener is printed rather than escaping the
     * Handler message.
     */
    private void deliverSuccess(String response) {
        try {
            successListener.onSuccess(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deliverError(String message) {
        try {
            if (TextUtils.isEmpty(message)) {
                message = "";
            }
            errorListener.onError(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void enqueueRequest(String url, String jsonBody) {
        // A null or empty body is replaced by the signed common parameters alone.
        String body = TextUtils.isEmpty(jsonBody) ? new RequestParams().buildSignedJson() : jsonBody;
        OkHttpClient client = timeoutMillis == 0 ? new HttpClient().createDefaultClient() : new HttpClient().createClient(timeoutMillis);
        RequestBody requestBody = RequestBody.create(body, JSON_MEDIA_TYPE);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(request).enqueue(responseCallback);
    }

    /**
     * With no error listener the message is dropped; otherwise delivery moves off the OkHttp
     * worker onto the main looper.
     */
    public final void postError(String message) {
        if (errorListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliverError(message));
        }
    }

    public final void postSuccess(String response) {
        if (successListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliverSuccess(response));
        }
    }

    /**
     * Leaves errorListener as an earlier call set it, so failures go there, or nowhere if none was
     * ever set.
     */
    public void requestAsync(String url, String body, SuccessCallback success) {
        successListener = success;
        enqueueRequest(url, body);
    }

    public void requestAsyncWithError(String url, String body, SuccessCallback success, ErrorCallback error) {
        successListener = success;
        errorListener = error;
        enqueueRequest(url, body);
    }

    public String fetchSync(String url) {
        return fetchSyncWithTimeout(url, 5000L);
    }

    /**
     * Blocks the caller, so it cannot run on the main thread, and bypasses the HTTP cache. Any
     * status returns the raw body. An IOException returns a fixed JSON string with msg, success
     * false and code -10086 instead of throwing.
     */
    public String fetchSyncWithTimeout(String url, Long timeoutMillis) {
        OkHttpClient client = new HttpClient().createClient(timeoutMillis);
        Request request = new Request.Builder()
                .url(url)
                .cacheControl(new CacheControl.Builder().noCache().noStore().build())
                .get()
                .build();
        String result;
        try (Response response = client.newCall(request).execute()) {
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            result = new JsonWrapper()
                    .put("msg", "网络异常")
                    .put("success", false)
                    .put("code", -10086)
                    .getJson()
                    .toString();
        }
        return result;
    }
}
