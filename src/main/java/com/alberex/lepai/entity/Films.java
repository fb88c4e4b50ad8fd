package com.alberex.lepai.entity;

import java.util.ArrayList;

public class Films {
    public ArrayList<Film> films;
}
