package com.alberex.lepai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alberex.lepai.R;
import com.alberex.lepai.entity.Film;
import com.alberex.lepai.exception.BaseException;
import com.alberex.lepai.handler.FilmHandler;
import com.alberex.lepai.persistence.Preferences;
import com.alberex.lepai.util.TimeUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One of my films, opened with the "film" extra: its cover and age. Share opens ShareActivity and
 * returns "shared"=true; delete removes it on the server and returns "shared"=false.
 */
public class FilmDetailActivity extends BaseActivity {

    private SharedPreferences prefs;
    private Film film;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_detail);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        film = (Film) getIntent().getSerializableExtra("film");

        ImageLoader.getInstance().displayImage(client.fetchBlobs(film.cover), (ImageView) findViewById(R.id.cover));
        ((TextView) findViewById(R.id.time)).setText(TimeUtil.timeFormat(film.created_at));

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FilmDetailActivity.this, ShareActivity.class).putExtra("film", film));
                finishWith(true);
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                client.deleteFilm(new RequestParams(), Preferences.getToken(prefs), film.id, new FilmHandler() {
                    @Override
                    public void onSuccess(Film deleted) {
                        finishWith(false);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        Toast.makeText(FilmDetailActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void finishWith(boolean shared) {
        setResult(RESULT_OK, new Intent().putExtra("shared", shared));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
