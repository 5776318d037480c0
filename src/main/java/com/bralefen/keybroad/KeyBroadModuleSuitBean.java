package com.bralefen.keybroad;

import android.view.View;

/**
 * One module of a chat input bar: the button that opens it, the panel it shows inside the
 * KeyBroadLayout, the button images for closed/open, whether a second tap goes back to the system
 * keyboard (change), and how tall the panel is (heightType).
 */
public class KeyBroadModuleSuitBean {

    /** The panel is as tall as the system keyboard was last time. */
    public static final int HEIGHT_TYPE_SYSTEM = 0;
    /** The panel keeps its own height (mDefaultKeyBroadBindDataBean), whatever the keyboard's. */
    public static final int HEIGHT_TYPE_FIXED = 103;

    public View onclickView;
    public View keyBroadChildrenLayout;
    public boolean isChange;
    public int index;
    public int originBackground;
    public int changeBackground;
    public int heightType = HEIGHT_TYPE_SYSTEM;
    public KeyBroadBindDataBean mDefaultKeyBroadBindDataBean;

    public KeyBroadModuleSuitBean setOnclickView(View onclickView) {
        this.onclickView = onclickView;
        return this;
    }

    public KeyBroadModuleSuitBean setKeyBroadChildrenLayout(View keyBroadChildrenLayout) {
        this.keyBroadChildrenLayout = keyBroadChildrenLayout;
        return this;
    }

    public KeyBroadModuleSuitBean setChange(boolean change) {
        isChange = change;
        return this;
    }

    public KeyBroadModuleSuitBean setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public KeyBroadModuleSuitBean setOriginBackground(int originBackground) {
        this.originBackground = originBackground;
        return this;
    }

    public KeyBroadModuleSuitBean setChangeBackground(int changeBackground) {
        this.changeBackground = changeBackground;
        return this;
    }

    public KeyBroadModuleSuitBean setHeightType(int heightType) {
        this.heightType = heightType;
        return this;
    }

    public KeyBroadModuleSuitBean setmDefaultKeyBroadBindDataBean(KeyBroadBindDataBean bean) {
        this.mDefaultKeyBroadBindDataBean = bean;
        return this;
    }
}
