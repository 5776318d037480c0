package com.bralefen.bean;

/**
 * Per-level switches: whether the level is enabled, locked for viewing, and visible.
 */
public class UserLevelConfigType {
    public int level;           //等级
    public boolean enabled;     //是否启用
    public boolean locked;      //是否锁定观看
    public boolean visible;     //是否显示
}
