package com.alberex.lepai.handler;

import com.alberex.lepai.entity.Albums;

/** Reads {"error": 0, "albums": {...}} into a Albums. */
public class AlbumsHandler extends JsonResponseHandler<Albums> {

    public AlbumsHandler() {
        super("albums", Albums.class);
    }
}
