package com.bralefen.pk.competition;

import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;

/**
 * The PK options a host is choosing before inviting (type, topic, punishment). A new invite
 * starts from reset options.
 */
public class PKCompetitionOptionsManager {

    private static final PKCompetitionOptionsManager instance = new PKCompetitionOptionsManager();

    public static PKCompetitionOptionsManager getInstance() {
        return instance;
    }

    private PKCompetitionInviteInfo inviteInfo = new PKCompetitionInviteInfo();

    private PKCompetitionOptionsManager() {
    }

    /** The options chosen so far, for the invite being sent. */
    public synchronized PKCompetitionInviteInfo getInviteInfo() {
        return inviteInfo;
    }

    public synchronized void reset() {
        inviteInfo = new PKCompetitionInviteInfo();
    }
}
