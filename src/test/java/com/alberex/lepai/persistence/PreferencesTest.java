package com.alberex.lepai.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void keysReadBackAndClearRemovesThemAll() {
        assertNull(Preferences.getToken(prefs));
        assertEquals(0, Preferences.getId(prefs));
        Preferences.setToken(prefs, "tok");
        Preferences.setId(prefs, 7);
        Preferences.setNickname(prefs, "乐拍");
        Preferences.setClipNameById(prefs, "12", "台词");
        assertEquals("tok", Preferences.getToken(prefs));
        assertEquals(7, Preferences.getId(prefs));
        assertEquals("台词", Preferences.getClipNameById(prefs, "12"));
        assertNull(Preferences.getFilmImageByPath(prefs, "/films/1.mp4"));

        Preferences.clear(prefs);
        assertNull(Preferences.getNickname(prefs));
        assertNull(Preferences.getClipNameById(prefs, "12"));
    }

    @Test
    public void aWeiboTokenIsStoredAndANullOneBlanksIt() {
        Bundle bundle = new Bundle();
        bundle.putString("uid", "u1");
        bundle.putString("access_token", "wb");
        bundle.putString("expires_in", "100");
        Preferences.writeAccessToken(prefs, Oauth2AccessToken.parseAccessToken(bundle));
        assertEquals("wb", Preferences.readAccessToken(prefs).getToken());
        assertEquals("u1", Preferences.readAccessToken(prefs).getUid());

        Preferences.writeAccessToken(prefs, null);
        assertEquals("", Preferences.readAccessToken(prefs).getToken());
        assertEquals(0, Preferences.readAccessToken(prefs).getExpiresTime());
    }
}
