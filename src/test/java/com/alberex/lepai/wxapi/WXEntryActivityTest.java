package com.alberex.lepai.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alberex.lepai.AppTest;
import com.alberex.lepai.R;
import com.alberex.lepai.persistence.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends AppTest {

    private WXEntryActivity answer(String kind, int errCode, String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_kind", kind).putExtra("_wxapi_errcode", errCode).putExtra("_wxapi_code", code);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void anAuthAnswerLogsInAndSavesTheProfile() throws Exception {
        WXEntryActivity entry = answer("auth", 0, "wx-entry");
        await(entry::isFinishing);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(entry);
        assertEquals(login("wx-entry"), Preferences.getToken(prefs));
        int id = Preferences.getId(prefs);
        assertTrue(id > 0);
        assertEquals("乐拍用户" + id, Preferences.getNickname(prefs));
        assertEquals("portrait-" + id + ".png", Preferences.getPortrait(prefs));
    }

    @Test
    public void aRejectedCodeToastsAndCloses() throws Exception {
        WXEntryActivity entry = answer("auth", 0, "");
        await(entry::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing code"));
    }

    @Test
    public void aDeniedAuthToastsAndCloses() {
        WXEntryActivity entry = answer("auth", -4, "wx-entry");
        assertEquals(entry.getString(R.string.errcode_deny), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aSharedMessageToastsSuccess() {
        WXEntryActivity entry = answer("message", 0, null);
        assertEquals(entry.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
