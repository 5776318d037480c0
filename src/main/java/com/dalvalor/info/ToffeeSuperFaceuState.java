/*
 * Describes a change from one named section to another, read from JSON: the old and new section
 * names, the trigger type and scope, a duration and a frame count.
 */
package com.dalvalor.info;

import org.json.JSONObject;

public class ToffeeSuperFaceuState
{
    public String mOldSectionName;//区间的名字
    public String mNewSectionName;//区间的名字

    public int mTriggerType;//触发动画的方式
    public int mTriggerScope;//触发范围

    public long mDuration;


    public int mFrameCount = 0;

    /**
     * Returns null for null input. Missing keys read as empty strings or 0, and exceptions are
     * swallowed so the partly filled object is still returned.
     */
    public static ToffeeSuperFaceuState parseJSon(JSONObject stickerJ)
    {
        ToffeeSuperFaceuState session = null;
        if(stickerJ != null)
        {
            try
            {
                session = new ToffeeSuperFaceuState();
                session.mOldSectionName = stickerJ.optString("oldsection");
                session.mNewSectionName = stickerJ.optString("newsection");

                session.mTriggerType = 0;//不写默认为0
                if(stickerJ.has("triggertype"))
                    session.mTriggerType = stickerJ.optInt("triggertype");

                session.mDuration = stickerJ.optLong("sectionduration");
                session.mTriggerScope = stickerJ.optInt("triggerscope");
                session.mFrameCount = stickerJ.optInt("frame_count");
            }
            catch (Exception e)
            {
            }
        }

        return session;
    }
}
