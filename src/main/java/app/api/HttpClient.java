/*
 * Builds OkHttp clients that share one TLS setup and take a per-call timeout, and prepares the
 * common request fields and their signature used by RequestParams. createClient wires the socket
 * factory from createSocketFactory and the platform trust manager through configureClient. Toasts
 * are shown on the main thread, and the last one is kept so a new toast can cancel it.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valsarel.assistant.MyApplication;
import com.valsarel.assistant.util.TlsSocketFactory;

import app.config.AppConstants;
import app.support.HashUtil;
import app.support.TokenStore;
import app.support.UserPrefs;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpClient {
    public static HttpClient instance;

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public Toast toast;

    /**
     * Returns a new map on each call, so callers may add keys freely. time is the current epoch
     * milliseconds as text, so signatures differ between calls. A missing user id becomes an empty
     * string through optString.
     */
    public static Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserPrefs.getInstance().getUserJson().optString("id"));
        params.put("access_token", TokenStore.getInstance().getToken());
        params.put("time", "" + System.currentTimeMillis());
        params.put(AppConstants.appKeyParam, AppConstants.appKeyValue);
        params.put("version", "v1.0.16");
        params.put("apk_version", "17");
        params.put("platform", "android");
        params.put("device_name", android.os.Build.BRAND + "-" + android.os.Build.PRODUCT);
        params.put("system_version", android.os.Build.VERSION.RELEASE + "-" + android.os.Build.VERSION.SDK_INT);
        params.put("system_name", "Android");
        return params;
    }

    /**
     * Passing null for both managers to init makes the context use the default key and trust
     * managers.
     */
    public static SSLSocketFactory createSocketFactory() throws Exception {
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, new SecureRandom());
        return sslContext.getSocketFactory();
    }

    // Salt followed by key+value pairs in sorted key order, then hashed
    public static String signParams(Map<String, String> params) {
        List<String> keyList = new ArrayList<>();
        keyList.addAll(params.keySet());
        // Keys sort in String natural order, so uppercase comes before lowercase. For {b=2, a=1}
        // the hashed text is the salt followed by a1b2. The hash covers only entries present now,
        // so keys added afterwards are not signed.
        Collections.sort(keyList);
        StringBuffer sb = new StringBuffer("YOUR_SIGN_SALT");
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String val = params.get(key);
            if (key == null) key = "";
            // A null value contributes just its key, as if the value were empty.
            if (val == null) val = "";
            sb.append(key + val);
        }
        return HashUtil.hash(sb.toString());
    }

    private void showToast(String message) {
        // Cancelling the previous toast keeps only the newest message on screen.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public OkHttpClient createDefaultClient() {
        return createClient(5000L);
    }

    /**
     * The one value applies separately to connect, read and write; a null argument fails when it
     * is unboxed.
     */
    public OkHttpClient createClient(Long millis) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        configureClient(builder);
        return builder
                .connectTimeout(millis, TimeUnit.MILLISECONDS)
                .readTimeout(millis, TimeUnit.MILLISECONDS)
                .writeTimeout(millis, TimeUnit.MILLISECONDS)
                .build();
    }

    public final void configureClient(OkHttpClient.Builder builder) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first trust manager of the platform default factory, initialized with the system
            // keystore, is paired with the wrapped socket factory. If any step throws, the builder
            // keeps OkHttp's default TLS setup.
            X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            builder.sslSocketFactory(new TlsSocketFactory(createSocketFactory()), trustManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callable from any thread: the toast is built and shown on the main looper, and null is shown
     * as an empty string.
     */
    public void showToastOnMain(String message) {
        if (message == null) {
            message = "";
        }
        final String finalMessage = message;
        new Handler(Looper.getMainLooper()).post(() -> showToast(finalMessage));
    }
}
