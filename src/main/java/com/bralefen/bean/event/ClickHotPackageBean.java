package com.bralefen.bean.event;

/**
 * A tap on a hot sticker: the chat searches hot GIFs for its keyword.
 */
public class ClickHotPackageBean {

    public String keyword;

    public ClickHotPackageBean(String keyword) {
        this.keyword = keyword;
    }
}
