/*
 * Checks how ShareActivity gets a film's cover before sharing to WeChat. A cover already in the
 * external cache's image folder goes straight out as a message request, seen through the WXAPI
 * log. A missing cover is queued with DownloadManager, and nothing is sent yet.
 */
package com.alberex.lepai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.alberex.lepai.ApiClient;
import com.alberex.lepai.AppTest;
import com.alberex.lepai.R;
import com.alberex.lepai.entity.Film;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends AppTest {

    /**
     * Builds a Film with only a cover filename and a share URL; every other field is left unset.
     */
    private ShareActivity open(String cover) {
        Film film = new Film();
        film.cover = cover;
        film.sns_url = "http://127.0.0.1/blobs/film-1.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("film", film);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void aCachedCoverIsSentToWeChatAtOnce() throws Exception {
        ShareActivity share = open("cover-cached.png");
        // The cover is written after the activity opens, so this test needs the lookup to happen
        // at click time.
        File cover = new File(share.getExternalCacheDir(), "image/cover-cached.png");
        cover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // A real 200 by 150 PNG is written, so the file at the cache path is a readable image.
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        share.findViewById(R.id.circle_layout).performClick();
        assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(log -> log.msg.contains("SendMessageToWX$Req")));
    }

    @Test
    public void anUncachedCoverIsDownloadedFirst() {
        ShareActivity share = open("cover-remote.png");
        share.findViewById(R.id.friend_layout).performClick();
        DownloadManager manager = share.getSystemService(DownloadManager.class);
        Cursor cursor = manager.query(new DownloadManager.Query());
        // The click queued the download synchronously, so the query already has a row.
        assertTrue(cursor.moveToFirst());
        // The queued URI is the blob URL that the client builds from the cover filename.
        assertEquals(ApiClient.getInstance().fetchBlobs("cover-remote.png"), cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
        // No message request has been sent yet; sending waits for the cover.
        assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().noneMatch(log -> log.msg.contains("SendMessageToWX$Req")));
    }
}
