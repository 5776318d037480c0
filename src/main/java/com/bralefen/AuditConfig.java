package com.bralefen;

import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * Store-audit mode: while the build is being reviewed, private messages from strangers (not a
 * friend, not followed, not an official account) are not delivered.
 */
public class AuditConfig {
    public static boolean shouldBlock(int msgType, ContactBean contact) {
        if (!PreferenceManagerLite.isAuditMode()) {
            return false;
        }
        return contact == null || !(contact.isFriend() || contact.isFollowed() || contact.isOfficial());
    }
}
