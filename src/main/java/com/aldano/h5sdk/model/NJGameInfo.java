package com.aldano.h5sdk.model;

/** A game that the exit dialog recommends (the game centre's signout_list). */
public class NJGameInfo {
    private String game_name;
    private String icon;
    private String game_url;

    public String getGame_name() { return game_name; }
    public String getIcon() { return icon; }
    public String getGame_url() { return game_url; }
}
