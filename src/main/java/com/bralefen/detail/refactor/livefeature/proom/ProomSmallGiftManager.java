package com.bralefen.detail.refactor.livefeature.proom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomSmallGiftCenter;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomSmallGiftContainer;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomVideoCover;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The party room's small gifts: each gift shows on its receiver's seat (through the room's
 * small-gift layer). A gift whose receiver has no seat on screen yet waits until the room's
 * layout is refreshed, and is dropped when the receiver leaves or the room is reset.
 */
public class ProomSmallGiftManager {
    private IProomSmallGiftCenter center;
    private final List<ChatGift> pending = new ArrayList<>();

    public static ProomSmallGiftManager create() {
        return new ProomSmallGiftManager();
    }

    public void setCenter(IProomSmallGiftCenter center) {
        this.center = center;
    }

    public void addGift(Context context, ChatGift gift) {
        if (gift != null && !show(gift)) {
            pending.add(gift);
        }
    }

    /** The room's seats changed: waiting gifts whose receiver now has a seat are shown. */
    public void refresh() {
        Iterator<ChatGift> it = pending.iterator();
        while (it.hasNext()) {
            if (show(it.next())) {
                it.remove();
            }
        }
    }

    /** The room's layout is shown: waiting gifts go to their seats. */
    public void start() {
        refresh();
    }

    /** The room's layout goes: no gift waits for it. */
    public void stop() {
        reset();
    }

    public void removeUser(String uid) {
        Iterator<ChatGift> it = pending.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().receiverid, uid)) {
                it.remove();
            }
        }
    }

    public void reset() {
        pending.clear();
        IProomSmallGiftContainer container = center == null ? null : center.getSmallGiftContainer();
        if (container != null) {
            container.clearSmallGifts();
        }
    }

    public void release() {
        reset();
        center = null;
    }

    private boolean show(ChatGift gift) {
        if (center == null) {
            return false;
        }
        IProomVideoCover cover = center.getVideoCover(gift.receiverid);
        IProomSmallGiftContainer container = center.getSmallGiftContainer();
        if (cover == null || container == null || cover.getVisibility() != View.VISIBLE) {
            return false;
        }
        container.showSmallGift(gift, cover);
        return true;
    }
}
