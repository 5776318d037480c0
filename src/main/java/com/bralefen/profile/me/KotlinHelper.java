/*
 * Static helpers that wrap a stack blur and ActivityJumpUtils navigation, so callers can blur a
 * bitmap, read an author's equipment or open live, focus and personal pages through one class.
 * Several methods forward their arguments unchanged, while jumpToLive and the id-based jumpLive
 * adapt their inputs first.
 */
package com.bralefen.profile.me;

import android.content.Context;
import android.graphics.Bitmap;

import com.engine.stackblur.StackBlurManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.utils.ActivityJumpUtils;

public class KotlinHelper {
    /**
     * Blurs with radius 30 through StackBlurManager and returns the processed bitmap.
     */
    public static Bitmap blurBitmap(Bitmap bm) {
        StackBlurManager blurManager = new StackBlurManager(bm);
        return blurManager.process(30);
    }

    static EquipmentsBean getEquipments(AuchorBean bean) {
        // A null author yields null, the same as an author without equipment.
        if (bean == null) {
            return null;
        }
        return bean.equipments;
    }

    public static void jumpLive(Context context, LiveFeed liveFeed, String source, String locate, int backtype, String backcontent) {
        ActivityJumpUtils.jumpLiveActivity(context, liveFeed, source, locate, backtype, backcontent);
    }

    public static void jumpFocus(BaseFeed feed, Context context, String source, String locate, int backtype, String backContent) {
        ActivityJumpUtils.jumpFocuse(feed, context, source, locate, backtype, backContent);
    }

    public static void jumpFocusExtra(BaseFeed feed, Context context, String source, String locate, int backtype, String backContent, String subPosition) {
        ActivityJumpUtils.jumpFocuse(feed, context, source, locate, backtype, backContent, subPosition);
    }
    /** Opens the live room of a PK list card; the feed carries the room (the caller logs liveId itself). */
    public static void jumpToLive(BaseFeed feed, Context context, String source, String liveId, int position, String tag) {
        // tag is passed in the locate slot and position in the backtype slot, with null back
        // content.
        jumpFocus(feed, context, source, tag, position, null);
    }

    /** Opens a party room from the nearby list; a party room is a live feed. */
    public static void jumpToPartyRoom(LiveFeed feed, Context context, String source, String locate, int backtype, String backContent) {
        jumpLive(context, feed, source, locate, backtype, backContent);
    }

    /** Opens a live room known only by its id. */
    public static void jumpLive(Context context, String liveId, String source, String locate, int backtype, String backContent) {
        // A null or empty id returns without navigating.
        if (liveId == null || liveId.isEmpty()) {
            return;
        }
        // The feed carries only relateid; its other fields keep their defaults.
        LiveFeed feed = new LiveFeed();
        feed.relateid = liveId;
        jumpLive(context, feed, source, locate, backtype, backContent);
    }

    public static void jumpPersonal(Context context, String uid){
        ActivityJumpUtils.jumpPersonal(context,uid);
    }
}
