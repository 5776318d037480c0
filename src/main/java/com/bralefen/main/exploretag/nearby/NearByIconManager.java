package com.bralefen.main.exploretag.nearby;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The icons of the nearby page, as the cloud control "nearby show icon" setting gives them. */
public class NearByIconManager {

    private static final NearByIconManager INSTANCE = new NearByIconManager();

    /** One icon of the setting (parsed from its JSON list). */
    public static class NearbyIconBean {
    }

    private volatile List<NearbyIconBean> icons = Collections.emptyList();

    public static NearByIconManager getInstance() {
        return INSTANCE;
    }

    /** A null list clears the icons. */
    public void setIcons(List<NearbyIconBean> list) {
        icons = list == null ? Collections.<NearbyIconBean>emptyList() : new ArrayList<NearbyIconBean>(list);
    }
}
