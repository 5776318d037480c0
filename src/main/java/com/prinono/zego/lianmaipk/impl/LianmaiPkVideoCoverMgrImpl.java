/*
 * Keeps a list of video-cover controllers for a link-mic PK and drives their visibility, anchor
 * data and mute state from the last PK controller given to it. applyController and
 * showMatchingCovers both store the controller they receive. refresh and startCountDown replay
 * them on that stored value, so both do nothing until one of them has been called with a non-null
 * controller. Covers join through addController and leave through removeController, and every pass
 * skips null entries.
 */
package com.prinono.zego.lianmaipk.impl;

import android.text.TextUtils;

import com.bralefen.user.UserUtilsLite;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;

import java.util.ArrayList;
import java.util.List;

public class LianmaiPkVideoCoverMgrImpl implements LianmaiPkVideoCoverManager{
    /**
     * Registered covers in insertion order. addController refuses null, so findController can call
     * getUid on each entry without a null check.
     */
    private List<LianmaiPkVideoCoverController> controllers=new ArrayList<>();
    /**
     * Last non-null PK controller passed to applyController or showMatchingCovers; null until one
     * of them runs.
     */
    private LianmaiPkController pkController;

    /**
     * Clears the muted flag on every cover. applyController uses it when the host is active and
     * then returns without touching anchors or visibility.
     */
    private void muteAll(){
        for (LianmaiPkVideoCoverController controller:
                controllers) {
            if(controller==null){
                continue;
            }
            controller.setMuted(false);
        }
    }

    @Override
    public void hideAll() {
        for (LianmaiPkVideoCoverController controller:
                controllers) {
            if(controller==null){
                continue;
            }
            controller.hide();
        }
    }

    /**
     * When the host is not active, each cover gets its anchor, is shown, and is muted unless its
     * uid equals the current user's uid. A null pkController leaves every cover unchanged; any
     * other is kept, and refresh and startCountDown apply it again.
     */
    public void applyController(LianmaiPkController pkController) {
        if(pkController==null) return;
        this.pkController=pkController;
        if(pkController.isHostActive()){
            muteAll();
            return;
        }
        String uid= UserUtilsLite.getUid();
        for (LianmaiPkVideoCoverController controller:
                controllers) {
            if(controller==null){
                continue;
            }
            String controllerUid=controller.getUid();
            // The anchor is looked up by each cover's own uid, and the result replaces that
            // cover's anchor on every pass.
            controller.setAnchorBean(pkController.getAuchorBean(controllerUid));
            controller.show();
            controller.setMuted(!TextUtils.equals(uid,controllerUid));
        }
    }

    //pk 北匹配uid的显示，未匹配的隐藏
    public void showMatchingCovers(LianmaiPkController pkController) {
        if(pkController==null) return;
        this.pkController=pkController;
        for (LianmaiPkVideoCoverController controller:
                controllers) {
            if(controller==null){
                continue;
            }
            if(pkController.containsUid(controller.getUid())){
                controller.show();
            }else{
                controller.hide();
            }
        }
    }

    @Override
    public void startCountDown() {
        // Re-applies the stored controller's uid set, showing matching covers and hiding the rest.
        showMatchingCovers(pkController);
    }

    @Override
    public LianmaiPkVideoCoverController findController(String uid) {
        for (LianmaiPkVideoCoverController controller:
                controllers) {
            // A match needs both uids non-empty, so a null or empty uid never finds a cover even
            // when a cover's uid is also empty. If two covers share a uid, the earlier-added one
            // wins.
            if(!TextUtils.isEmpty(controller.getUid())&&!TextUtils.isEmpty(uid)&&TextUtils.equals(controller.getUid(),uid)){
                return controller;
            }
        }
        return null;
    }

    @Override
    public void addController(LianmaiPkVideoCoverController controller) {
        if(controller==null){
            return;
        }
        this.controllers.add(controller);
    }

    @Override
    public void removeController(LianmaiPkVideoCoverController controller) {
        // Removes the first equal entry; a controller that was never added leaves the list
        // unchanged.
        this.controllers.remove(controller);
    }

    @Override
    public void refresh() {
        applyController(pkController);
    }

    @Override
    public void resetMute() {
        for (LianmaiPkVideoCoverController controller:
                controllers) {
            if(controller==null){
                continue;
            }
            // Turns audio off on every cover, which is separate from the muted flag that
            // applyController and muteAll set.
            controller.setAudioEnabled(false);
        }
    }
}
