package com.alberex.lepai.entity;

import java.util.ArrayList;

public class Albums {
    public ArrayList<Album> albums = new ArrayList<Album>();
}
