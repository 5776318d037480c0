/*
 * Holds one share target's type, sn, title, content and url as a BaseBean; sn and title start as
 * empty strings, while type, content and url start null until set, and toString prints all five.
 */
package com.bralefen.main.prepare;

import com.lidroid.xutils.BaseBean;

public class ShareBean extends BaseBean {

    public String type = null;
    public String sn = "";
    public String title = "";
    public String content = null;
    public String url = null;

    public ShareBean() {
    }

    public ShareBean(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ShareBean{" +
                "type='" + type + '\'' +
                ", sn='" + sn + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
