package com.bralefen.main.exploretag.manager.easytagdragview.bean;

/** One tag of the tag editor; the id tells tags apart. */
public interface Tip {
    void setId(int id);

    int getId();
}
