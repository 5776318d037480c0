package com.bralefen.pk.competition.model;

/**
 * What a host picked for a PK invitation: the PK type (1 linked PK) and its sub type (3 a
 * competition with a topic), and the topic and punishment chosen for it.
 */
public class PKCompetitionInviteInfo {
    public int type;
    public int subType;
    public String topic;
    public String punish;
}
