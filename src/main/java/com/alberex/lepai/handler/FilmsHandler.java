package com.alberex.lepai.handler;

import com.alberex.lepai.entity.Films;

/** Reads {"error": 0, "films": {...}} into a Films. */
public class FilmsHandler extends JsonResponseHandler<Films> {

    public FilmsHandler() {
        super("films", Films.class);
    }
}
