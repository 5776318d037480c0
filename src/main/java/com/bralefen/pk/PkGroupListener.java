/*
 * Declares what a multi-link group reports to a room screen (link membership, publishing and
 * video, layout and background, PK messages and effects) and the few questions it asks back. Every
 * member is a default method, so an implementation overrides only the events it handles. The void
 * callbacks carry data one way, while the methods that return a value (canLink, the sync values,
 * the layout requests and the screen checks) give results the caller acts on. isDestroyed is the
 * only default that calls another member, so overriding isActivityValid alone keeps the two checks
 * consistent.
 */
package com.bralefen.pk;

import android.graphics.Rect;

import com.bralefen.bean.AuchorBean;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.live.bean.ItemData;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.video_render.RenderItemInfo;
import com.prinono.zego.SyncValue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the multi-link group (MultiPkGroup) tells the room screen, a host's or a viewer's. Each
 * screen listens to the events it shows, so every event has a neutral default: nothing happens,
 * questions answer no, and a requested layout is granted as asked.
 */
public interface PkGroupListener {

    // ---- link room and members

    default void onLinkReady() {
    }

    /**
     * Without an override the screen refuses every link.
     */
    default boolean canLink() {
        return false;
    }

    default void onLinkRoomChanged(String linkRoomId) {
    }

    default void onGameRoomChanged(String gameRoomId) {
    }

    /**
     * Gets the anchors and their PK member entries as two separate lists; the default ignores
     * both.
     */
    default void onMembersUpdated(ArrayList<AuchorBean> authors, ArrayList<MultipkGiftAuthorViewManager.PKMember> members) {
    }

    default void onPkMembers(ArrayList<AuchorBean> authorList, ArrayList<MultipkGiftAuthorViewManager.PKMember> members) {
    }

    default void onPkMembersUpdate(ArrayList<AuchorBean> authorList, ArrayList<MultipkGiftAuthorViewManager.PKMember> members) {
    }

    default void onMemberUpdate(JSONObject member) {
    }

    /**
     * Keyed by uid; the value is whether that member is followed.
     */
    default void onFollowStatesUpdated(HashMap<String, Boolean> followedMap) {
    }

    default void onModeChanged(String uid, String mode) {
    }

    default void onAvFlagsChanged(boolean remote, boolean open) {
    }

    /**
     * Keyed by uid; the value is that member's mute state.
     */
    default void onMuteStateChange(HashMap<String, Boolean> states) {
    }

    /**
     * A screen that does not override this or getMemberSettingSyncValue hands back null, so the
     * caller has no sync value to use.
     */
    default SyncValue getSyncValue() {
        return null;
    }

    default SyncValue getMemberSettingSyncValue() {
        return null;
    }

    /**
     * The three manager callbacks hand over the MultiLinkManager at each of those moments; the
     * default keeps no reference to it.
     */
    default void onLinkEnd(MultiLinkManager manager) {
    }

    default void onJoinMultiLink(MultiLinkManager manager) {
    }

    default void onMultiLinkManagerReady(MultiLinkManager manager) {
    }

    default void onLiveStateChanged(boolean active) {
    }

    default void onLiveModeChange(String selectUid, String mediaType) {
    }

    default void onLinkRoomIdUpdate(String roomId) {
    }

    default void onSyncIdUpdate(String syncId) {
    }

    default void onLinkUpdate() {
    }

    default void onUpdateLinkState() {
    }

    default void onRefreshLinkView() {
    }

    // ---- publishing and video

    default void onPrepareNormalPublish() {
    }

    default void onStartNormalPublish() {
    }

    default void onStopNormalPublish() {
    }

    default void onPublishError() {
    }

    default void onStateCode(int code) {
    }

    /**
     * Gives the uid, the stream name and how the item renders once its first frame can be drawn.
     */
    default void onFirstFrameAvailable(String uid, String sn, RenderItemInfo.RenderType renderType) {
    }

    default void onRenderItemUpdate(String uid, String streamId, RenderItemInfo.RenderType renderType) {
    }

    default void onVideoSizeChanged(String uid, int width, int height) {
    }

    default void onItemDataReceived(ItemData data) {
    }

    default void onItemSelected(ItemData data) {
    }

    default void onChangeAudio(boolean isAudio, boolean isVideo) {
    }

    default void onSwitchCamera() {
    }

    default void onResetCameraWidget() {
    }

    default void onCameraRectChange(Rect rect) {
    }

    // ---- layout and background

    /** The group asks for a layout; the screen answers with the one it applies. */
    default LiveLayoutManager.LayoutType requestLayoutType(LiveLayoutManager.LayoutType type) {
        return type;
    }

    /**
     * Like requestLayoutType, returns the given type unchanged by default, so the caller goes on
     * with the layout it asked for.
     */
    default LiveLayoutManager.LayoutType onChangeLayoutType(LiveLayoutManager.LayoutType type) {
        return type;
    }

    /**
     * Also an identity default: the caller receives the type it passed.
     */
    default LiveLayoutManager.LayoutType switchLayoutType(LiveLayoutManager.LayoutType type) {
        return type;
    }

    default void onLayoutHeight(int height) {
    }

    default void onDisplayRect(Rect rect) {
    }

    default void onLayoutReset() {
    }

    default void onResetVideoLayout() {
    }

    default void onRefreshed() {
    }

    default void onClear() {
    }

    /**
     * Receives a gradient's colors and their stop positions as two arrays; the default draws
     * nothing.
     */
    default void onGradient(int[] colors, float[] points) {
    }

    default void onSetBackgroundColors(int[] farColors, float[] farWeight) {
    }

    default void onBackground(String src) {
    }

    default void onSetBackground(String path) {
    }

    default void onClearBackground() {
    }

    default void onResetBackground() {
    }

    /**
     * Receives ids and a flat vertex array for the background; the default ignores them.
     */
    default void onUpdateBackgroundVertices(int[] ids, float[] vertices) {
    }

    default void onBottomChange(int bottom) {
    }

    default void onNormalCountChange(int normalCount) {
    }

    default void onVisibilityChange(boolean visible) {
    }

    default void onShowTitle(String keys, int titleResId, int type) {
    }

    default void onHideLoading(String msg, int offsetX, int offsetY) {
    }

    default void onViewClick(String id) {
    }

    default void onH5Data(JSONObject data) {
    }

    // ---- PK messages and effects

    default void onMessage(String message) {
    }

    default void onPkMessage(String msg) {
    }

    default void onPkJsonMessage(JSONObject msg) {
    }

    default void onPkPrivileges(HashMap<String, Boolean> privileges) {
    }

    default void onPkStateChanged(boolean playing) {
    }

    default void onPkEnd() {
    }

    default void onGuardTipsTop(int time) {
    }

    default void onUpdateGuardTips() {
    }

    default void onResetFaceu() {
    }

    default void onFaceuEffect(String tag) {
    }

    // ---- the screen

    default boolean isActivityValid() {
        // False by default, so a listener that does not override it counts as gone.
        return false;
    }

    default boolean isDestroyed() {
        // Derived as the negation of isActivityValid: with the defaults, isActivityValid false
        // gives isDestroyed true.
        return !isActivityValid();
    }

    default boolean isFullScreen() {
        // Both orientation checks answer false unless overridden, so the caller treats the screen
        // as portrait and not full screen.
        return false;
    }

    default boolean isHorizontal() {
        return false;
    }

    default void onClose() {
    }

    /**
     * close is separate from onClose; both do nothing by default.
     */
    default void close() {
    }
}
