/*
 * Shows the featured clips and albums returned by the choices endpoint, previews a clip's audio,
 * and opens recording, album, account and search screens. A play tap goes to handler: a cached
 * audio file is played at once through the single MediaPlayer; otherwise DownloadManager fetches
 * it, and DownloadCompleteReceiver starts playback once the finished download's id matches
 * downloadId. The selected clip, downloadId and the isLoading/isPlaying flags on clips are shared
 * by these paths, and each flag change is pushed to the list through clipAdapter.setGroup. The
 * player is created in onStart, reset in onStop and released in onDestroy.
 */
package com.alberex.lepai.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alberex.lepai.ApiClient;
import com.alberex.lepai.Config;
import com.alberex.lepai.R;
import com.alberex.lepai.adapter.AlbumAdapter;
import com.alberex.lepai.adapter.ClipAdapter;
import com.alberex.lepai.entity.Album;
import com.alberex.lepai.entity.Choice;
import com.alberex.lepai.entity.Clip;
import com.alberex.lepai.entity.Creator;
import com.alberex.lepai.exception.BaseException;
import com.alberex.lepai.handler.ChoiceHandler;
import com.alberex.lepai.util.FileUtil;
import com.alberex.lepai.widget.FixedListView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ChoiceActivity extends BaseActivity {

    private static final String tag = ChoiceActivity.class.getSimpleName();

    private ApiClient client;
    /**
     * Replaced with the fetched list on success, so the flag-reset loops act on the items that are
     * actually shown.
     */
    private ArrayList<Clip> clips = new ArrayList<Clip>();
    private MediaPlayer mediaPlayer;
    private DownloadManager downloadManager;
    /**
     * Id of the download awaited for the current selection; -1 means nothing is awaited.
     */
    private long downloadId;

    private FixedListView hotClipList;
    private ClipAdapter clipAdapter;

    private FixedListView recommendAlbumList;
    private AlbumAdapter albumAdapter;

    private DownloadCompleteReceiver completeReceiver;
    /**
     * Currently selected clip; the receiver and repeated taps act on it.
     */
    private Clip clip;

    private ClipAdapter.ButtonOnClickHandler handler = new ClipAdapter.ButtonOnClickHandler() {
        @Override
        public void onClickPlay(final Clip clip) {

            // A second tap on the selected clip toggles it: playing audio is stopped and reset,
            // otherwise playOrStop starts it again. Nothing happens while the player is null.
            if (clip.equals(ChoiceActivity.this.clip)) {
                // 每次点播放，读取本地文件播放操作
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {

                        // 停止播放音频文件
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        ChoiceActivity.this.clip.isLoading = false;
                        ChoiceActivity.this.clip.isPlaying = false;
                        clipAdapter.setGroup(clips);

                    } else {
                        playOrStop(ChoiceActivity.this.clip);
                    }
                }

            } else {

                // A name that resolves outside the audio cache is rejected with the
                // download-failure toast, and the current selection is left unchanged.
                if (!isInAudioCache(clip.filename)) {
                    Toast.makeText(ChoiceActivity.this, "音频下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                ChoiceActivity.this.clip = clip;
                // 之前片段的下载不再等待（-1 表示没有下载）
                downloadId = -1;

                // Reset even when the player is stopped, so the next setDataSource starts from the
                // idle state.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        // 停止播放音频文件
                        mediaPlayer.stop();
                    }
                    // 重置停止播放文件
                    mediaPlayer.reset();
                }

                // Flags on every clip are cleared so that at most the new selection can show
                // loading or playing.
                for (Clip item : clips) {
                    item.isLoading = false;
                    item.isPlaying = false;
                }

                clipAdapter.setGroup(clips);

                // 本地缓存的音频文件
                File file = new File(getExternalCacheDir().getAbsolutePath() +
                        "/audio/" + ChoiceActivity.this.clip.filename);

                Log.d("file path", file.getAbsolutePath());

                // Playback reads getExternalCacheDir()/audio, while the download below is written
                // to Config.AUDIO_CACHE_DIR under the public external root, so the cache check
                // relies on the two naming the same folder.
                if (file.exists()) {
                    // 本地文件已存在则播放
                    playOrStop(ChoiceActivity.this.clip);
                } else {
                    // 本地文件不存在则下载

                    ChoiceActivity.this.clip.isLoading = true;
                    clipAdapter.setGroup(clips);

                    Uri resource = Uri.parse(client.fetchBlobs(ChoiceActivity.this.clip.filename));
                    DownloadManager.Request request = new DownloadManager.Request(resource);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    // Downloads may use either mobile data or Wi-Fi.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

                    // 要求外部存储中存在音频缓存文件夹

                    if (FileUtil.isFolderExist(Config.AUDIO_CACHE_DIR)) {
                        // The id returned by enqueue is kept so the receiver can tell this
                        // download apart from others.
                        request.setDestinationInExternalPublicDir(Config.AUDIO_CACHE_DIR,
                                ChoiceActivity.this.clip.filename);
                        downloadId = downloadManager.enqueue(request);
                        Log.d("isFolderExist", "folder is exist");
                    } else {
                        // No cache folder: the loading flag is undone and the same failure toast
                        // is shown as for a rejected name.
                        ChoiceActivity.this.clip.isLoading = false;
                        clipAdapter.setGroup(clips);
                        Toast.makeText(ChoiceActivity.this, "音频下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    // 音频文件名须落在音频缓存目录之内
    private boolean isInAudioCache(String filename) {
        // Null or empty names are rejected before any file handling.
        if (filename == null || filename.isEmpty()) {
            return false;
        }
        try {
            // Both paths are canonicalised, so "." and ".." segments and links are resolved before
            // the paths are compared.
            File base = new File(getExternalCacheDir(), "audio").getCanonicalFile();
            File target = new File(base, filename).getCanonicalFile();
            // Requires the target to lie strictly inside base. "a.mp3" resolves to base/a.mp3 and
            // passes; "../x" and a sibling such as ".../audio2/x" fail the prefix check; "."
            // resolves to base itself and fails because the separator is missing.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // A canonicalisation error counts as outside the cache.
            return false;
        }
    }

    // 播放或停止播放
    private void playOrStop(final Clip clip) {
        // 本地音频文件地址路径
        if (!mediaPlayer.isPlaying()) {

            // Start branch: the clip is marked playing before the file is prepared, so the row
            // updates at once.
            clip.isPlaying = true;
            clipAdapter.setGroup(clips);

            String path = getExternalCacheDir().getAbsolutePath() +
                    "/audio/" + clip.filename;

            Log.d("file path", path);
            try {
                // prepare() is synchronous, so it blocks the calling thread until the file is
                // ready.
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();

            } catch (IOException e) {
                e.printStackTrace();
                // 文件无法读取：重置播放器，片段恢复未播放
                mediaPlayer.reset();
                clip.isPlaying = false;
                clipAdapter.setGroup(clips);
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Log.d("onPrepared", mediaPlayer.getDuration() / 1000 + "秒");
                }
            });

            // 音频播放完毕时监听回调
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                // Registered again on each start, replacing the previous listener, and bound to
                // the clip being started.
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        // Reset returns the player to idle so the next playOrStop can call
                        // setDataSource.
                        mp.reset();
                    }
                    clip.isPlaying = false;
                    clipAdapter.setGroup(clips);
                    Log.d("onCompletion", "播放结束");
                }
            });

        } else {

            // Stop branch: the player is stopped and reset, and the clip goes back to not playing.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            clip.isPlaying = false;
            clipAdapter.setGroup(clips);

            Log.d("onCompletion", "停止播放");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice);

        actionBar.setHomeAsUpIndicator(R.mipmap.logo_lepai);
        // The receiver is registered before any download can be enqueued and is unregistered in
        // onDestroy.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        completeReceiver = new DownloadCompleteReceiver();
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        client = ApiClient.getInstance();
        // init wires up both lists and starts the choices request.
        init();
    }

    private void init() {

        hotClipList = (FixedListView) findViewById(R.id.hot_clip);
        clipAdapter = new ClipAdapter(this, handler);
        hotClipList.setAdapter(clipAdapter);
        hotClipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Clip clip = (Clip) parent.getItemAtPosition(position);
                // Tapping a clip row, rather than its play button, opens the recording screen with
                // the clip passed as an extra.
                startActivity(new Intent(ChoiceActivity.this, VideoRecordActivity.class)
                        .putExtra("clip", clip));
            }
        });

        recommendAlbumList = (FixedListView) findViewById(R.id.recommend_album);
        albumAdapter = new AlbumAdapter(this);
        recommendAlbumList.setAdapter(albumAdapter);
        recommendAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Album album = (Album) parent.getItemAtPosition(position);
                // 当广告 id 为 -1 时,外部打开网页
                if (album.id != -1) {
                    startActivity(new Intent(ChoiceActivity.this, ClipsActivity.class)
                            .putExtra("album", album));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://partner.example")));
                }

            }
        });

        // The request is sent with empty params; the layout stays as it is until a callback
        // arrives.
        client.fetchChoices(new RequestParams(), choiceHandler());

    }

    private ChoiceHandler choiceHandler() {
        return new ChoiceHandler() {
            @Override
            public void onSuccess(Choice choice) {
                clips = choice.clips;
                clipAdapter.setGroup(choice.clips);
                // ad layout
                Album adAlbum = new Album();
                // id -1 marks this entry as the ad for the click handler. It is added after the
                // server's albums, so it is always shown last.
                adAlbum.id = -1;
                adAlbum.name = "乐乐APP";
                Creator creator = new Creator();
                creator.name = "最in的本地匿名社交，推荐下载";
                adAlbum.creator = creator;

                choice.albums.add(adAlbum);

                albumAdapter.setGroup(choice.albums);
                // The section becomes visible only after both adapters hold data.
                findViewById(R.id.choice_layout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(BaseException exception) {
                Log.d(tag, exception.getStatusCode() + "<----->" + exception.getMessage());
                Toast.makeText(ChoiceActivity.this, exception.getMessage() + "", Toast.LENGTH_LONG).show();
                // On failure the section is hidden and the server message is shown in a toast.
                findViewById(R.id.choice_layout).setVisibility(View.GONE);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop 中重置的播放器继续使用，onDestroy 时释放
        if (mediaPlayer == null) {
            // Created once and reused after each onStop reset; only onDestroy releases it.
            mediaPlayer = new MediaPlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen stops and resets any audio and clears every clip's flags.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }

        for (Clip clip : clips) {
            clip.isPlaying = false;
            clip.isLoading = false;
        }

        clipAdapter.setGroup(clips);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because unregistering a receiver that was never registered throws.
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        if (mediaPlayer != null) {
            // Released to free the native player, then set to null so later code sees that it is
            // gone.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mine, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both items start their screens, and every item then goes on to the default handling.
        switch (item.getItemId()) {
            case R.id.menu_mine:
                startActivity(new Intent(this, MineActivity.class));
                break;
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A tap on a new clip sets downloadId to -1, so an older download's completion no
            // longer matches and is ignored.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == completeDownloadId) {

                // A failed download has no file, so the URI is null; the spinner is cleared and
                // the failure toast is shown.
                Uri uri = downloadManager.getUriForDownloadedFile(completeDownloadId);
                // 下载失败时没有文件
                if (uri == null) {
                    clip.isLoading = false;
                    clipAdapter.setGroup(clips);
                    Toast.makeText(ChoiceActivity.this, "音频下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("uri path : ", uri.getPath() + "");

                clip.isLoading = false;
                clipAdapter.setGroup(clips);

                // The new selection left the player reset and idle, so playOrStop takes its start
                // branch.
                playOrStop(clip);
            }
        }
    }
}
