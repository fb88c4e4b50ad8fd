/*
 * Checks FilmDetailActivity's delete and share buttons against the local server, using films
 * posted through the AppTest helpers. Each test logs in, stores a token in the default shared
 * preferences and opens the screen with a Film extra. It then inspects the result code and the
 * "shared" extra the activity sets, and the server's film list. Preferences are cleared before
 * each test, so no token carries over between them.
 */
package com.alberex.lepai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilmDetailActivityTest extends AppTest {

    private SharedPreferences prefs;

    @Before
    public void clearPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Preferences.clear(prefs);
    }

    private FilmDetailActivity open(Film film) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmDetailActivity.class).putExtra("film", film);
        return Robolectric.buildActivity(FilmDetailActivity.class, intent).setup().get();
    }

    @Test
    public void deleteRemovesTheFilmAndReturnsNotShared() throws Exception {
        String token = login("detail-delete");
        // The screen acts with the stored token, so it must be set before open().
        Preferences.setToken(prefs, token);
        FilmDetailActivity detail = open(postFilm(token, 1));

        detail.findViewById(R.id.delete).performClick();
        // The delete finishes the activity only after the server replies, hence await.
        await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The default is true, so this fails if the extra is missing as well as if it is true.
        assertFalse(shadowOf(detail).getResultIntent().getBooleanExtra("shared", true));
        // The server's list for this user shows that the delete reached the server, not just that
        // the screen closed.
        assertTrue(myFilms(token).isEmpty());
    }

    @Test
    public void shareOpensShareActivityAndReturnsShared() throws Exception {
        String token = login("detail-share");
        Preferences.setToken(prefs, token);
        Film film = postFilm(token, 1);
        FilmDetailActivity detail = open(film);

        detail.findViewById(R.id.share).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(film.id, ((Film) next.getSerializableExtra("film")).id);
        // Sharing sets RESULT_OK with shared=true at once. The default false below makes a missing
        // extra fail.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("shared", false));
    }

    @Test
    public void aRefusedDeleteToastsAndStays() throws Exception {
        // The stored token belongs to a different user from the film's owner, so the server
        // refuses the delete.
        Preferences.setToken(prefs, login("detail-stranger"));
        String owner = login("detail-owner");
        FilmDetailActivity detail = open(postFilm(owner, 1));

        detail.findViewById(R.id.delete).performClick();
        // Any toast counts here; its text is not checked.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(detail.isFinishing());
        // The owner still has one film, so nothing was deleted.
        assertEquals(1, myFilms(owner).size());
    }
}
