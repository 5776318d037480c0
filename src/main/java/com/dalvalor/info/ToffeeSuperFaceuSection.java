/*
 * Builds one section of an animated sticker from a JSON object and keeps its playback state.
 * parseJSon reads the section name and tip, then walks the keys of the nested filterlist object.
 * For each recognized key it stores a folder name, music settings or a beauty level, and it
 * records the key in mFilerList only when the value passes that key's check. Unknown keys are
 * ignored. reset clears mFrameIndex and mHasPlayMusic, and needPlayMusic uses mHasPlayMusic
 * together with the loop flag to decide whether music should start.
 */
package com.dalvalor.info;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ToffeeSuperFaceuSection
{
    private static final String TAG = "SuperFaceuSection";
    public String mSectionName;//区间的名字
    public boolean mHasStart = false;

    //当前section 对应的Faceu
    public String mFaceuFolderName;//section的faceu贴纸名称； 可以为空
    //当前section 对应的 地标
    public String mSceneFolderName;//section的地标贴纸名称；  可以为空
    //当前section 对应的 pelnotec
    public String mPelnotecFolderName;//section的fabby贴纸名称；  可以为空
    //当前section 对应的 Mask
    public String mMaskFolderName;//section的Mask贴纸名称；  可以为空
    //当前section 对应的 Morph
    public String mMorphFolderName;//section的Morph贴纸名称；  可以为空
    //当前section 对应的 Faceu3D
    public String mFaceu3DFolderName;//section的Faceu3D贴纸名称；  可以为空

    public String mLocalFilterName;
    public String mFilterFolderName;

    /**
     * Holds the filterlist keys whose values passed the checks in parseJSon, in iteration order,
     * so a caller can tell which effect types this section uses.
     */
    public List<String> mFilerList = new ArrayList<String>();//包含的filter  的list

    //section对应一个文本提示， 可以为""
    public String mTip;
    public boolean mHasShowTip = false;
    //section 对应的音频
    public String mMusicPath;
    /**
     * Starts true; parseJSon leaves it true for a music entry and for a music_v1 entry without a
     * loop value.
     */
    public boolean mIsMusicLoop = true;

    public boolean mHasPlayMusic = false;

    public long mStartTime;//开始时间

    /**
     * parseJSon can only clear this flag and never sets it back, so one qualifying entry is enough
     * to turn it off.
     */
    public boolean mPauseMusicWhenNoFace = true; //无人脸时是否暂停音乐

    /**
     * -1 means no level. parseJSon stores whatever filterlist holds, but lists beautybar only when
     * the value lies in 0..100.
     */
    public int mBeautyBar = -1;

    public int mFrameIndex = 0;//动画开始计数，播放到第几帧

    /**
     * Returns null for a null argument. The section is created before anything that can throw, so
     * if filterlist is missing, filterList is null and keys() throws. The exception is only
     * logged, and the section comes back with just its name and tip set.
     */
    public static ToffeeSuperFaceuSection parseJSon(JSONObject stickerJ)
    {
        ToffeeSuperFaceuSection section = null;
        if(stickerJ != null)
        {
            try
            {
                section = new ToffeeSuperFaceuSection();
                // optString yields an empty string for a missing key, so the name and tip are not
                // null after parsing.
                section.mSectionName = stickerJ.optString("sectionname");

                section.mTip = stickerJ.optString("tips");

                JSONObject filterList = stickerJ.optJSONObject("filterlist");
                Iterator keys = filterList.keys();
                // For folder-name keys the field is assigned even when empty, but the key joins
                // mFilerList only when the value is non-empty.
                while(keys!= null && keys.hasNext())
                {
                    String key = (String)keys.next();
                    if("faceu".equals(key))
                    {
                        section.mFaceuFolderName = filterList.optString(key);
                        if(!TextUtils.isEmpty(section.mFaceuFolderName))
                        {
                            section.mFilerList.add(key);
                        }
                    }
                    else if("scene".equals(key))
                    {
                        section.mSceneFolderName = filterList.optString(key);
                        if(!TextUtils.isEmpty(section.mSceneFolderName))
                        {
                            section.mFilerList.add(key);
                            // Scene, like pelnotec below, turns off pausing music when no face is
                            // seen.
                            section.mPauseMusicWhenNoFace = false;
                        }
                    }
                    else if("pelnotec".equals(key))
                    {
                        section.mPelnotecFolderName = filterList.optString(key);
                        if(!TextUtils.isEmpty(section.mPelnotecFolderName))
                        {
                            section.mFilerList.add(key);
                            section.mPauseMusicWhenNoFace = false;
                        }
                    }
                    else if("mask".equals(key))
                    {
                        section.mMaskFolderName = filterList.optString(key);
                        if(!TextUtils.isEmpty(section.mMaskFolderName))
                        {
                            section.mFilerList.add(key);
                        }
                    }
                    else if("morph".equals(key))
                    {
                        section.mMorphFolderName = filterList.optString(key);
                        if(!TextUtils.isEmpty(section.mMorphFolderName))
                        {
                            section.mFilerList.add(key);
                        }
                    }
                    else if("music".equals(key))
                    {
                        // A plain music entry always loops; music_v1 below is the form that can
                        // turn looping off.
                        String musicName = filterList.optString(key);
                        if(!TextUtils.isEmpty(musicName))
                        {
                            section.mMusicPath = musicName;
                            section.mIsMusicLoop = true;
                            section.mFilerList.add(key);
                        }
                    }
                    else if("music_v1".equals(key))
                    {
                        JSONObject music_v1_j =
                                filterList.optJSONObject(key);
                        if(music_v1_j != null)
                        {
                            String musicName = music_v1_j.optString("name");
                            if(!TextUtils.isEmpty(musicName))
                            {
                                section.mMusicPath = musicName;
                                section.mIsMusicLoop = true;

                                // Only a loop value of exactly 1 keeps looping. For example
                                // {"name":"a.mp3","loop":0} gives false, while leaving out loop
                                // keeps it true.
                                if(music_v1_j.has("loop"))
                                {
                                    int loop = music_v1_j.optInt("loop");
                                    boolean isLoop = loop == 1;
                                    section.mIsMusicLoop = isLoop;
                                }

                                section.mFilerList.add(key);
                            }
                        }
                    }
                    else if("beautybar".equals(key))
                    {
                        // With the -1 fallback, a missing or non-numeric value reads as -1 and is
                        // not listed. A value of 80 is stored and listed, while 150 is stored but
                        // not listed.
                        section.mBeautyBar = filterList.optInt("beautybar", -1);
                        if(section.mBeautyBar >= 0 && section.mBeautyBar <= 100)
                        {
                            section.mFilerList.add(key);
                        }
                    }
                    else if("localfilter".equals(key))
                    {
                        section.mLocalFilterName = filterList.optString(key);
                        if(!TextUtils.isEmpty(section.mLocalFilterName))
                        {
                            section.mFilerList.add(key);
                        }
                    }
                    else if("filter".equals(key))
                    {
                        section.mFilterFolderName = filterList.optString(key);
                        if(!TextUtils.isEmpty(section.mFilterFolderName))
                        {
                            section.mFilerList.add(key);
                        }
                    }
                    else if("faceu3d".equals(key))
                    {
                        section.mFaceu3DFolderName = filterList.optString(key);
                        if(!TextUtils.isEmpty(section.mFaceu3DFolderName))
                        {
                            section.mFilerList.add(key);
                        }
                    }

                }
            }
            catch (Exception e)
            {
                Log.d(TAG, "parse e " + e.toString());
            }
        }
        return section;
    }

    /**
     * Looping music may always start, and one-shot music only until mHasPlayMusic is set. With
     * loop false, not yet played gives true and already played gives false.
     */
    public boolean needPlayMusic()
    {
        return mIsMusicLoop || !mHasPlayMusic;
    }

    /**
     * Lets the section run again from its first frame and lets one-shot music play once more.
     * mHasShowTip and mHasStart keep their values.
     */
    public void reset()
    {
        mFrameIndex = 0;
        mHasPlayMusic = false;
    }
}
