package com.alberex.lepai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alberex.lepai.ApiClient;
import com.alberex.lepai.R;
import com.alberex.lepai.entity.Film;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Film cells: the film's cover, loaded from the server's blobs. */
public class FilmAdapter extends GroupAdapter<Film> {

    public FilmAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_film, parent, false);
        }
        ImageLoader.getInstance().displayImage(ApiClient.getInstance().fetchBlobs(group.get(position).cover),
                (ImageView) convertView.findViewById(R.id.film_cover));
        return convertView;
    }
}
