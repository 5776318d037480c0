package com.bralefen.pk.competition.utils;

import com.bralefen.pk.competition.PKCompetitionOptionsManager;

/** Rules of the PK competition shared by the invite and the PK views. */
public class PkCompetitionUtils {

    /** The server gives the PK time limit in seconds; the views show whole minutes (at least 1). */
    public static int convertTimeLimit(int seconds) {
        if (seconds <= 0) {
            return 0;
        }
        return Math.max(1, seconds / 60);
    }

    /** Drops the options of an earlier invitation before a new one is made. */
    public static void resetInvite() {
        PKCompetitionOptionsManager.getInstance().reset();
    }
}
