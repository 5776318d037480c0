/*
 * Wraps each party-room server call in one static method. Each method picks the get or post
 * helper, adds its parameters under the server's names, and passes the request to
 * HttpClient.addRequest. The caller's listener gets the answer, typed as its BaseBean subtype. No
 * state is kept between calls.
 */
package com.bralefen.detail.refactor.livefeature.proom;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

/**
 * Server requests of the party room (proom): room settings, the link (mic) queue and its
 * controls, and guest orders. Each answer is parsed into the listener's bean type.
 */
public class ProomNetUtils {

    /**
     * Every endpoint below is this HTTPS base followed by its path. For example, IS_GUEST ends in
     * /proom/order/isGuest.
     */
    private static final String BASE = "https://" + HttpConstant.HOST + "/proom/";
    static final String UPDATE_SETTING = BASE + "updateSetting";
    static final String MY_PERMISSION = BASE + "myPermission";
    static final String REMOVE_USER = BASE + "removeUser";
    static final String LINKING_LIST = BASE + "linkingList";
    static final String APPLY_LIST = BASE + "applyList";
    static final String INVITE_LINK = BASE + "inviteLink";
    static final String LINK_PREPARE = BASE + "linkPrepare";
    static final String LINK_APPLY = BASE + "linkApply";
    static final String LINK_CHECK = BASE + "linkCheck";
    static final String LINK_CONNECT = BASE + "linkConnect";
    static final String LINK_CANCEL = BASE + "linkCancel";
    static final String LINK_END = BASE + "linkEnd";
    static final String LINK_MEDIA = BASE + "linkMedia";
    static final String LINK_MODE = BASE + "linkMode";
    static final String LINK_ZOOM = BASE + "linkZoom";
    static final String IS_GUEST = BASE + "order/isGuest";
    static final String GUEST_INFO = BASE + "order/guestInfo";
    static final String CREATE_ORDER = BASE + "order/create";
    static final String MODIFY_NAME = BASE + "modifyName";

    /**
     * Builds the request for read calls, whose parameters are added with addGetParameter.
     */
    private static <T extends BaseBean> ModelRequest<T> get(String url, ModelRequestListener<T> listener) {
        return new ModelRequest<>(0, url, listener);
    }

    /**
     * Builds the request for calls that change server state, whose parameters are added with
     * addPostParameter.
     */
    private static <T extends BaseBean> ModelRequest<T> post(String url, ModelRequestListener<T> listener) {
        return new ModelRequest<>(1, url, listener);
    }

    /** setting: the room's switches as a JSON object text. */
    public static <T extends BaseBean> void updateRoomSetting(String liveId, String setting, ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(UPDATE_SETTING, listener);
        // Takes the live's id here, while most other calls take the party room's id.
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("setting", setting);
        HttpClient.addRequest(request);
    }

    /** What the signed-in user may do in the room (host, manager, guest). */
    public static <T extends BaseBean> void getMyPermission(String proomId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = get(MY_PERMISSION, listener);
        // Only the room id is sent. The server answers for the signed-in user.
        request.addGetParameter("proomid", proomId);
        HttpClient.addRequest(request);
    }

    public static <T extends BaseBean> void removeUser(String roomId, String uid, String nickname, ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(REMOVE_USER, listener);
        request.addPostParameter("proomid", roomId);
        request.addPostParameter("uid", uid);
        // The nickname goes along with the uid of the user to be removed.
        request.addPostParameter("nickname", nickname);
        HttpClient.addRequest(request);
    }

    /** The users now on the mic. */
    public static <T extends BaseBean> void requestLinkingList(String roomId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = get(LINKING_LIST, listener);
        request.addGetParameter("proomid", roomId);
        HttpClient.addRequest(request);
    }

    /** One page of the users who applied to link, from offset ("0" for the first page); keyword filters by name. */
    public static <T extends BaseBean> void requestApplyList(String roomId, String offset, String keyword, ModelRequestListener<T> listener) {
        ModelRequest<T> request = get(APPLY_LIST, listener);
        // The offset is passed as text. A later page sends whatever offset the caller derived from
        // the previous answer.
        request.addGetParameter("proomid", roomId);
        request.addGetParameter("offset", offset);
        request.addGetParameter("keyword", keyword);
        HttpClient.addRequest(request);
    }

    public static <T extends BaseBean> void inviteLinkUser(String roomId, String uid, String liveId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(INVITE_LINK, listener);
        request.addPostParameter("proomid", roomId);
        request.addPostParameter("uid", uid);
        // Names the room, the invited user and the live.
        request.addPostParameter("liveid", liveId);
        HttpClient.addRequest(request);
    }

    /** Whether the user may link to targetUid's seat now, and on which terms. */
    public static <T extends BaseBean> void requestLinkPrepare(String roomId, String targetUid, ModelRequestListener<T> listener) {
        ModelRequest<T> request = get(LINK_PREPARE, listener);
        request.addGetParameter("proomid", roomId);
        // Asks about the seat of target_uid without applying for it.
        request.addGetParameter("target_uid", targetUid);
        HttpClient.addRequest(request);
    }

    /** expIndex: the chosen expression seat, -1 for none. */
    public static <T extends BaseBean> void linkApply(String roomId, String targetUid, String applyPos, boolean isAnonymous,
                                                      boolean isSecret, int expIndex, String mode, ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(LINK_APPLY, listener);
        request.addPostParameter("proomid", roomId);
        request.addPostParameter("target_uid", targetUid);
        request.addPostParameter("pos", applyPos);
        // Each boolean goes as "1" or "0". For example, an anonymous, non-secret apply with no
        // expression seat sends anonymous=1, secret=0 and exp_index=-1.
        request.addPostParameter("anonymous", isAnonymous ? "1" : "0");
        request.addPostParameter("secret", isSecret ? "1" : "0");
        request.addPostParameter("exp_index", String.valueOf(expIndex));
        request.addPostParameter("mode", mode);
        HttpClient.addRequest(request);
    }

    public static <T extends BaseBean> void linkCheck(String roomId, String linkId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = get(LINK_CHECK, listener);
        request.addGetParameter("proomid", roomId);
        // Checks an existing link by its linkid.
        request.addGetParameter("linkid", linkId);
        HttpClient.addRequest(request);
    }

    /** sn: the stream number the user pushes on; the answer is the new mic layout. */
    public static <T extends BaseBean> void linkConnect(String roomId, String linkId, String sn, ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(LINK_CONNECT, listener);
        request.addPostParameter("proomid", roomId);
        request.addPostParameter("linkid", linkId);
        // Sends the stream number together with the link id it belongs to.
        request.addPostParameter("sn", sn);
        HttpClient.addRequest(request);
    }

    public static <T extends BaseBean> void linkCancel(String roomId, String linkId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(LINK_CANCEL, listener);
        request.addPostParameter("proomid", roomId);
        // linkCancel and linkEnd send the same two fields and differ only in their endpoint.
        request.addPostParameter("linkid", linkId);
        HttpClient.addRequest(request);
    }

    public static <T extends BaseBean> void linkEnd(String roomId, String linkId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(LINK_END, listener);
        request.addPostParameter("proomid", roomId);
        request.addPostParameter("linkid", linkId);
        HttpClient.addRequest(request);
    }

    /** Turns the linked user's microphone (audio true) or camera (audio false) on or off. */
    public static <T extends BaseBean> void changeLinkMedia(String roomId, String liveId, String linkId, boolean audio, boolean open,
                                                            ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(LINK_MEDIA, listener);
        request.addPostParameter("proomid", roomId);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("linkid", linkId);
        // One call changes one medium. Turning off both mic and camera takes two calls, for
        // example type=audio with open=0, then type=video with open=0.
        request.addPostParameter("type", audio ? "audio" : "video");
        request.addPostParameter("open", open ? "1" : "0");
        HttpClient.addRequest(request);
    }

    public static <T extends BaseBean> void linkChangeMode(String roomId, String liveId, String linkId, String uid, String mode,
                                                           ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(LINK_MODE, listener);
        request.addPostParameter("proomid", roomId);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("linkid", linkId);
        request.addPostParameter("uid", uid);
        // The mode string goes through as given, for the user named by uid on that link.
        request.addPostParameter("mode", mode);
        HttpClient.addRequest(request);
    }

    /** bigger: show the linked user's seat enlarged, or back to normal. */
    public static <T extends BaseBean> void linkZoom(String roomId, String liveId, String linkId, String uid, boolean bigger,
                                                     ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(LINK_ZOOM, listener);
        request.addPostParameter("proomid", roomId);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("linkid", linkId);
        request.addPostParameter("uid", uid);
        // For example, enlarging sends bigger=1 and restoring sends bigger=0.
        request.addPostParameter("bigger", bigger ? "1" : "0");
        HttpClient.addRequest(request);
    }

    /** Whether the signed-in user is a guest who takes party-room orders. */
    public static <T extends BaseBean> void requestIsGuest(ModelRequestListener<T> listener) {
        // Sends no parameters, so the answer is about the signed-in user.
        HttpClient.addRequest(get(IS_GUEST, listener));
    }

    /** The guest's price, service time and order record. */
    public static <T extends BaseBean> void getGuestInfo(String guestId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = get(GUEST_INFO, listener);
        // Asks about one guest by guest_id.
        request.addGetParameter("guest_id", guestId);
        HttpClient.addRequest(request);
    }

    /** Orders quantity units of the guest's service at price each; the server takes the total from the wallet. */
    public static <T extends BaseBean> void createOrder(String guestId, String liveId, String roomId, int price, int quantity,
                                                        String remark, int channelType, String orderId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(CREATE_ORDER, listener);
        request.addPostParameter("guest_id", guestId);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("proomid", roomId);
        // Price and quantity go as decimal text. For example, a price of 30 and a quantity of 2
        // send price=30 and num=2. The total is not sent.
        request.addPostParameter("price", String.valueOf(price));
        request.addPostParameter("num", String.valueOf(quantity));
        request.addPostParameter("remark", remark);
        request.addPostParameter("channel_type", String.valueOf(channelType));
        // The channel type and the caller's order id travel with the order.
        request.addPostParameter("order_id", orderId);
        HttpClient.addRequest(request);
    }

    /** The party room's new name (its settings' rename screen). */
    public static <T extends BaseBean> void modifyName(String roomId, String name, ModelRequestListener<T> listener) {
        ModelRequest<T> request = post(MODIFY_NAME, listener);
        request.addPostParameter("proomid", roomId);
        // The new name is sent as prname for the given room.
        request.addPostParameter("prname", name);
        HttpClient.addRequest(request);
    }
}
