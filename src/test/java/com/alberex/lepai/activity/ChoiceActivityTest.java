/*
 * Drives the home screen against the local server. openHome builds ChoiceActivity and waits until
 * the hot clip list has rows. Most tests then tap those rows through AudioPreview, which writes
 * cache files and completes shadow downloads by hand. Together the tests check server failure,
 * album taps, cached and uncached clip playback, and unusual download outcomes.
 */
package com.alberex.lepai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alberex.lepai.ApiClient;
import com.alberex.lepai.AppTest;
import com.alberex.lepai.R;
import com.alberex.lepai.entity.Clip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LepaiServer;

@RunWith(RobolectricTestRunner.class)
public class ChoiceActivityTest extends AppTest {

    private ChoiceActivity home;
    private ListView clips;

    /**
     * This method sets the home and clips fields, so any test that uses them must call it first.
     * The await is needed because the clip list fills asynchronously after setup.
     */
    private ActivityController<ChoiceActivity> openHome() throws Exception {
        ActivityController<ChoiceActivity> screen = Robolectric.buildActivity(ChoiceActivity.class).setup();
        home = screen.get();
        clips = (ListView) home.findViewById(R.id.hot_clip);
        await(() -> clips.getCount() > 0);
        return screen;
    }

    @Test
    public void aFailingServerToastsAndHidesTheLists() throws Exception {
        // The port is kept so the restarted server gets the same address that the static
        // properties already point at.
        int port = server.port();
        server.stop();
        try {
            ChoiceActivity home = Robolectric.setupActivity(ChoiceActivity.class);
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(View.GONE, home.findViewById(R.id.choice_layout).getVisibility());
        } finally {
            // Placed in finally so that a failed assertion still restarts the server, because
            // later tests share the static server field.
            server = LepaiServer.start(port);
        }
    }

    @Test
    public void theAdRowOpensThePartnerPage() throws Exception {
        openHome();
        ListView albums = (ListView) home.findViewById(R.id.recommend_album);
        // The last album row is the one that opens the partner page. Its index is passed as both
        // position and id, and no row view is given.
        int last = albums.getCount() - 1;
        albums.performItemClick(null, last, last);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://partner.example", next.getDataString());
    }

    @Test
    public void aCachedClipPlaysAndASecondTapStops() throws Exception {
        openHome();
        // Writing the cache file first makes the tap play at once instead of starting a download.
        AudioPreview.cached(home, (Clip) clips.getItemAtPosition(0));
        assertTrue(AudioPreview.tapPlay(clips, 0).isPlaying);
        // A second tap on the same row toggles playback off. tapPlay builds a fresh row view each
        // time but returns the list's same Clip item.
        assertFalse(AudioPreview.tapPlay(clips, 0).isPlaying);
    }

    @Test
    public void anUncachedClipIsDownloadedThenPlays() throws Exception {
        openHome();
        // Row 1 has no cache file, so the tap queues exactly one download and marks the clip as
        // loading.
        Clip clip = AudioPreview.tapPlay(clips, 1);
        assertTrue(clip.isLoading);
        assertEquals(1, shadowOf(home.getSystemService(DownloadManager.class)).getRequestCount());
        // The cache file is written before complete() sends the broadcast, as a real download
        // would have written it by then.
        AudioPreview.cached(home, clip);
        ShadowDownloadManager.ShadowRequest request = AudioPreview.complete(home, DownloadManager.STATUS_SUCCESSFUL);
        // The download's URI must be the blob URL that the client builds from the clip's filename.
        assertEquals(ApiClient.getInstance().fetchBlobs(clip.filename), request.getUri().toString());
        // Playback may start only after the looper idles again, hence await rather than a direct
        // check.
        await(() -> clip.isPlaying);
        assertFalse(clip.isLoading);
    }

    @Test
    public void lateAndFailedDownloadsPlayNothingAndARestartKeepsThePlayer() throws Exception {
        ActivityController<ChoiceActivity> screen = openHome();
        AudioPreview.lateAndFailedDownloads(home, clips);
        AudioPreview.restartKeepsThePlayer(screen);
    }

    @Test
    public void aFilenameLeavingTheAudioCacheIsRefused() throws Exception {
        // The two parent steps resolve outside the audio cache folder. The tap must start no
        // download and show the failure toast instead.
        openHome();
        ((Clip) clips.getItemAtPosition(2)).filename = "../../escape.wav";
        assertFalse(AudioPreview.tapPlay(clips, 2).isLoading);
        assertEquals("音频下载失败", ShadowToast.getTextOfLatestToast());
    }
}
