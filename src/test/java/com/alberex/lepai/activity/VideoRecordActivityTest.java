/*
 * Records a film for a clip and checks the upload. A custom recorder shadow keeps the output path
 * the activity sets. Robolectric's recorder writes no file, so the test writes bytes to that path
 * between the two record clicks. With a stored token the activity posts the film and closes;
 * without one it shows a toast and stays open.
 */
package com.alberex.lepai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;

import com.alberex.lepai.ApiClient;
import com.alberex.lepai.AppTest;
import com.alberex.lepai.R;
import com.alberex.lepai.entity.Clip;
import com.alberex.lepai.persistence.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoRecordActivityTest.LastRecorder.class)
public class VideoRecordActivityTest extends AppTest {

    /** Robolectric's recorder, which writes no file, noting its path. */
    @Implements(MediaRecorder.class)
    public static class LastRecorder extends ShadowMediaRecorder {
        /**
         * Static so the test can read it without reaching the shadow instance. It holds the last
         * path set in this JVM and is never reset.
         */
        static String path;

        @Implementation
        protected void setOutputFile(String output) {
            // Calling super keeps the base shadow's own state for the recorder calls that follow.
            super.setOutputFile(output);
            path = output;
        }
    }

    private SharedPreferences prefs;

    @Before
    public void clearPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Preferences.clear(prefs);
    }

    private VideoRecordActivity record() throws Exception {
        Clip clip = new Clip();
        clip.id = 3;
        clip.name = "电影台词3";
        clip.filename = "clip-3.wav";
        String url = ApiClient.getInstance().fetchBlobs(clip.filename);
        // Registers 60000 ms of media info for the clip's blob URL, so the shadow player has a
        // known source at that address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class,
                new Intent().putExtra("clip", clip)).setup().get();
        // The first click starts recording, and the activity sets the output path recorded in
        // LastRecorder.
        activity.findViewById(R.id.record).performClick();
        // Gives the upload a non-empty file; without this, nothing would exist at the path.
        Files.write(Paths.get(LastRecorder.path), new byte[] {1, 2, 3});
        // The second click stops recording. With a token stored, this leads to the post.
        activity.findViewById(R.id.record).performClick();
        return activity;
    }

    @Test
    public void postsTheFilmAndCloses() throws Exception {
        String token = login("video-record");
        Preferences.setToken(prefs, token);
        // record() is evaluated once, then isFinishing is polled on the activity it returned.
        await(record()::isFinishing);
        // The server holds exactly one film for this user, the one just recorded.
        assertEquals(1, myFilms(token).size());
    }

    @Test
    public void withoutLoginAsksToLogIn() throws Exception {
        VideoRecordActivity activity = record();
        // clearPrefs left no token, so stopping shows the no-login toast at once.
        assertEquals(activity.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        // Without a token the activity stays open rather than finishing.
        assertFalse(activity.isFinishing());
    }
}
