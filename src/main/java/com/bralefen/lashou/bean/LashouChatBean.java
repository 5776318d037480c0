/*
 * Serializable holder for border, medal and noble id strings plus the left and right text
 * background file paths and their Drawables.
 */
package com.bralefen.lashou.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class LashouChatBean implements Serializable {

    public String border;
    public String medal;
    public String nobleid;

    public String leftTextBgFilePath;
    public String rightTextBgFilePath;
    public Drawable leftTextBg;
    public Drawable rightTextBg;

}
