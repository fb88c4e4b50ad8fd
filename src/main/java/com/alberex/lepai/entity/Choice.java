package com.alberex.lepai.entity;

import java.util.ArrayList;

public class Choice {
    public ArrayList<Clip> clips = new ArrayList<Clip>();
    public ArrayList<Album> albums = new ArrayList<Album>();
}
