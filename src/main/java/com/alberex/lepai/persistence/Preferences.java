/*
 * Static helpers that read and write the app's stored settings through a SharedPreferences passed
 * in by the caller. Fixed keys hold the app's own session token, user id, nickname and portrait. A
 * Weibo OAuth token is split across four more keys, and free-form entries are keyed by a clip id
 * or a film path. Each setter commits synchronously and only logs when the commit reports failure,
 * so callers get no error signal.
 */
package com.alberex.lepai.persistence;

import android.content.SharedPreferences;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class Preferences {
    private static final String PREFERENCE_TOKEN = "token";
    private static final String PREFERENCE_WB_TOKEN = "wb_token";
    private static final String PREFERENCE_ID = "id";
    private static final String PREFERENCE_NICKNAME = "nickname";
    private static final String PREFERENCE_PORTRAIT = "portrait";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_IN = "expires_in";

    private static final String tag = Preferences.class.getSimpleName();

    /**
     * Returns null when no token was ever saved. SharedFilmFragment treats that, and an empty
     * string, as not logged in.
     */
    public static String getToken(SharedPreferences prefs) {
        return prefs.getString(PREFERENCE_TOKEN, null);
    }

    public static void setToken(SharedPreferences prefs, String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_TOKEN, token);
        // commit writes synchronously and returns false on failure; the value is not written
        // again.
        if (!editor.commit()) {
            Log.d(tag, "Token save failure");
        }
    }

    /**
     * 保存 Token 对象到 SharedPreferences。
     *
     * @param prefs   SharedPreferences
     * @param token   Token 对象
     */
    public static void writeAccessToken(SharedPreferences prefs,
                                        Oauth2AccessToken token) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null token is stored as empty strings and an expiry of 0 instead of removing the keys.
        // These match the defaults readAccessToken falls back to, so a cleared token and a
        // never-saved one read back identically.
        if (token != null) {
            editor.putString(KEY_UID, token.getUid());
            editor.putString(KEY_ACCESS_TOKEN, token.getToken());
            editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
            editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
        } else {
            editor.putString(KEY_UID, "");
            editor.putString(KEY_ACCESS_TOKEN, "");
            editor.putString(KEY_REFRESH_TOKEN, "");
            editor.putLong(KEY_EXPIRES_IN, 0);
        }
        if (!editor.commit()) {
            Log.d(tag, "Token save failure");
        }
    }

    /**
     * 从 SharedPreferences 读取 Token 信息。
     *
     * @param prefs   SharedPreferences
     * @return 返回 Token 对象
     */
    public static Oauth2AccessToken readAccessToken(SharedPreferences prefs) {
        // Always returns a new object, never null; missing fields come back as "" and 0.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(prefs.getString(KEY_UID, ""));
        token.setToken(prefs.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(prefs.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(prefs.getLong(KEY_EXPIRES_IN, 0));

        return token;
    }

    public static int getId(SharedPreferences prefs) {
        // Returns 0 when no id has been saved, so callers cannot tell that case from a stored id
        // of 0.
        return prefs.getInt(PREFERENCE_ID, 0);
    }

    public static void setId(SharedPreferences prefs, int id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFERENCE_ID, id);
        if (!editor.commit()) {
            Log.d(tag, "id save failure");
        }
    }

    public static String getNickname(SharedPreferences prefs) {
        return prefs.getString(PREFERENCE_NICKNAME, null);
    }

    public static void setNickname(SharedPreferences prefs, String nickname) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_NICKNAME, nickname);
        if (!editor.commit()) {
            Log.d(tag, "Nickname save failure");
        }
    }

    public static String getPortrait(SharedPreferences prefs) {
        return prefs.getString(PREFERENCE_PORTRAIT, null);
    }

    public static void setPortrait(SharedPreferences prefs, String portrait) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_PORTRAIT, portrait);
        if (!editor.commit()) {
            Log.d(tag, "Portrait save failure");
        }
    }

    public static String getClipNameById(SharedPreferences prefs, String clipId) {
        // The clip id itself is the preference key, so these entries sit beside the fixed keys in
        // the same store. Returns null when the key is absent.
        if (prefs.contains(clipId))
            return prefs.getString(clipId, null);
        return null;
    }

    public static void setClipNameById(SharedPreferences prefs, String clipId, String clipName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(clipId, clipName);
        if (!editor.commit()) {
            Log.d(tag, "Portrait save failure");
        }
    }

    /**
     * Same scheme as clip names, with the film path as the key and null when it is absent.
     */
    public static String getFilmImageByPath(SharedPreferences prefs, String filmPath) {
        if (prefs.contains(filmPath))
            return prefs.getString(filmPath, null);
        return null;
    }

    public static void setFilmImageByPath(SharedPreferences prefs, String filmPath, String filmImage) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(filmPath, filmImage);
        if (!editor.commit()) {
            Log.d(tag, "filmImage save failure");
        }
    }

    public static void clear(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        // clear removes every key in this store, including the session fields, the Weibo token,
        // clip names and film images.
        editor.clear().commit();
    }

}
