/*
 * Holds a fixed table that maps in-app link addresses to fully qualified activity class names.
 * Every key is built by joining the same scheme-and-host prefix to a "/goto/..." path, and every
 * value is a class name string. The table is filled once, when the class is first loaded, and
 * getRouteActivities hands out that one map to callers.
 */
package com.bralefen.main.startup;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class StartUpConfigKt {
    @NotNull
    private static final Map<String, String> routeActivities;

    static {
        // The array length must equal the number of entries filled below (indices 0 through 16). A
        // slot left unfilled would stay null and be passed to mapOf.
        Pair[] routes = new Pair[17];
        StringBuilder builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/channelPage");
        routes[0] = TuplesKt.to(builder.toString(), "com.bralefen.main.exploretag.ChannelPageActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/hotfeeds");
        routes[1] = TuplesKt.to(builder.toString(), "com.bralefen.main.hotfeedslist.HotFeedsActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/video");
        // Both "/goto/video" and "/goto/videoloop" resolve to the same activity class, so a
        // reverse lookup by class name is not one-to-one.
        routes[2] = TuplesKt.to(builder.toString(), "com.bralefen.video.VideoDetailActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/videoloop");
        routes[3] = TuplesKt.to(builder.toString(), "com.bralefen.video.VideoDetailActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/videolist");
        routes[4] = TuplesKt.to(builder.toString(), "com.bralefen.main.exploretag.video.feed.VideoFeedActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/welcomeVideo");
        routes[5] = TuplesKt.to(builder.toString(), "com.bralefen.welcome.video.WelcomeVideoActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/half_inner");
        routes[6] = TuplesKt.to(builder.toString(), "com.bralefen.lashou.view.ActivitySubscriptH5Inner");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/inner");
        routes[7] = TuplesKt.to(builder.toString(), "com.bralefen.dispatch.ActivityH5Inner");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/center_inner");
        routes[8] = TuplesKt.to(builder.toString(), "com.bralefen.main.activedialog.ActiveDialogActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/live");
        // "/goto/live" and "/goto/liveloop" likewise share one target class.
        routes[9] = TuplesKt.to(builder.toString(), "com.bralefen.detail.WatchesListActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/liveloop");
        routes[10] = TuplesKt.to(builder.toString(), "com.bralefen.detail.WatchesListActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/embroideredBall");
        routes[11] = TuplesKt.to(builder.toString(), "com.bralefen.embroidered.EmbroideredBallActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/profile");
        routes[12] = TuplesKt.to(builder.toString(), "com.bralefen.profile.ta.PersonalActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/topic");
        routes[13] = TuplesKt.to(builder.toString(), "com.bralefen.topic.ui.TopicListCategoryActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/login");
        routes[14] = TuplesKt.to(builder.toString(), "com.bralefen.user.LoginAndRegisterActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/xiehou");
        routes[15] = TuplesKt.to(builder.toString(), "com.bralefen.xiehou.XiehouActivity");
        builder = new StringBuilder();
        builder.append("bralefen://bralefen.com");
        builder.append("/goto/feeds");
        routes[16] = TuplesKt.to(builder.toString(), "com.ixvavan.kuaiya.topic.twocoloum.TwoColumnFeedActivity");
        // Kotlin's mapOf over several pairs keeps insertion order and returns a read-only Map. If
        // two pairs had equal keys, the later one would win; all seventeen keys here are distinct.
        routeActivities = MapsKt.mapOf(routes);
    }

    /**
     * Returns the same map instance on every call; callers read it directly and do not get a copy.
     */
    @NotNull
    public static final Map<String, String> getRouteActivities() {
        return routeActivities;
    }
}
