package com.alberex.lepai.entity;

import java.util.ArrayList;

public class Clips {
    public ArrayList<Clip> clips = new ArrayList<Clip>();
    public boolean has_more;
}
