package com.alberex.lepai.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.alberex.lepai.R;
import com.alberex.lepai.adapter.AlbumAdapter;
import com.alberex.lepai.adapter.ClipAdapter;
import com.alberex.lepai.entity.Album;
import com.alberex.lepai.entity.Albums;
import com.alberex.lepai.entity.Clip;
import com.alberex.lepai.entity.Clips;
import com.alberex.lepai.exception.BaseException;
import com.alberex.lepai.handler.AlbumsHandler;
import com.alberex.lepai.handler.ClipsHandler;
import com.alberex.lepai.widget.FixedListView;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Searches albums and clips by a keyword. An album opens its clips, a clip the recording screen,
 * and a clip's play button streams its audio from the server.
 */
public class SearchActivity extends BaseActivity {

    private EditText keywordText;
    private AlbumAdapter albumAdapter;
    private ClipAdapter clipAdapter;
    private ArrayList<Clip> clips = new ArrayList<Clip>();
    private MediaPlayer mediaPlayer;

    private ClipAdapter.ButtonOnClickHandler handler = new ClipAdapter.ButtonOnClickHandler() {
        @Override
        public void onClickPlay(final Clip clip) {
            boolean tappedAgain = clip.isPlaying || clip.isLoading;
            stop();
            if (tappedAgain) {
                return;
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(client.fetchBlobs(clip.filename));
            } catch (IOException e) {
                Toast.makeText(SearchActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    clip.isLoading = false;
                    clip.isPlaying = true;
                    clipAdapter.setGroup(clips);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            mediaPlayer.prepareAsync();
            clip.isLoading = true;
            clipAdapter.setGroup(clips);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        keywordText = (EditText) findViewById(R.id.keyword);

        FixedListView albumList = (FixedListView) findViewById(R.id.album_list);
        albumAdapter = new AlbumAdapter(this);
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Album album = (Album) parent.getItemAtPosition(position);
                startActivity(new Intent(SearchActivity.this, ClipsActivity.class).putExtra("album", album));
            }
        });

        FixedListView clipList = (FixedListView) findViewById(R.id.clip_list);
        clipAdapter = new ClipAdapter(this, handler);
        clipList.setAdapter(clipAdapter);
        clipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Clip clip = (Clip) parent.getItemAtPosition(position);
                startActivity(new Intent(SearchActivity.this, VideoRecordActivity.class).putExtra("clip", clip));
            }
        });

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(keywordText.getText().toString().trim());
            }
        });
    }

    private void search(String keyword) {
        if (keyword.isEmpty()) {
            Toast.makeText(this, R.string.search_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        stop();
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        client.searchAlbums(params, new AlbumsHandler() {
            @Override
            public void onSuccess(Albums albums) {
                albumAdapter.setGroup(albums.albums);
            }

            @Override
            public void onFailure(BaseException e) {
                Toast.makeText(SearchActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        client.searchClips(params, new ClipsHandler() {
            @Override
            public void onSuccess(Clips result) {
                clips = result.clips;
                clipAdapter.setGroup(clips);
            }

            @Override
            public void onFailure(BaseException e) {
                Toast.makeText(SearchActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Stops and releases the player, and shows every clip idle. */
    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        for (Clip clip : clips) {
            clip.isLoading = false;
            clip.isPlaying = false;
        }
        clipAdapter.setGroup(clips);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
