package com.alberex.lepai.entity;

import java.io.Serializable;

public class Creator implements Serializable {
    public String name;
}
