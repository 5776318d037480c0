/*
 * Plain holder for one song download: two file paths, a song id, total and current progress, and a
 * MusicDownLoaderManager.DownLoadCallBack reference.
 */
package com.bralefen.music.bean;

import com.bralefen.music.helper.MusicDownLoaderManager;

public class DownLoadBean {
    public String musicPath;
    public String lyricspath;
    public long totalProgress;
    public long currentProgress;
    public String songid;
    public MusicDownLoaderManager.DownLoadCallBack downLoadCallBack;
}
