package com.alberex.lepai.entity;

public class Profile {
    public int id;
    public String portrait;
    public String nickname;
    public String username;
    public String name;
}
