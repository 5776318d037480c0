package com.bralefen.embroidered;

import java.util.Collections;
import java.util.Set;

/**
 * Fixed lists for channel builds that leave parts of the app out: channels that show no welcome
 * video, and screens that never count as the current screen (overlays shown above another one).
 */
public class EmbroideredConstants {
    /** Channels whose builds skip the welcome video. */
    public static final Set<String> CHANNELS = Collections.emptySet();

    /** Class names of overlay screens; none so far. */
    public static final Set<String> excludedActivities = Collections.emptySet();
}
