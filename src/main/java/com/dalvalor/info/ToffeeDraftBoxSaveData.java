/*
 * Holds the parts of a saved draft: the video effect list, the camera info, the seek-bar and
 * particle actions, the clip play order, and the paths for background music, the mixed video and
 * the cover.
 */
package com.dalvalor.info;

import com.qihoo.visualeffect.VideoEffectBean;
import com.dalvalor.db.CameraInfo;
import com.dalvalor.view.ToffeeEffectSeekBgView;

import java.util.ArrayList;
import java.util.List;

public class ToffeeDraftBoxSaveData {
    public List<VideoEffectBean> effectBeanList;

    public CameraInfo cameraInfo;
    public ArrayList<String> playList;//记录草稿箱小视频的播放顺序
    public List<ToffeeEffectSeekBgView.Action> actions;
    public List<ToffeeEffectSeekBgView.Action> particleActionList;
    public String mAudioPath = null;//背景音乐路径
    public String mVideoMixPath = null;//composite mix all video.
    public String mCoverPath = null; //草稿箱封面
}
