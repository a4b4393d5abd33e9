package app.support;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsarel.assistant.MyApplication;
import com.valsarel.assistant.bean.UserBean;

import org.json.JSONObject;

/**
 * The signed-in user as the API returned it, kept as JSON text in the app's preferences.
 */
public class UserPrefs {
    private static final String KEY = "user_info";
    private static final UserPrefs instance = new UserPrefs();

    public static UserPrefs getInstance() {
        return instance;
    }

    private SpHelper preferences() {
        return SpHelper.getInstance(MyApplication.getInstance());
    }

    /** An empty object when no user is stored. */
    public JSONObject getUserJson() {
        return JsonWrapper.parse(preferences().getString(KEY));
    }

    public void saveUserJson(JSONObject json) {
        preferences().putString(KEY, json.toString());
    }

    /** Null when no user is stored. */
    public UserBean getUserBean() {
        String json = preferences().getString(KEY);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, UserBean.class);
    }

    public void saveUserBean(UserBean user) {
        preferences().putString(KEY, new Gson().toJson(user));
    }

    public void clearUser() {
        preferences().remove(KEY);
    }
}
