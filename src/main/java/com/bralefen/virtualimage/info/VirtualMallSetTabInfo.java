/*
 * Describes a mall tab that presents goods as groups: the tab's id, name, type, visibility flag
 * and version, plus a list of GroupBean entries. Each GroupBean carries its own display images,
 * gender, amount and visibility, and refers to its goods only by string, whereas
 * VirtualMallItemInfo holds VirtualGoodsInfo objects.
 */
package com.bralefen.virtualimage.info;

import java.util.List;

/**
 * 商城商品套装实体
 */
public class VirtualMallSetTabInfo {

    private int type;
    /**
     * Null until setGroup is called; nothing here creates an empty list.
     */
    private List<GroupBean> group;
    /**
     * An int here, while VirtualMallTabInfo keeps its tab id as a String, so moving a value
     * between the two needs a conversion such as String.valueOf.
     */
    private int tabId;
    private String tabName;
    private int isShow;
    /**
     * An int here, whereas VirtualMallTabInfo.version is a long; an int widens to long without
     * loss, but the reverse can overflow.
     */
    private int version;

    public List<GroupBean> getGroup() {
        return group;
    }

    public int getIsShow() {
        return isShow;
    }

    public int getTabId() {
        return tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public void setGroup(List<GroupBean> group) {
        this.group = group;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Static nested class, so instances need no enclosing VirtualMallSetTabInfo; it shares most
     * fields with VirtualMallItemInfo, but the name field is groupName and there is no expiry
     * time, selection flag or tab type.
     */
    public static class GroupBean {
        private int groupId;
        private String groupName;
        private String gender;
        private String icon;
        private String rightIcon;
        private String corner;
        private String border;
        private int isShow;
        private int amount;
        /**
         * Goods as plain strings rather than objects; null until setGoods is called.
         */
        private List<String> goods;

        public int getAmount() {
            return amount;
        }

        public String getBorder() {
            return border;
        }

        public String getCorner() {
            return corner;
        }

        public String getGender() {
            return gender;
        }

        public List<String> getGoods() {
            return goods;
        }

        public int getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getIcon() {
            return icon;
        }

        public int getIsShow() {
            return isShow;
        }

        public String getRightIcon() {
            return rightIcon;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setBorder(String border) {
            this.border = border;
        }

        public void setCorner(String corner) {
            this.corner = corner;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setGoods(List<String> goods) {
            this.goods = goods;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public void setRightIcon(String rightIcon) {
            this.rightIcon = rightIcon;
        }
    }
}
