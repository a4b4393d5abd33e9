/*
 * Keeps the access token under one preferences key, getting a SpHelper from
 * MyApplication.getInstance() on every call. It can only be used after MyApplication.onCreate has
 * set that instance. hasToken is false both when the key is missing and when an empty string was
 * saved.
 */
package app.support;

import android.text.TextUtils;

import com.valsarel.assistant.MyApplication;

/**
 * The signed-in user's access token, kept in the app's preferences; "" when signed out.
 */
public class TokenStore {
    private static final String KEY = "access_token";
    private static final TokenStore instance = new TokenStore();

    public static TokenStore getInstance() {
        return instance;
    }

    public String getToken() {
        return SpHelper.getInstance(MyApplication.getInstance()).getString(KEY);
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    public void saveToken(String token) {
        SpHelper.getInstance(MyApplication.getInstance()).putString(KEY, token);
    }

    public void clearToken() {
        SpHelper.getInstance(MyApplication.getInstance()).remove(KEY);
    }
}
