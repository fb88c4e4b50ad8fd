package com.alberex.lepai.entity;

import java.io.Serializable;

public class Clip implements Serializable {
    public int id;
    public String name;
    /** The blob id of the clip's audio, also its file name in the audio cache. */
    public String filename;
    public boolean isLoading;
    public boolean isPlaying;
}
