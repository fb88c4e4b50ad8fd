package com.alberex.lepai.handler;

import com.alberex.lepai.entity.Film;

/** Reads {"error": 0, "film": {...}} into a Film. */
public class FilmHandler extends JsonResponseHandler<Film> {

    public FilmHandler() {
        super("film", Film.class);
    }
}
