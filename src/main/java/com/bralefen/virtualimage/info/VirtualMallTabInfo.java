/*
 * Describes one tab of the mall: its type, string id, name, visibility flag and version, the item
 * list it shows and a free-form data slot. isSet and isOnesies classify a tab from its type and
 * its id.
 */
package com.bralefen.virtualimage.info;

import android.text.TextUtils;

import java.util.List;

public class VirtualMallTabInfo {

    /** * 套装 */
    public static final int TYPE_SET = 1;
    /** * 普通item */
    public static final int TYPE_NORMAL = 2;
    /** * 我的 */
    public static final int TYPE_MINE = -1;

    private int type;
    private String tabName;
    private String tabID;
    private List<VirtualMallItemInfo> mList;
    /**
     * Defaults to 1, unlike the isShow fields of the other beans in this package, which start at
     * 0.
     */
    private int isShow = 1;
    private long version;
    /**
     * Public and typed as Object, so callers must know what they stored and cast it back
     * themselves.
     */
    public Object data;

    public Object getData() {
        return data;
    }

    public int getIsShow() {
        return isShow;
    }

    public List<VirtualMallItemInfo> getList() {
        return mList;
    }

    public String getTabID() {
        return tabID;
    }

    public String getTabName() {
        return tabName;
    }

    public int getType() {
        return type;
    }

    public long getVersion() {
        return version;
    }

    public boolean isOnesies() {
        // Compares as strings with TextUtils.equals, so a null tabID yields false instead of
        // throwing.
        return TextUtils.equals(tabID, "7");
    }

    public boolean isSet() {
        return type == TYPE_SET;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setList(List<VirtualMallItemInfo> list) {
        mList = list;
    }

    public void setTabID(String tabID) {
        this.tabID = tabID;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
