package com.bralefen.main.feed.stagged;

import java.util.Random;

import com.ixvavan.kuaiya.R;

/** Placeholder colours for feed covers that are still loading, so neighbouring cells differ. */
public class StaggeredColors {

    private static final int[] COLORS = {0xFFF3E5E5, 0xFFE5EEF3, 0xFFEAF3E5, 0xFFF3EFE5, 0xFFEDE5F3, 0xFFE5F3F1};
    private static final int[] BACKGROUNDS = {R.color.staggered_placeholder_1, R.color.staggered_placeholder_2,
            R.color.staggered_placeholder_3};
    private static final Random random = new Random();
    private static int next = 0;

    /** A placeholder colour picked at random. */
    public static int getColor() {
        return COLORS[random.nextInt(COLORS.length)];
    }

    /** The placeholder colours in turn. */
    public static synchronized int nextColor() {
        int color = COLORS[next % COLORS.length];
        next++;
        return color;
    }

    /** A placeholder background resource picked at random. */
    public static int getBackgroundRes() {
        return BACKGROUNDS[random.nextInt(BACKGROUNDS.length)];
    }
}
