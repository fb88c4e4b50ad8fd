/*
 * Checks MineActivity with and without a stored login. Without a token it shows the no-login tip
 * and a login button, whose click is seen as an auth request in the WXAPI log. With a token and
 * nickname it shows the name and the user's films from the local server.
 */
package com.alberex.lepai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alberex.lepai.AppTest;
import com.alberex.lepai.R;
import com.alberex.lepai.entity.Film;
import com.alberex.lepai.persistence.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest extends AppTest {

    private SharedPreferences prefs;

    @Before
    public void clearPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Preferences.clear(prefs);
    }

    @Test
    public void offersWeChatLoginWhenNoTokenIsStored() throws Exception {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        final TextView tips = (TextView) mine.findViewById(R.id.tips_view);
        // The tip is set asynchronously, so the test waits for the text to match the string
        // resource.
        await(() -> mine.getString(R.string.no_login).equals(tips.getText().toString()));
        View login = mine.findViewById(R.id.login);
        assertEquals(View.VISIBLE, login.getVisibility());

        login.performClick();
        // The request is checked only by its class name in the log, so the click must have written
        // that log entry synchronously.
        assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.contains("SendAuth$Req")));
    }

    @Test
    public void showsTheNicknameAndTheUsersFilms() throws Exception {
        // The film is posted before the screen opens, so the first fetch already includes it.
        String token = login("mine-films");
        Film film = postFilm(token, 1);
        // Token and nickname are stored after posting but before the activity is built.
        Preferences.setToken(prefs, token);
        Preferences.setNickname(prefs, "Mine Nick");

        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("Mine Nick", ((TextView) mine.findViewById(R.id.nickname)).getText().toString());
        final GridView grid = (GridView) mine.findViewById(R.id.grid_view);
        // The count is exactly one because the "mine-films" login code is used by no other test.
        await(() -> grid.getAdapter().getCount() == 1);
        assertEquals(film.id, ((Film) grid.getItemAtPosition(0)).id);
    }
}
