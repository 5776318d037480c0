package com.welsatix.ogre.edit;

import java.util.ArrayList;
import java.util.List;

/** A resource folder (root) and the ids of the items to load from it. */
public class EDSceneItemInfo {
    public String root = "";
    public List<String> IdArray = new ArrayList<>();

    public void setRoot(String root) {
        this.root = root;
    }

    public void setIdArray(List<String> idArray) {
        IdArray = idArray;
    }
}
