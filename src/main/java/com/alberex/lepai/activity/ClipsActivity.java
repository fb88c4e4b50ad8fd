/*
 * Shows the clips of the album passed in the launching intent as a paged list, and lets a row's
 * button play the clip's audio, downloading it first when it is not cached. Each page request
 * sends the current list size as its offset. Each success appends to mClips and pushes the whole
 * list to the adapter. The scroll listener asks for the next page when the list stops at its end,
 * no request is in flight and the last response reported more. Playback state lives in clip,
 * downloadId and each Clip's isLoading/isPlaying flags, which are re-published through setGroup
 * after every change.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alberex.lepai.R;
import com.alberex.lepai.adapter.ClipAdapter;
import com.alberex.lepai.entity.Album;
import com.alberex.lepai.entity.Clip;
import com.alberex.lepai.entity.Clips;
import com.alberex.lepai.exception.BaseException;
import com.alberex.lepai.handler.ClipsHandler;
import com.alberex.lepai.util.FileUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ClipsActivity extends BaseActivity {
    private static final String tag = ClipsActivity.class.getSimpleName();

    /**
     * Every clip loaded so far, in page order; its size is the offset of the next page request, so
     * it grows only by appending whole pages.
     */
    private ArrayList<Clip> mClips = new ArrayList<>();
    private ClipAdapter clipAdapter;
    /**
     * Last page response, replaced by each successful fetch; its has_more decides whether an idle
     * scroll fetches again.
     */
    private Clips clips;
    private Album album;
    private ListView clipList;
    private AbsListView.OnScrollListener loadMoreListener;
    /**
     * True while the last row is on screen, as computed in onScroll.
     */
    private boolean loadMore = false;
    /**
     * True while a page request is in flight, so repeated idle scrolls cannot request the same
     * offset twice.
     */
    private boolean loadStatus = false;
    private View footer;
    private ProgressBar loadingProgressBar;
    private TextView loadingText;

    private MediaPlayer mediaPlayer;
    /**
     * Id of the download whose completion broadcast should start playback of clip.
     */
    private long downloadId;
    /**
     * The clip last chosen with a play button, and the one the receiver and toggle act on.
     */
    private Clip clip;
    private DownloadCompleteReceiver completeReceiver;
    private DownloadManager downloadManager;

    /**
     * Play-button callback: the current clip toggles, while a different clip stops the player,
     * clears all rows and plays from cache or enqueues a download.
     */
    private ClipAdapter.ButtonOnClickHandler handler = new ClipAdapter.ButtonOnClickHandler() {
        @Override
        public void onClickPlay(final Clip mClip) {
            if (mClip.equals(clip)) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        // Reset after stop returns the player to its idle state, where
                        // playOrStop's setDataSource is accepted.
                        mediaPlayer.reset();
                        clip.isLoading = false;
                        clip.isPlaying = false;
                        clipAdapter.setGroup(mClips);
                    } else {
                        playOrStop(clip);
                    }
                }
            } else {
                clip = mClip;
                // The earlier clip's download, if any, is no longer awaited (-1 is no download).
                downloadId = -1;
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                }
                // All rows are cleared because the previous clip may still show as playing or
                // loading.
                for (Clip clip : mClips) {
                    clip.isLoading = false;
                    clip.isPlaying = false;
                }
                clipAdapter.setGroup(mClips);

                // The same path playOrStop reads, so a file already there plays without a
                // download.
                File audioFile = new File(getExternalCacheDir().getAbsolutePath() + "/audio/" + clip.filename);
                if (audioFile.exists()) {
                    playOrStop(clip);
                } else {
                    // The row shows loading until the receiver or the failure branch below clears
                    // it.
                    mClip.isLoading = true;
                    clipAdapter.setGroup(mClips);

                    // The string the client returns for the filename is parsed as the download
                    // URL.
                    Uri uri = Uri.parse(client.fetchBlobs(clip.filename));
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                    // setDestinationInExternalPublicDir resolves this relative to the external
                    // storage root, while playback reads getExternalCacheDir()/audio, so the two
                    // must name the same folder.
                    String filePath = "Android/data/com.alberex.lepai/cache/audio";
                    if (FileUtil.isFolderExist(filePath)) {
                        request.setDestinationInExternalPublicDir(filePath, clip.filename);
                        // The receiver compares completion broadcasts against this id.
                        downloadId = downloadManager.enqueue(request);
                        Log.d("isFolderExist", "folder is exist");
                    } else {
                        // Nothing was enqueued, so the loading flag set above is cleared here and
                        // a failure toast is shown.
                        mClip.isLoading = false;
                        clipAdapter.setGroup(mClips);
                        Toast.makeText(ClipsActivity.this, "音频下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * If the player is idle, marks the clip playing, loads its cached file and starts it;
     * otherwise stops and resets the player and clears the row. Needs mediaPlayer to exist, which
     * onStart ensures.
     */
    private void playOrStop(final Clip clip) {
        if (!mediaPlayer.isPlaying()) {
            clip.isPlaying = true;
            clipAdapter.setGroup(mClips);
            String path = getExternalCacheDir().getAbsolutePath() + "/audio/" + clip.filename;
            Log.d("file path", path);
            try {
                mediaPlayer.setDataSource(path);
                // prepare is synchronous, so the UI thread waits until the local file is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable file leaves the row idle and the player ready for a new source.
                mediaPlayer.reset();
                clip.isPlaying = false;
                clipAdapter.setGroup(mClips);
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d("onPrepared", mp.getDuration() / 1000 + "秒");
                }
            });

            // Set on each play, so it captures the clip passed in; on completion it resets the
            // player for the next source and clears that row.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        mp.reset();
                    }
                    clip.isPlaying = false;
                    clipAdapter.setGroup(mClips);
                    Log.d("onCompletion", "播放结束");
                }
            });
        } else {
            // Stop branch: the player returns to idle and the row shows not playing.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            clip.isPlaying = false;
            clipAdapter.setGroup(mClips);
            Log.d("onCompletion", "停止播放");
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clips);

        // The receiver is registered before any download can be enqueued, and onDestroy
        // unregisters it.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        completeReceiver = new DownloadCompleteReceiver();
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        Bundle bundle = getIntent().getExtras();
        // Without an album extra, init never runs and no clips are requested.
        if (bundle != null && bundle.containsKey("album")) {
            album = (Album) bundle.getSerializable("album");
            Log.d("album", album.toString());

            actionBar.setTitle(album.name);

            init();
        }
    }

    /**
     * Wires the list, adapter, row click and scroll paging, then requests the first page. The
     * adapter is attached only when the first page arrives.
     */
    private void init() {
        clipList = (ListView) findViewById(R.id.clip_list);

        clipAdapter = new ClipAdapter(ClipsActivity.this, handler);
        clipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Clip clip = (Clip) parent.getItemAtPosition(position);
                // A row tap opens VideoRecordActivity with that clip.
                startActivity(new Intent(ClipsActivity.this, VideoRecordActivity.class).putExtra("clip", clip));
            }
        });

        loadMoreListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Paging is decided only once scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (clips.has_more) {
                        // With the end visible and no request in flight, one fetch starts;
                        // loadStatus then blocks further fetches until onFinish.
                        if (loadMore && !loadStatus) {

                            fetchClipsByAlbumsId();
                            //显示“正在加载”
                            loadingProgressBar.setVisibility(View.VISIBLE);
                            loadingText.setText(getResources().getString(R.string.loadmoreing));
                        }
                    } else {
                        Toast.makeText(ClipsActivity.this, "全部加载完毕!", Toast.LENGTH_SHORT).show();
                        // Once the server reports no more, the listener is removed and the footer
                        // dropped, so no further pages are requested.
                        clipList.setOnScrollListener(null);
                        if (clipList.getFooterViewsCount() > 0) {
                            clipList.removeFooterView(footer);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer: with 20 rows plus footer (21), a first
                // visible index of 15 and 6 visible rows give 21, so loadMore becomes true.
                if (firstVisibleItem == 1) {
                    //第一个可见item索引为1时不加载更多
                    loadMore = false;
                } else {
                    //最后一个可见item到达列表末尾时，认为ListView已被拉到底部
                    loadMore = (firstVisibleItem + visibleItemCount == totalItemCount);
                }
            }
        };
        clipList.setOnScrollListener(loadMoreListener);

        // Inflated here but added to the list only when the first page succeeds.
        footer = View.inflate(this, R.layout.loadmore, null);
        loadingProgressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        loadingText = (TextView) footer.findViewById(R.id.title);

        //列表首次填充数据
        fetchClipsByAlbumsId();
    }

    /**
     * Offset is the number already loaded; after 20 clips the next request asks from offset 20.
     */
    private void fetchClipsByAlbumsId() {
        loadStatus = true;
        RequestParams params = new RequestParams();
        params.put("offset", mClips.size());
        client.fetchClipsByAlbumsId(params, album.id, clipsHandler());
    }

    private ClipsHandler clipsHandler() {
        return new ClipsHandler() {
            @Override
            public void onSuccess(final Clips clips) {

                if (mClips.size() == 0) {
                    // The footer goes in before setAdapter, which ListView required on older
                    // platform versions.
                    clipList.addFooterView(footer);
                    clipList.setAdapter(clipAdapter);
                }

                // Kept for the scroll listener's has_more check.
                ClipsActivity.this.clips = clips;
                for (Clip clip : clips.clips) {
                    mClips.add(clip);
                }
                clipAdapter.setGroup(mClips);
            }

            @Override
            public void onFailure(BaseException e) {
                Log.d(tag, e.getStatusCode() + "<----->" + e.getMessage());
                Toast.makeText(ClipsActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                // Clears the in-flight flag and returns the footer to its idle text, letting the
                // next idle scroll fetch again.
                loadStatus = false;
                loadingProgressBar.setVisibility(View.GONE);
                loadingText.setText(getResources().getString(R.string.loadmore));
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player reset in onStop is used again; onDestroy releases it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    @Override
    protected void onStop() {
        // Stops playback and clears every row's flags, so the list shows no stale playing or
        // loading state on return.
        super.onStop();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
        for (Clip c : mClips) {
            c.isPlaying = false;
            c.isLoading = false;
        }
        clipAdapter.setGroup(mClips);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        if (mediaPlayer != null) {
            // Released only here; onStart creates a new player if the activity starts again.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar's home button closes this screen.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reacts to DownloadManager completion broadcasts for the clip being downloaded.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the broadcast carries no id.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completions of other downloads, and of a clip no longer current, are ignored.
            if (downloadId == completeDownloadId) {
                // Returns null for a download that did not succeed, handled below.
                Uri uri = downloadManager.getUriForDownloadedFile(completeDownloadId);
                // a failed download has no file
                if (uri == null) {
                    clip.isLoading = false;
                    clipAdapter.setGroup(mClips);
                    Toast.makeText(ClipsActivity.this, "音频下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("uri path : ", "" + uri.getPath());
                clip.isLoading = false;
                clipAdapter.setGroup(mClips);
                // Plays through playOrStop, which reads the cache path rather than the returned
                // uri.
                playOrStop(clip);
            }
        }
    }
}
