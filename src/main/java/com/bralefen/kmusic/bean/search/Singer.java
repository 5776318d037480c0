package com.bralefen.kmusic.bean.search;

/** A singer of the catalogue: id, name and picture. */
public class Singer {
    public String singerid;
    public String name;
    public String icon;
}
