/*
 * Holds a type, icon and url given at construction, plus a num count set later through setNum.
 * Until setNum is called, num is 0. Setters allow any of the values to be replaced afterwards.
 */
package com.qihoo.qchatkit.bean;

public class PartyBean {
    private String extend;
    private int type;
    private String icon;
    private String url;
    private int num;

    public PartyBean(int type, String icon, String url) {
        this.type = type;
        this.icon = icon;
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public int getNum() {
        return num;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
