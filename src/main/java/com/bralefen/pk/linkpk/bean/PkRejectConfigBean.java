package com.bralefen.pk.linkpk.bean;

import com.lidroid.xutils.BaseBean;

/** The user's setting whether PK link invitations are refused: "Y" refuses, "N" accepts. */
public class PkRejectConfigBean extends BaseBean {

    private String reject_linkpk;

    public String getReject_linkpk() {
        return reject_linkpk;
    }
}
