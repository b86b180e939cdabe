/*
 * Keeps the user's token in preferences under one key and caches the one in use in memory.
 * getToken returns the cached value and falls back to preferences when it is empty.
 * loadStoredToken copies the stored value into the cache, saveToken writes both, and clearToken
 * empties preferences and drops the cache.
 */
package common.storage.local.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.common.lib.prefs.PreferenceHelper;

/**
 * The signed-in user's token, the Authorization header value of every server call. Stored in
 * preferences; the launch screen makes the stored one current for this run.
 */
public class TokenStore extends PreferenceHelper {
    private static final String KEY_TOKEN = "token";
    /**
     * Created on the first getInstance call and then shared by all callers.
     */
    private static TokenStore instance;
    //本次运行使用的token
    private String currentToken;

    public static synchronized TokenStore getInstance() {
        if (instance == null) {
            instance = new TokenStore();
        }
        return instance;
    }

    /**
     * The current token, read from preferences while none is current yet ("" when signed out).
     */
    public String getToken(Context context) {
        // An empty or null cached value falls back to preferences, so after clearToken this
        // returns "".
        if (!TextUtils.isEmpty(currentToken)) {
            return currentToken;
        }
        return getString(context, KEY_TOKEN, "");
    }

    /**
     * Loads the stored token as the current one for this run.
     */
    public void loadStoredToken(Context context) {
        // Replaces the cache even with "", in which case getToken reads preferences again on every
        // call.
        currentToken = getString(context, KEY_TOKEN, "");
    }

    //登录成功后保存
    public void saveToken(Context context, String token) {
        putString(context, KEY_TOKEN, token);
        currentToken = token;
    }

    //退出登录时清除
    public void clearToken(Context context) {
        putString(context, KEY_TOKEN, "");
        currentToken = null;
    }
}
