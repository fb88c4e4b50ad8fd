package com.alberex.lepai.entity;

import java.io.Serializable;

public class Film implements Serializable {
    public int id;
    /** The blob id of the cover image, also its file name in the image cache. */
    public String cover;
    public String sns_url;
    /** Milliseconds since the epoch. */
    public long created_at;
}
