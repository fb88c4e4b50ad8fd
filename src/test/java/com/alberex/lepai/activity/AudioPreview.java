package com.alberex.lepai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.alberex.lepai.R;
import com.alberex.lepai.entity.Clip;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The audio preview of a clip list (home and album clips), as a user taps it and the device answers. */
final class AudioPreview {

    static Clip tapPlay(ListView clips, int position) {
        clips.getAdapter().getView(position, null, clips).findViewById(R.id.clip_play).performClick();
        return (Clip) clips.getItemAtPosition(position);
    }

    /** Puts a playable file for the clip in the audio cache, as a finished download does. */
    static Clip cached(Activity activity, Clip clip) throws Exception {
        File file = new File(activity.getExternalCacheDir(), "audio/" + clip.filename);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return clip;
    }

    /** Ends the latest download with the status and sends its completion, as the device does. */
    static ShadowDownloadManager.ShadowRequest complete(Activity activity, int status) {
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        Cursor cursor = manager.query(new DownloadManager.Query());
        long id = -1;
        while (cursor.moveToNext()) {
            id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
        request.setStatus(status);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /** A download of a clip no longer current plays nothing, and a failed one ends loading with a toast. */
    static void lateAndFailedDownloads(Activity activity, ListView clips) throws Exception {
        Clip late = tapPlay(clips, 1);
        Clip current = cached(activity, (Clip) clips.getItemAtPosition(0));
        tapPlay(clips, 0);
        cached(activity, late);
        complete(activity, DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(current.isPlaying);

        Clip failed = tapPlay(clips, 2);
        complete(activity, DownloadManager.STATUS_FAILED);
        assertFalse(failed.isLoading || failed.isPlaying);
        assertEquals("音频下载失败", ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the screen and coming back keeps its one player rather than making another. */
    static void restartKeepsThePlayer(ActivityController<? extends Activity> screen) {
        Object player = ReflectionHelpers.getField(screen.get(), "mediaPlayer");
        screen.pause().stop().restart().resume();
        assertSame(player, ReflectionHelpers.getField(screen.get(), "mediaPlayer"));
    }
}
