package com.alberex.lepai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alberex.lepai.R;
import com.alberex.lepai.entity.Clip;

/**
 * Clip rows: the clip's name and a play button that shows whether its audio is loading, playing or
 * idle, and hands taps to the screen's ButtonOnClickHandler.
 */
public class ClipAdapter extends GroupAdapter<Clip> {

    public interface ButtonOnClickHandler {
        void onClickPlay(Clip clip);
    }

    private final ButtonOnClickHandler handler;

    public ClipAdapter(Context context, ButtonOnClickHandler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_clip, parent, false);
        }
        final Clip clip = group.get(position);
        ((TextView) convertView.findViewById(R.id.clip_name)).setText(clip.name);
        Button play = (Button) convertView.findViewById(R.id.clip_play);
        play.setText(clip.isLoading ? R.string.clip_loading : clip.isPlaying ? R.string.clip_stop : R.string.clip_play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.onClickPlay(clip);
            }
        });
        return convertView;
    }
}
