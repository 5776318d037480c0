/*
 * Maps a user's level data to a drawable resource id for the level badge, and a plain level number
 * to a text color and a high-level flag. The three state flags on the bean are checked first, and
 * only when none is set is the numeric level matched against fixed ranges. The three methods are
 * static and hold no state, so they can be called from anywhere.
 */
package com.bralefen.views.user;

import android.graphics.Color;

import com.bralefen.baseui.R;
import com.bralefen.bean.UserLevelConfigType;

/**
 * special level config
 */

public class UserLevelConfig {

    /**
     * The flags take precedence in a fixed order: visible wins over locked, and locked wins over
     * enabled. The level is read only when all three are false. A null levelBean throws
     * NullPointerException at the first flag read.
     */
    public static int getLevelIcon(UserLevelConfigType levelBean) {
        if(levelBean.visible){
            return R.drawable.g1;
        }else if(levelBean.locked){
            return R.drawable.X0;
        }
        else if(levelBean.enabled){
            return R.drawable.h2;
        }
        // This default stays for any level of 10 or less, including zero and negative values,
        // because none of the ranges below match them.
        int iconId = R.drawable.E0;
        int level = levelBean.level;
        // Each range excludes its lower bound and includes its upper one, so level 20 gets P0 and
        // level 21 gets Y0. The ranges are 10 wide up to 40, 5 wide from 40 to 100, and 10 wide
        // from 100 to 200.
        if (level > 10 && level <= 20) {
            iconId = R.drawable.P0;
        } else if (level > 20 && level <= 30) {
            iconId = R.drawable.Y0;
        } else if (level > 30 && level <= 40) {
            iconId = R.drawable.Z0;
        } else if (level > 40 && level <= 45) {
            iconId = R.drawable.a1;
        } else if (level > 45 && level <= 50) {
            iconId = R.drawable.b1;
        } else if (level > 50 && level <= 55) {
            iconId = R.drawable.c1;
        } else if (level > 55 && level <= 60) {
            iconId = R.drawable.d1;
        } else if (level > 60 && level <= 65) {
            iconId = R.drawable.e1;
        } else if (level > 65 && level <= 70) {
            iconId = R.drawable.F0;
        } else if (level > 70 && level <= 75) {
            iconId = R.drawable.G0;
        } else if (level > 75 && level <= 80) {
            iconId = R.drawable.H0;
        } else if (level > 80 && level <= 85) {
            iconId = R.drawable.I0;
        } else if (level > 85 && level <= 90) {
            iconId = R.drawable.J0;
        } else if (level > 90 && level <= 95) {
            iconId = R.drawable.K0;
        } else if (level > 95 && level <= 100) {
            iconId = R.drawable.L0;
        } else if (level > 100 && level <= 110) {
            iconId = R.drawable.M0;
        } else if (level > 110 && level <= 120) {
            iconId = R.drawable.N0;
        } else if (level > 120 && level <= 130) {
            iconId = R.drawable.O0;
        } else if (level > 130 && level <= 140) {
            iconId = R.drawable.Q0;
        } else if (level > 140 && level <= 150) {
            iconId = R.drawable.R0;
        } else if (level > 150 && level <= 160) {
            iconId = R.drawable.S0;
        } else if (level > 160 && level <= 170) {
            iconId = R.drawable.T0;
        } else if (level > 170 && level <= 180) {
            iconId = R.drawable.U0;
        } else if (level > 180 && level <= 190) {
            iconId = R.drawable.V0;
        } else if (level > 190 && level <= 200) {
            iconId = R.drawable.W0;
        } else if (level > 200) {
            iconId = R.drawable.X0;
        }
        return iconId;
    }

    /**
     * The comparison is strict: level 160 gives false and 161 gives true.
     */
    public static boolean isHighLevel(int level) {
        if (level > 160) {
            return true;
        } else {
            return false;
        }
    }


    public static int getLevelColor(int level) {
        int color = Color.WHITE;
        // Example: level 185 gives #542B07, level 120 gives #45291B, and levels 141 to 170, 95 or
        // below, and above 200 stay white.
        if (level > 170 && level <= 200) {
            color = Color.parseColor("#542B07");
        } else if (level <= 140 && level > 95) {
            color = Color.parseColor("#45291B");
        }
        return color;
    }
}
