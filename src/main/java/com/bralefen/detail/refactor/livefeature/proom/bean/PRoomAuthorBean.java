/*
 * Family-room author entry that adds a mic id, start time, mic state, icon, labels and category to
 * AuchorBean.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.bean.AuchorBean;

import java.util.List;

public class PRoomAuthorBean extends AuchorBean {
    public String micId;
    public long starttime;
    public boolean micon;
    public String icon;
    public List<String> labels;
    public String live_cate;

    @Override
    public String toString() {
        return "PRoomAuthorBean{" +
                "micId='" + micId + '\'' +
                ", starttime=" + starttime +
                ", uid='" + uid + '\'' +
                ", userid='" + userid + '\'' +
                ", micon='" + micon + '\'' +
                '}';
    }

    /**
     * Joins the labels with a space after each one, so ["a", "b"] gives "a b " with a trailing
     * space. A null list gives an empty string.
     */
    public String getLabel() {
        StringBuffer labelBuffer = new StringBuffer();
        if (null != labels) {
            for (String label : labels) {
                labelBuffer.append(label).append(" ");
            }
        }
        return labelBuffer.toString();
    }
}
