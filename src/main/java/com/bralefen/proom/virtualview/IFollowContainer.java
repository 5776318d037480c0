package com.bralefen.proom.virtualview;

/** A group that a follow button registers with; it hands the button up to the seat that keeps it. */
public interface IFollowContainer {
    void setFollowButton(ProomFollowButton followButton);
}
