/*
 * Hands out animation frame paths one per call, looping through them until a deadline set by start
 * and ending once the last cycle after that deadline is done. The next-frame index, the deadline
 * and the latched isEnd flag are the shared state: start resets them and getNextFrame advances
 * them. checkFiles reports whether every frame file is already on disk.
 */
package com.bralefen.virtualimage.info;

import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class VirtualAniInfo {

    /**
     * Position of the next frame to hand out; start resets it to 0, and getNextFrame wraps it back
     * to 0 while time remains.
     */
    private int index = 0;
    //动画帧图片路径
    public CopyOnWriteArrayList<String> aniPaths = new CopyOnWriteArrayList<>();
    //动画结束时间
    public long endTime = -1;
    //动画是否展示完毕
    private boolean isEnd = false;

    public VirtualAniInfo(VirtualAniInfo other) {
        if (other != null) {
            index = other.index;
            aniPaths.addAll(other.aniPaths);
            endTime = other.endTime;
            isEnd = other.isEnd;
        }

    }

    public VirtualAniInfo() {
    }

    //更新数据
    public void updateData(VirtualAniInfo other) {
        if (other != null) {
            index = other.index;
            // Unlike the copy constructor, this shares the other object's path list, so later
            // additions through either object show in both.
            aniPaths = other.aniPaths;
            endTime = other.endTime;
            isEnd = other.isEnd;
        }

    }


    //动画开始播放
    public void start(float duration) {
        index = 0;
        isEnd = false;
        // Converts seconds to milliseconds: a duration of 0.3 gives a deadline 300 ms ahead.
        endTime = SystemClock.elapsedRealtime() + (long) (duration * 1000f);
    }

    public void addPath(String path) {
        if (aniPaths != null) {
            aniPaths.add(path);
        }

    }

    public void addPathList(ArrayList<String> list) {
        if (aniPaths != null) {
            aniPaths.addAll(list);
        }

    }

    /**
     * Example with frames a, b, c and a 1 s run: returns a, b, c, a, b and so on until the second
     * passes, then the rest of the current cycle, then null with isEnd set. Before start, endTime
     * is -1, so the frames play once and then end. An empty list returns null and sets isEnd only
     * after the deadline.
     */
    public String getNextFrame() {
        try {
            //当前时间已经超过播放时间且已经渲染完毕或者图片数量为空
            if ((SystemClock.elapsedRealtime() > endTime && index >= aniPaths.size()) || aniPaths.size() == 0) {
                if (SystemClock.elapsedRealtime() > endTime) {
                    isEnd = true;
                }
                return null;
            } else {
                if (aniPaths == null || aniPaths.isEmpty()) {
                    return null;
                }
                //总时间没有播放完但动画帧数播放完毕了
                if (index >= aniPaths.size()) {
                    index = 0;
                }
                return aniPaths.get(index++);
            }

        } catch (Exception e) {
            return null;
        }


    }

    public boolean isEnd() {
        return isEnd;
    }

    //检测动画帧是否全部下载完毕
    public boolean checkFiles() {
        // True only when the list is non-empty and every path exists; an empty list counts as not
        // ready.
        if (aniPaths != null && aniPaths.size() > 0) {
            for (String pathStr : aniPaths) {
                File file = new File(pathStr);
                if (!file.exists()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
