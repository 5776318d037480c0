package com.bralefen.main.feed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The sign icons of feed cells, as the cloud control "sign icon" setting gives them. */
public class SignIconManager {

    private static final SignIconManager INSTANCE = new SignIconManager();

    /** One icon of the setting (parsed from its JSON list). */
    public static class SignBean {
    }

    private volatile List<SignBean> icons = Collections.emptyList();

    public static SignIconManager getInstance() {
        return INSTANCE;
    }

    /** A null list clears the icons. */
    public void setIcons(List<SignBean> list) {
        icons = list == null ? Collections.<SignBean>emptyList() : new ArrayList<SignBean>(list);
    }
}
