package com.alberex.lepai.handler;

import com.alberex.lepai.entity.Clips;

/** Reads {"error": 0, "clips": {...}} into a Clips. */
public class ClipsHandler extends JsonResponseHandler<Clips> {

    public ClipsHandler() {
        super("clips", Clips.class);
    }
}
