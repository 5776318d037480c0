package com.bralefen.link;

import com.bralefen.bean.link.SlaveLink;

/**
 * A link state change that arrived while a multi-PK link was active, kept until that ends: whether
 * the linked video shows, and the link it is about (null for the anchor's own link).
 */
public class LinkWaitEvent {
    public boolean visible;
    public SlaveLink link;
}
