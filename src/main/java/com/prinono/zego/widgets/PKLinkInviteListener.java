package com.prinono.zego.widgets;

import com.bralefen.bean.link.SlaveLink;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;

/**
 * Told by the PK invitation dialog which anchor the user invites: the PK terms set in the dialog,
 * the anchor's link (its pk_method the dialog's mode) and where the anchor was picked (1 the
 * friends list, 2 another list or the search).
 */
public interface PKLinkInviteListener {
    void onInvite(PKCompetitionInviteInfo inviteInfo, SlaveLink link, int index);
}
