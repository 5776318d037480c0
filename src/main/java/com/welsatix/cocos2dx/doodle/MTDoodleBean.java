package com.welsatix.cocos2dx.doodle;

/** One doodle drawn on the doodle layer: a gift's animation (type, files) or a drawn path file. */
public class MTDoodleBean implements Cloneable {
    public int type;
    public String giftid;
    public String animFile;
    public String animList;
    public String path;

    @Override
    public MTDoodleBean clone() {
        try {
            return (MTDoodleBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
