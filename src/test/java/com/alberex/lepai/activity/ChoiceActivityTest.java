package com.alberex.lepai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import stubs.server.LepaiServer;

@RunWith(RobolectricTestRunner.class)
public class ChoiceActivityTest extends AppTest {

    private ChoiceActivity home;
    private ListView clips;

    private ChoiceActivity openHome() throws Exception {
        home = Robolectric.setupActivity(ChoiceActivity.class);
        clips = (ListView) home.findViewById(R.id.hot_clip);
        await(() -> clips.getCount() > 0);
        return home;
    }

    private Clip tapPlay(int position) {
        clips.getAdapter().getView(position, null, clips).findViewById(R.id.clip_play).performClick();
        return (Clip) clips.getItemAtPosition(position);
    }

    private File cached(Clip clip) throws Exception {
        File file = new File(home.getExternalCacheDir(), "audio/" + clip.filename);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    @Test
    public void aFailingServerToastsAndHidesTheLists() throws Exception {
        int port = server.port();
        server.stop();
        try {
            ChoiceActivity home = Robolectric.setupActivity(ChoiceActivity.class);
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(View.GONE, home.findViewById(R.id.choice_layout).getVisibility());
        } finally {
            server = LepaiServer.start(port);
        }
    }

    @Test
    public void theAdRowOpensThePartnerPage() throws Exception {
        openHome();
        ListView albums = (ListView) home.findViewById(R.id.recommend_album);
        int last = albums.getCount() - 1;
        albums.performItemClick(null, last, last);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://partner.example", next.getDataString());
    }

    @Test
    public void aCachedClipPlaysAndASecondTapStops() throws Exception {
        openHome();
        cached((Clip) clips.getItemAtPosition(0));
        assertTrue(tapPlay(0).isPlaying);
        assertFalse(tapPlay(0).isPlaying);
    }

    @Test
    public void anUncachedClipIsDownloadedThenPlays() throws Exception {
        openHome();
        Clip clip = tapPlay(1);
        assertTrue(clip.isLoading);
        DownloadManager manager = home.getSystemService(DownloadManager.class);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        Cursor cursor = manager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadow.getRequest(id));
        assertEquals(ApiClient.getInstance().fetchBlobs(clip.filename), request.getUri().toString());

        cached(clip);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        await(() -> clip.isPlaying);
        assertFalse(clip.isLoading);
    }

    @Test
    public void aFilenameLeavingTheAudioCacheIsRefused() throws Exception {
        openHome();
        ((Clip) clips.getItemAtPosition(2)).filename = "../../escape.wav";
        assertFalse(tapPlay(2).isLoading);
        assertEquals("音频下载失败", ShadowToast.getTextOfLatestToast());
    }
}
