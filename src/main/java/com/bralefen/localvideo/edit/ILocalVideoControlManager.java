package com.bralefen.localvideo.edit;

import com.bralefen.localvideo.edit.callback.ILocalVideoControlListener;

import java.util.ArrayList;

/**
 * The short-video plug-in's drafts as the host sees them: save or delete a draft, open one again
 * in the plug-in's editor, and the drafts held in memory.
 */
public interface ILocalVideoControlManager {

    void doSaveDraft(String videoId, String title, ArrayList<String> labels, ILocalVideoControlListener callback);

    void startEditVideo(String videoId, String title, ArrayList<String> labels, String from, boolean goFocus, boolean hideUpload);

    void doDelDraft(String videoId, ILocalVideoControlListener callback);

    ArrayList<String> getVideoIds();

    void release(String videoId);

    void releaseAll();
}
