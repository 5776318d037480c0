/*
 * Maps each AsyncNetHelper action type to one HTTP endpoint on the group host, with a fixed list
 * of parameter names. registAll must run before the kit issues requests, so every action type
 * listed there has a handler. When the kit calls request with positional string arguments, Action
 * pairs them with its names, builds a GET or POST JsonRequest and sends it through HttpClient. The
 * reply's "data" object goes back to the action's listener as JSON text, or the failure goes back
 * unchanged.
 */
package com.qihoo.qchatkit.appintf.net;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat kit's requests (AsyncNetHelper's actions, which the app implements and registers): each
 * goes to the app's group host with the action's arguments under their names, and hands back the
 * answer's data as JSON text, or the server's errno and message.
 */
public final class GroupNetActions {

    private GroupNetActions() {
    }

    /**
     * Each action's arguments are matched to the names listed here by position, so the order of
     * names must match the order in which the caller passes the values.
     */
    public static void registAll() {
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.GetLongLinkToken,
                new Action(0, "/qchat/longLinkToken", "sdkVer", "traceId"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.GetGroupList,
                new Action(0, "/group/list", "timestamp"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.GetGroupMembers,
                new Action(0, "/group/members", "gid", "updatetime", "offset", "count"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.GetGroupInfo,
                new Action(0, "/group/info", "gid", "updatetime"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.ModifyGroupInfo,
                new Action(1, "/group/modify", "gid", "field", "value", "record"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.KickGroup,
                new Action(1, "/group/kick", "gid", "uids", "reason", "sdkVer", "traceId"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.GRANT_ADMIN,
                new Action(1, "/group/grantAdmin", "gid", "uid"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.RECOVER_ADMIN,
                new Action(1, "/group/recoverAdmin", "gid", "uid"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.GetFeedsInGroup,
                new Action(0, "/group/liveFeeds", "gid", "page", "size"));
        // the join-request list is the signed-in user's (its first argument is the user's id)
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.GetJoinRequestList,
                new Action(0, "/group/joinRequests", "uid", "offset", "count", "traceId"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.AcceptJoinRequest,
                new Action(1, "/group/acceptJoin", "uid", "gid", "sdkVer", "traceId"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.DeleteJoinRequest,
                new Action(1, "/group/deleteJoin", "gid", "uid", "traceId"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.GetUploadUrl,
                new Action(0, "/qchat/uploadUrl", "fileType", "gid", "fileSize", "parallel", "expire", "fileId", "sdkVer", "traceId"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.GetDownloadUrl,
                new Action(0, "/qchat/downloadUrl", "fileType", "gid", "expire", "fileId", "sdkVer", "traceId"));
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.SendGroupMsg,
                new Action(1, "/group/sendMsg", "gid", "traceId", "msgType", "content", "contentBin", "atUserIds", "sdkVer", "iceBreak"));
    }

    /**
     * Holds one endpoint's method, path and parameter names. It inherits the listener that results
     * are reported to from NetAction.
     */
    static final class Action extends NetAction {
        private final int method;
        private final String path;
        private final String[] names;

        /** @param method 0 GET, 1 POST */
        Action(int method, String path, String... names) {
            this.method = method;
            this.path = path;
            this.names = names;
        }

        @Override
        public void request(String... args) {
            // The listener is read once, when the request is made, and captured, so the reply goes
            // to whoever was listening at request time.
            final NetActionListener listener = mActionListener;
            JsonRequest request = new JsonRequest(method, "https://" + HttpConstant.GROUP_HOST + path, new JsonRequestListener() {
                @Override
                public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                    listener.onFailure(error, errno, errmsg, data);
                }

                @Override
                public void onResponse(JSONObject jsonObj) {
                    // A null reply, or one with no "data" object, reaches the listener as the
                    // empty JSON object "{}".
                    JSONObject data = jsonObj == null ? null : jsonObj.optJSONObject("data");
                    try {
                        listener.onResponse(data == null ? "{}" : data.toString());
                    } catch (JSONException e) {
                        // A JSONException thrown while the listener parses the data becomes a
                        // failure with errno -9002 and no data.
                        listener.onFailure(e, -9002, e.getMessage(), null);
                    }
                }
            });
            // Stops at the shorter of names and args. Extra arguments are dropped, and names with
            // no argument are left out. For example, GetGroupInfo with ("12", "0") sends
            // gid=12&updatetime=0 as query parameters.
            for (int i = 0; i < names.length && i < args.length; i++) {
                // A null argument leaves out its parameter but keeps the position, so later
                // arguments still line up with their names.
                if (args[i] == null) {
                    continue;
                }
                // Method 1 sends the values as POST parameters; 0 and any other value send them in
                // the query string.
                if (method == 1) {
                    request.addPostParameter(names[i], args[i]);
                } else {
                    request.addGetParameter(names[i], args[i]);
                }
            }
            HttpClient.send(request);
        }
    }
}
