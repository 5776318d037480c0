package com.bralefen.focuslottery.rules;

/**
 * One rule of a focus lottery: a condition to take part (type sent to the server, e.g. "focus")
 * or a countdown (seconds until the draw); name is what the anchor reads.
 */
public class LotteryRule {
    public final String type;
    public final String name;
    public final int seconds;

    public LotteryRule(String type, String name, int seconds) {
        this.type = type;
        this.name = name;
        this.seconds = seconds;
    }
}
