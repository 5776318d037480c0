/*
 * Plain holder for one goods entry of a set, identified by the string fields ID and tabID, with a
 * name and gender; all four start null and have only getters and setters.
 */
package com.bralefen.virtualimage.info;

/**
 * 商品套装商品实体
 */
public class VirtualMallMapItemInfo {
    private String gender;
    private String ID;
    private String tabID;
    private String name;

    public String getGender() {
        return gender;
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getTabID() {
        return tabID;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTabID(String tabID) {
        this.tabID = tabID;
    }
}
