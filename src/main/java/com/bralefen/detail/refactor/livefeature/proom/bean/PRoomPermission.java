/*
 * Holds the names of granted family-room permissions and answers checks against them. parseData
 * replaces the granted list from a JSON response. Each static hasX helper asks about one named
 * permission through hasPermission and returns false for a null holder. hasAdminPermission and
 * hasBasicPermission combine several helpers with OR, so they share the same list and the same
 * null rule. Until parseData has run, the granted list is empty and every check is false.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.text.TextUtils;

import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PRoomPermission {
    private List<String> defaultPermissions = new ArrayList<>();
    /**
     * Changed only by parseData. hasPermission consults this list alone.
     */
    private List<String> permissions = new ArrayList<>();

    public PRoomPermission() {
        defaultPermissions.add("link_invite");
        defaultPermissions.add("as_host");
        defaultPermissions.add("silence");
        defaultPermissions.add("kick");
        defaultPermissions.add("super_silence");
        defaultPermissions.add("super_kick");
        defaultPermissions.add("switch_mic");
        defaultPermissions.add("game");
        defaultPermissions.add("appoint");
        defaultPermissions.add("room_notice");
        defaultPermissions.add("allow_link");
        defaultPermissions.add("zoom");
        defaultPermissions.add("naming");
        defaultPermissions.add("boss_club");
    }

    /**
     * Returns true as soon as any of nine permissions is granted: appoint, silence, super_kick,
     * kick, super_silence, allow_link, base_info, background or naming. OR stops at the first
     * match, and a null p gives false.
     */
    public static boolean hasAdminPermission(PRoomPermission p) {
        if (hasAppoint(p)
                || hasSilence(p)
                || hasSuperKick(p)
                || hasKick(p)
                || hasSuperSilence(p)
                || hasAllowLink(p)
                || hasBaseInfo(p)
                || hasBackground(p)
                || hasNaming(p)) {
            return true;
        }
        return false;
    }

    public static boolean hasAppoint(PRoomPermission p) {
        if (p != null && p.hasPermission("appoint")) {
            return true;
        }
        return false;
    }

    public static boolean hasBackground(PRoomPermission p) {
        if (p != null && p.hasPermission("background")) {
            return true;
        }
        return false;
    }

    public static boolean hasBaseInfo(PRoomPermission p) {
        if (p != null && p.hasPermission("base_info")) {
            return true;
        }
        return false;
    }

    public static boolean hasAllowLink(PRoomPermission p) {
        if (p != null && p.hasPermission("allow_link")) {
            return true;
        }
        return false;
    }

    public static boolean hasBossClub(PRoomPermission p) {
        if (p != null && p.hasPermission("boss_club")) {
            return true;
        }
        return false;
    }

    public static boolean hasAsHost(PRoomPermission p) {
        if (p != null && p.hasPermission("as_host")) {
            return true;
        }
        return false;
    }

    public static boolean hasKick(PRoomPermission p) {
        if (p != null && p.hasPermission("kick")) {
            return true;
        }
        return false;
    }

    public static boolean hasLinkInvite(PRoomPermission p) {
        if (p != null && p.hasPermission("link_invite")) {
            return true;
        }
        return false;
    }

    public static boolean hasSwitchMic(PRoomPermission p) {
        if (p != null && p.hasPermission("switch_mic")) {
            return true;
        }
        return false;
    }

    public static boolean hasNaming(PRoomPermission p) {
        if (p != null && p.hasPermission("naming")) {
            return true;
        }
        return false;
    }

    /**
     * An exact, case-sensitive match against the parsed names.
     */
    private boolean hasPermission(String name) {
        if (permissions.contains(name)) {
            return true;
        }
        return false;
    }

    public static boolean hasSilence(PRoomPermission p) {
        if (p != null && p.hasPermission("silence")) {
            return true;
        }
        return false;
    }

    public static boolean hasSuperKick(PRoomPermission p) {
        if (p != null && p.hasPermission("super_kick")) {
            return true;
        }
        return false;
    }

    public static boolean hasSuperSilence(PRoomPermission p) {
        if (p != null && p.hasPermission("super_silence")) {
            return true;
        }
        return false;
    }

    public static boolean hasZoom(PRoomPermission p) {
        if (p != null && p.hasPermission("zoom")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when any of base_info, background or naming is granted. Each of these also
     * makes hasAdminPermission true.
     */
    public static boolean hasBasicPermission(PRoomPermission p) {
        return hasBaseInfo(p) || hasBackground(p) || hasNaming(p);
    }

    // 从 data 的 "permissions" 数组读取权限名
    public void parseData(BaseBean data) {
        // The old list is cleared before parsing. A JSONException from bad text, or a missing
        // permissions array, therefore leaves no permissions rather than the previous ones.
        try {
            permissions.clear();
            JSONObject jsonObject = new JSONObject(data.data);
            JSONArray permissionArray = jsonObject.optJSONArray("permissions");
            if (permissionArray == null) {
                return;
            }
            for (int i = 0; i < permissionArray.length(); i++) {
                JSONObject object = permissionArray.optJSONObject(i);
                // Entries that are not objects, or that lack a non-empty name, are skipped.
                // Example: [{"name":"kick"},{"name":""},"x"] adds only "kick". A repeated name is
                // added again, which does not change the result of contains.
                if (object != null && !TextUtils.isEmpty(object.optString("name"))) {
                    LivingLog.logInfo("PROOM6", String.format("parseData add permission:%s",
                            object.optString("name")));
                    permissions.add(object.optString("name"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
