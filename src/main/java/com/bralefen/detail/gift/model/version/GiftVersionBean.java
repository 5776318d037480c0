package com.bralefen.detail.gift.model.version;

import java.util.List;

/** The "data" of the gift version check: one entry per gift list platform. */
public class GiftVersionBean {
    public List<GiftVersionList> list;
}
