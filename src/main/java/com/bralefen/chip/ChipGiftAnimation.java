package com.bralefen.chip;

/**
 * Flight path of a chip gift icon: start, pause and end points as "xRatio,yRatio" of the screen,
 * and the seconds spent flying in, resting and flying out.
 */
public class ChipGiftAnimation {
    public String start;
    public String pause;
    public String end;
    public float start_duration;
    public float pause_duration;
    public float end_duration;

    @Override
    public String toString() {
        return "ChipGiftAnimation{start=" + start + ", pause=" + pause + ", end=" + end
                + ", start_duration=" + start_duration + ", pause_duration=" + pause_duration
                + ", end_duration=" + end_duration + '}';
    }
}
