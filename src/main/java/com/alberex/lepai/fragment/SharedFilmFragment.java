/*
 * Shows the signed-in user's shared films in a grid and opens a detail screen when one is tapped.
 * Once the activity exists, the list is cleared and fetched using the stored token. With no token,
 * the grid is hidden and a not-logged-in tip is shown instead. Server results are appended to
 * mFilms and handed to the adapter, and they decide whether the grid or the tip text is visible.
 * When the detail screen returns OK, the fragment either closes the host with OK (if the screen
 * reports sharing) or runs a fresh clear-and-fetch.
 */
package com.alberex.lepai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alberex.lepai.R;
import com.alberex.lepai.activity.FilmDetailActivity;
import com.alberex.lepai.adapter.FilmAdapter;
import com.alberex.lepai.entity.Film;
import com.alberex.lepai.entity.Films;
import com.alberex.lepai.exception.BaseException;
import com.alberex.lepai.handler.FilmsHandler;
import com.alberex.lepai.persistence.Preferences;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class SharedFilmFragment extends BaseFragment {

    private GridView gridView;
    private TextView tipsText;
    private FilmAdapter adapter;

    /**
     * Collects films across fetch responses. Every caller of fetchFilms clears it first, so a
     * reload does not duplicate entries.
     */
    private ArrayList<Film> mFilms = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shared_grid, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        tipsText = (TextView) view.findViewById(R.id.tips_view);
        adapter = new FilmAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Film film = (Film) parent.getItemAtPosition(position);
                // onActivityResult matches request code 257, so the two must change together. The
                // tapped Film is passed as the "film" extra.
                startActivityForResult(new Intent(getActivity(), FilmDetailActivity.class)
                        .putExtra("film", film), 257);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing before the fetch keeps a recreated view from showing films left over from an
        // earlier load.
        mFilms.clear();
        fetchFilms();
    }

    private void fetchFilms(){
        // prefs and client come from BaseFragment. isEmpty treats both a missing token (null from
        // getToken) and an empty one as logged out.
        if(!TextUtils.isEmpty(Preferences.getToken(prefs))){
            RequestParams params = new RequestParams();
            params.put("token", Preferences.getToken(prefs));
            client.fetchFilms(params, filmsHandler());
        }else{
            tipsText.setText(getString(R.string.no_login));
            gridView.setVisibility(View.GONE);
        }
    }

    private FilmsHandler filmsHandler(){
        return new FilmsHandler() {
            @Override
            public void onSuccess(Films films) {
                Log.d("", "" + films);
                // Films are appended, not replaced. A response with no film list switches to the
                // no-shared tip only if nothing is loaded yet; otherwise the current grid stays as
                // it is.
                if (films != null && films.films != null) {
                    for (Film f : films.films)
                        mFilms.add(f);
                    // A successful response whose list is empty still ends here with the no-shared
                    // tip.
                    if (mFilms.size() > 0) {
                        adapter.setGroup(mFilms);
                        gridView.setVisibility(View.VISIBLE);
                        tipsText.setVisibility(View.GONE);
                    }else {
                        gridView.setVisibility(View.GONE);
                        tipsText.setVisibility(View.VISIBLE);
                        tipsText.setText(getString(R.string.no_shared));
                    }
                }else if(mFilms.size() == 0){
                    gridView.setVisibility(View.GONE);
                    tipsText.setVisibility(View.VISIBLE);
                    tipsText.setText(getString(R.string.no_shared));
                }
            }

            @Override
            public void onFailure(BaseException exception) {
                // Concatenating with "" turns a null message into the text "null" rather than
                // failing.
                Toast.makeText(getActivity(), "" + exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the detail screen reports "shared", that result is passed on to the host activity
        // and the host is closed. Any other OK result reloads the grid.
        if(resultCode == Activity.RESULT_OK&&requestCode == 257) {
            if (data.getBooleanExtra("shared", false)) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }else {
                mFilms.clear();
                fetchFilms();
            }
        }
    }
}
