package com.alberex.lepai.entity;

import java.io.Serializable;

public class Album implements Serializable {
    public int id;
    public String name;
    public Creator creator;
}
