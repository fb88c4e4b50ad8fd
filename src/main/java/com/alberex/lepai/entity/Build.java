package com.alberex.lepai.entity;

public class Build {
    public int version_code;
    public String url;
    public String changelog;
}
