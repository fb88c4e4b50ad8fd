package com.alberex.lepai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alberex.lepai.R;
import com.alberex.lepai.entity.Album;

/** Album rows: the album's name and its creator's. */
public class AlbumAdapter extends GroupAdapter<Album> {

    public AlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_album, parent, false);
        }
        Album album = group.get(position);
        ((TextView) convertView.findViewById(R.id.album_name)).setText(album.name);
        ((TextView) convertView.findViewById(R.id.album_creator)).setText(album.creator == null ? "" : album.creator.name);
        return convertView;
    }
}
