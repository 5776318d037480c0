package com.bralefen.live.layout;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the layouts of a live screen and which one is current. Switching hands the current datas
 * to the new layout, places the videos with it and tells the listener.
 */
public class LiveLayoutManager {

    public enum LayoutType {
        Unknown,
        PORTAL_DIFFERENT_SIZE,
        PORTAL_SPLIT_EQUAL,
        LAND_SPLIT_EQUAL,
        PORTAL_GAME_MODE,
        PORTAL_PROOM_MODE,
        PORTAL_DYNAMIC_MODE
    }

    /** Told after the current layout changed; placeVote: the layout leaves room for the vote view (split screens). */
    public interface LayoutChangeListener {
        void onLayoutChanged(boolean placeVote);

        /** The play view is laid out and drawn again. */
        default void refreshPlayView() {
        }

        /** The room's live state is refreshed in the current layout. */
        default void refreshLiveState() {
        }

        /** Whether a layout change waits to be applied. */
        default boolean isPendingLoad() {
            return false;
        }

        /** Whether the next page of rooms is being loaded. */
        default boolean isLoading() {
            return false;
        }

        /** The video's first frame rendered; backMode: the page came back from the background. */
        default void onRenderStart(boolean backMode) {
        }

        /** ready: the loading finished and the layout may switch on by itself. */
        default void onLoadingStateChanged(boolean ready) {
        }

        default void onLoadingVisibilityChanged(boolean isShow) {
        }

        /** Whether the pages (rooms) may be swiped now. */
        default boolean checkCanSwitchRoom() {
            return true;
        }

        default void setPagerScrollable(boolean enabled) {
        }

        /** Whether the layout takes link (seat) guests: the audio live mode. */
        default boolean isLinkEnabled() {
            return false;
        }
    }

    private final Map<LayoutType, LiveLayoutBase> layouts = new EnumMap<>(LayoutType.class);
    private LayoutType layoutType = LayoutType.Unknown;
    private LayoutChangeListener layoutChangeListener;

    static LiveLayoutBase create(LayoutType type) {
        switch (type) {
            case PORTAL_SPLIT_EQUAL:
            case LAND_SPLIT_EQUAL:
                return new LiveLayoutPortalSplitEqual();
            case PORTAL_GAME_MODE:
                return new LiveLayoutPortalGame();
            case PORTAL_PROOM_MODE:
                return new LiveLayoutPortalPublicRoomNew();
            case PORTAL_DYNAMIC_MODE:
                return new LiveLayoutPortalDynamic();
            case PORTAL_DIFFERENT_SIZE:
            default:
                return new LiveLayoutPortalDifferentSize();
        }
    }

    /** The layout of that type (made on first use). */
    public LiveLayoutBase getLayout(LayoutType type) {
        if (type == null || type == LayoutType.Unknown) {
            type = LayoutType.PORTAL_DIFFERENT_SIZE;
        }
        LiveLayoutBase layout = layouts.get(type);
        if (layout == null) {
            layout = create(type);
            layouts.put(type, layout);
        }
        return layout;
    }

    /**
     * The current layout. Before the first switch it is the portrait different-size one, which
     * the host screen sets up and then uses as its current layout.
     */
    public LiveLayoutBase getCurrentLayout() {
        return getLayout(layoutType);
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(LayoutType type) {
        switchLayout(type);
    }

    public void setLayoutChangeListener(LayoutChangeListener listener) {
        this.layoutChangeListener = listener;
    }

    public LiveLayoutBase switchLayout(LayoutType type) {
        return switchLayout(type, false, false);
    }

    /**
     * Makes the layout of that type current: it takes over the datas of the layout before, places
     * the videos and the listener is told. Switching to the current type only places them again.
     * stopAllAnimators and mainMode are passed on by link screens and change nothing here.
     */
    public LiveLayoutBase switchLayout(LayoutType type, boolean stopAllAnimators, boolean mainMode) {
        if (type == null || type == LayoutType.Unknown) {
            return getCurrentLayout();
        }
        LiveLayoutBase old = getCurrentLayout();
        LiveLayoutBase layout = getLayout(type);
        if (type == layoutType) {
            layout.refreshLayout();
            return layout;
        }
        layoutType = type;
        if (old != layout) {
            layout.mainVideoContainer = old.mainVideoContainer;
            layout.setLayoutDatas(old.getLayoutDatas());
        }
        layout.onVisible();
        if (layoutChangeListener != null) {
            layoutChangeListener.onLayoutChanged(type == LayoutType.PORTAL_SPLIT_EQUAL || type == LayoutType.LAND_SPLIT_EQUAL);
        }
        return layout;
    }
}
