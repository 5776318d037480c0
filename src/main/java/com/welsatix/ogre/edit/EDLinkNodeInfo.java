/*
 * Holds one role node's settings in public fields that serialInfo turns into JSON through
 * MTJSONUtils; callers set the strings, flags and transform through setters and fill the two lists
 * through the getters, which return the live lists.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;

import java.util.ArrayList;
import java.util.List;

/** A role node of the scene: its resources, driving flags and transform, sent to the engine as JSON. */
public class EDLinkNodeInfo {
    public String sceneStyle = "";
    public String uniqueName = "";
    /**
     * Both lists start empty and have no setters, so items are added to the list the getter
     * returns.
     */
    public List<String> IdArray = new ArrayList<>();
    public List<EDSceneItemInfo> SceneItemSet = new ArrayList<>();
    public boolean animoji;
    public boolean ges_animo;
    public boolean poseTransDrive;
    /**
     * Null until setTransform is called.
     */
    public EDTransformInfo transform;

    public static String serialInfo(EDLinkNodeInfo info) {
        // A null info gives null rather than JSON text.
        return info == null ? null : MTJSONUtils.toJson(info);
    }

    public void setSceneStyle(String sceneStyle) { this.sceneStyle = sceneStyle; }
    public void setUniqueName(String uniqueName) { this.uniqueName = uniqueName; }
    public List<String> getIdArray() { return IdArray; }
    public List<EDSceneItemInfo> getSceneItemSet() { return SceneItemSet; }
    public boolean isAnimoji() { return animoji; }
    public void setAnimoji(boolean animoji) { this.animoji = animoji; }
    public boolean isGes_animo() { return ges_animo; }
    public void setGes_animo(boolean ges_animo) { this.ges_animo = ges_animo; }
    public boolean isPoseTransDrive() { return poseTransDrive; }
    public void setPoseTransDrive(boolean poseTransDrive) { this.poseTransDrive = poseTransDrive; }
    public void setTransform(EDTransformInfo transform) { this.transform = transform; }
}
