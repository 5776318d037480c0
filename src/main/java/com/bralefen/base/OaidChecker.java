package com.bralefen.base;

import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.Statistics;

/** Makes sure the statistics id is ready once the app has started (it stays unset in safe mode). */
final class OaidChecker {
    private OaidChecker() {
    }

    static void check() {
        if (!Statistics.isRidReady()) {
            Statistics.requestRid(AppEnvLite.getContext(), null);
        }
    }
}
