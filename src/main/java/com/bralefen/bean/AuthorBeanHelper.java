/*
 * Static lookups over a user bean that tolerate null. Noble status, badge and name are resolved by
 * passing the bean's noble id to the NobilityManager singleton. Medal and border bitmaps are
 * resolved by passing ids from the equipment's activity data to the LaShouBaseManager singleton.
 * Each method checks every link of its object chain for null, and when a link is missing it
 * returns false, an empty string or null, or for the voice medal falls back to the ordinary medal,
 * so callers need not check first.
 */
package com.bralefen.bean;

import android.graphics.Bitmap;

import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.lashou.LaShouBaseManager;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;

/**
 * 作者信息的帮助类
 */

public class AuthorBeanHelper {

    /**
     * False when the bean or its noble is null; otherwise the manager decides from the noble id
     * alone, so no other field of the bean plays a part.
     */
    public static boolean isNobleActive(AuchorBean bean) {
        if (bean != null && bean.noble != null) {
            return NobilityManager.getInstance().isNobleActive(bean.noble.id);
        }
        return false;
    }
    /** A user whose privileges skip the video ad of a task's double reward: an active noble. */
    public static boolean isPrivileged(AuchorBean bean) {
        return isNobleActive(bean);
    }

    /**
     * True only when the manager returns a non-null badge for the noble id.
     */
    public static boolean hasNobleBadge(AuchorBean bean) {
        if (bean != null && bean.noble != null) {
            return NobilityManager.getInstance().getNobleBadge(bean.noble.id) != null;
        }
        return false;
    }

    public static String getNobleName(AuchorBean bean) {
        // Starts as an empty string so a missing bean or noble yields "" rather than null; when
        // both exist, the manager's result is returned as it comes.
        String nobleName = "";
        if (bean != null && bean.noble != null) {
            nobleName = NobilityManager.getInstance().getNobleName(bean.noble.id);
        }
        return nobleName;
    }
    /**
     * Takes the id from equipments.activity.medal; null when equipments, its activity or the medal
     * is absent.
     */
    public static Bitmap getMedalBitmap(EquipmentsBean equipments) {
        if (equipments != null && equipments.activity != null && equipments.activity.medal != null) {
            return LaShouBaseManager.getInstance().getMedalBitmap(equipments.activity.medal.id);
        }
        return null;
    }
    public static Bitmap getMedalVoiceBitmap(EquipmentsBean equipments) {
        if (equipments != null && equipments.activity != null && equipments.activity.medal_voice != null) {
            return LaShouBaseManager.getInstance().getMedalBitmap(equipments.activity.medal_voice.id);
        }
        // With no voice medal the ordinary medal is tried next, so the result can be the plain
        // medal bitmap or null; both cases go through the same manager method, differing only in
        // which id is passed.
        return getMedalBitmap(equipments);
    }
    public static Bitmap getBorderBitmap(EquipmentsBean equipments) {
        if (equipments != null && equipments.activity != null && equipments.activity.border != null) {
            return LaShouBaseManager.getInstance().getBorderBitmap(equipments.activity.border.id);
        }
        return null;
    }
    public static Bitmap getBorderVoiceBitmap(EquipmentsBean equipments) {
        if (equipments != null && equipments.activity != null && equipments.activity.border_voice != null) {
            return LaShouBaseManager.getInstance().getBorderBitmap(equipments.activity.border_voice.id);
        }
        // Unlike the voice medal, a missing voice border does not fall back to the ordinary
        // border; the result is simply null.
        return null;
    }

}
