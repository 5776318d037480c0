package com.bralefen.guard.dialog.yuanzheng;

/**
 * One line of the attack log of a random expedition: when, what happened, and the level of the
 * attacker.
 */
public class RandomExpeditionOnGongMessageItem {

    public String time;
    public String message;
    public int level;
}
