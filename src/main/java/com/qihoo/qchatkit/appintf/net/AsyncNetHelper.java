package com.qihoo.qchatkit.appintf.net;

import com.qihoo.qchat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 异步请求助手类
 */
public class AsyncNetHelper {

    /**
     * The names of the requests that outside code can register with registAction.
     */
    public enum ActionType {
        GetDownloadUrl,
        GetGroupInfo,
        GetGroupList,
        GetGroupMembers,
        GetUploadUrl,
        JoinGroup,
        KickGroup,
        QuitGroup,
        ModifyGroupInfo,
        SendGroupMsg,
        SetGroupProfile,
        GetLongLinkToken,
        GetFeedsInGroup,
        GetJoinRequestList,
        AcceptJoinRequest,
        DeleteJoinRequest,
        RequestJoinGroup,
        SendRedBag,
        RobRedBag,
        GetRedBagDetail,
        GetRedBagStatus,
        GetRedBagRule,
        ReCall,
        EXCHANGE_OWNER,
        RECOVER_ADMIN,
        GRANT_ADMIN
    }

    /**
     * Same stop semantics as in AppCommonHelper: set by destroy, cleared by registAction.
     */
    static boolean mIsStopped = false;

    static HashMap<ActionType, List<ActionObject>> mActionQueue = new HashMap<ActionType, List<ActionObject>>();

    static HashMap<ActionType, NetAction> mActionMap = new HashMap<ActionType, NetAction>();

    /**
     * 同意入群申请
     *
     * @param requestId
     * @param gid
     * @param isAdmin
     * @param remark
     * @param listener
     */
    public static void acceptJoinRequest(long requestId, long gid, int isAdmin, String remark, NetActionListener listener) {
        doAction(ActionType.AcceptJoinRequest, listener, String.valueOf(gid), String.valueOf(requestId), String.valueOf(isAdmin), remark);
    }

    /**
     * 删除入群申请
     *
     * @param requestId
     * @param gid
     * @param remark
     * @param listener
     */
    public static void deleteJoinRequest(long requestId, long gid, String remark, NetActionListener listener) {
        doAction(ActionType.DeleteJoinRequest, listener, String.valueOf(requestId), String.valueOf(gid), remark);
    }

    /**
     * 销毁整个通讯模块，停掉所有请求
     */
    public static void destroy() {
        mIsStopped = true;

        mActionMap.clear();

        mActionQueue.clear();
    }

    /**
     * 执行请求操作，会按照顺序串行返回。
     * <p/>
     * 会走action的request方法，response需自己解析，然后调用监听返回。
     *
     * @param actionType
     * @param listener
     * @param args
     */
    private static void doAction(final ActionType actionType, final NetActionListener listener, String... args) {
        // Calls without a listener are dropped silently and are never sent.
        if (listener == null) {
            return;
        }

        // The failure is reported straight away with code -10000001 and no exception or data.
        if (!mActionMap.containsKey(actionType)) {
            listener.onFailure(null, -10000001, "method not regist", null);
            return;
        }

        final NetAction action = mActionMap.get(actionType);

        // Reached when the type was registered with a null action; the listener then gets no
        // callback at all.
        if (action == null) {
            return;
        }

        // While a request of this type is in flight, new calls wait in a per-type FIFO queue, so
        // responses arrive one after another in call order.
        if (action.isWorking) {
            List<ActionObject> queue = mActionQueue.get(actionType);
            if (queue == null) {
                queue = new ArrayList<ActionObject>();
            }
            queue.add(new ActionObject(listener, args));
            mActionQueue.put(actionType, queue);
        } else {
            // Set before request so that a call made from inside request is queued rather than run
            // at the same time.
            action.isWorking = true;
            // Each run gets a fresh wrapper; the action must call it exactly once, with either
            // onFailure or onResponse, to release the type.
            action.mActionListener = new NetActionListener() {
                @Override
                public void onFailure(Throwable e, int errorCode, String errorMsg, Object data) {
                    if (mIsStopped) {
                        return;
                    }

                    listener.onFailure(e, errorCode, errorMsg, data);

                    doNext();
                }

                @Override
                public void onResponse(String response) throws JSONException {
                    if (mIsStopped) {
                        return;
                    }

                    // If the listener throws JSONException, doNext is skipped, isWorking stays
                    // true and this type blocks.
                    listener.onResponse(response);

                    doNext();
                }

                private void doNext() {
                    if (mIsStopped) {
                        return;
                    }

                    // Clearing the flag here starts the next queued call. After destroy this is
                    // skipped, which is harmless because the queue is already cleared.
                    action.isWorking = false;
                    List<ActionObject> queue = mActionQueue.get(actionType);
                    if (queue != null && !queue.isEmpty()) {
                        ActionObject object = queue.remove(0);
                        // Recursion is bounded: doAction either queues the call or starts one
                        // request and returns.
                        doAction(actionType, object.listener, object.args);
                    }
                }
            };

            action.request(args);
        }
    }


    /**
     * 执行群主交换操作
     *
     * @param groupId
     * @param userId
     * @param listener
     */
    public static void exchangeOwner(long groupId, long userId, NetActionListener listener) {
        doAction(ActionType.EXCHANGE_OWNER, listener, String.valueOf(groupId), String.valueOf(userId));
    }

    /**
     * 获取文件在上传平台的下载地址
     *
     * @param fileType the upload kind (MsgSender.S3Config.UploadType)
     * @param groupId
     * @param expire seconds the address stays valid
     * @param fileId the file's data key
     * @param sdkVer
     * @param traceId
     * @param listener
     */
    public static void getDownloadUrl(int fileType, long groupId, int expire, String fileId, long sdkVer, String traceId, NetActionListener listener) {
        doAction(ActionType.GetDownloadUrl, listener, String.valueOf(fileType), String.valueOf(groupId), String.valueOf(expire), fileId, String.valueOf(sdkVer), traceId);
    }

    /**
     * 获取群公告信息
     *
     * @param groupId
     * @param listener
     */
    public static void getFeedsEnterInGroup(long groupId, int indexPage, int pageSize, NetActionListener listener) {
        // Same type as getFeedsListInGroup but with paging arguments; both share one queue, and
        // the action must tell the calls apart by argument count.
        doAction(ActionType.GetFeedsInGroup, listener, String.valueOf(groupId), String.valueOf(indexPage), String.valueOf(pageSize));
    }

    /**
     * 获取群公告信息
     *
     * @param groupId
     * @param listener
     */
    public static void getFeedsListInGroup(long groupId, NetActionListener listener) {
        // Sends one argument, the group id, with no page arguments.
        doAction(ActionType.GetFeedsInGroup, listener, String.valueOf(groupId));
    }

    /**
     * 获取群组基础信息。
     *
     * @param gid
     * @param timeStamp
     * @param listener
     */
    public static void getGroupInfo(long gid, long timeStamp, NetActionListener listener) {
        doAction(ActionType.GetGroupInfo, listener, String.valueOf(gid), String.valueOf(timeStamp));
    }

    /**
     * 获取群列表
     *
     * @param timeStamp
     * @param listener
     */
    public static void getGroupList(long timeStamp, NetActionListener listener) {
        doAction(ActionType.GetGroupList, listener, String.valueOf(timeStamp));
    }

    /**
     * 获取群用户列表。
     *
     * @param groupId
     * @param expire
     * @param page
     * @param device
     * @param sign
     * @param listener
     */
    public static void getGroupMembers(long groupId, long expire, int page, int device, String sign, NetActionListener listener) {
        doAction(ActionType.GetGroupMembers, listener, String.valueOf(groupId), String.valueOf(expire), String.valueOf(page), String.valueOf(device), sign);
    }


    /**
     * 获取申请入群列表
     */
    public static void getJoinRequestList(long groupId, long userId, int isAdmin, String remark, NetActionListener listener) {
        doAction(ActionType.GetJoinRequestList, listener, String.valueOf(groupId), String.valueOf(userId), String.valueOf(isAdmin), remark);
    }


    /**
     * 调用后台接口，获取登录longlink server地址
     *
     * @param timeStamp
     * @param token
     * @param listener
     */
    public static void getLongLinkToken(long timeStamp, String token, NetActionListener listener) {
        doAction(ActionType.GetLongLinkToken, listener, String.valueOf(timeStamp), token);
    }

    /**
     * 获取红包详情
     *
     * @param bizType
     * @param redPacketId
     * @param listener
     */
    public static void getRedBagDetail(int bizType, String redPacketId, NetActionListener listener) {
        doAction(ActionType.GetRedBagDetail, listener, String.valueOf(bizType), redPacketId);
    }

    /**
     * 获取红包规则
     *
     * @param bizId
     * @param redpacketId
     * @param listener
     */
    public static void getRedBagRule(String bizId, String redpacketId, NetActionListener listener) {
        doAction(ActionType.GetRedBagRule, listener, bizId, redpacketId);
    }

    /**
     * 获取红包状态
     *
     * @param bizType
     * @param redPacketId
     * @param listener
     */
    public static void getRedBagStatus(int bizType, String redPacketId, NetActionListener listener) {
        doAction(ActionType.GetRedBagStatus, listener, String.valueOf(bizType), redPacketId);
    }

    /**
     * 获取上传地址
     *
     * @param fileType the upload kind (MsgSender.S3Config.UploadType)
     * @param gid
     * @param fileSize
     * @param parallel blocks uploaded at once (LiveCloudUpload.getParallel)
     * @param expire seconds the token stays valid
     * @param fileId the file's data key
     * @param sdkVer
     * @param traceId
     * @param listener
     */
    public static void getUploadUrl(int fileType, long gid, long fileSize, int parallel, int expire, String fileId, long sdkVer, String traceId, NetActionListener listener) {
        doAction(ActionType.GetUploadUrl, listener, String.valueOf(fileType), String.valueOf(gid), String.valueOf(fileSize), String.valueOf(parallel), String.valueOf(expire), fileId, String.valueOf(sdkVer), traceId);
    }

    /**
     * 赋予实时管理员权限
     *
     * @param adminId
     * @param listener
     */
    public static void grantAdmin(long adminId, String remark, NetActionListener listener) {
        doAction(ActionType.GRANT_ADMIN, listener, String.valueOf(adminId), remark);
    }

    /**
     * 加入群
     *
     * @param gid
     * @param uid
     * @param beKickedBy
     * @param token
     * @param listener
     */
    public static void joinGroup(long gid, long uid, long beKickedBy, String token, NetActionListener listener) {
        doAction(ActionType.JoinGroup, listener, String.valueOf(gid), String.valueOf(uid), String.valueOf(beKickedBy), token);
    }


    /**
     * 踢人
     *
     * @param gid
     * @param inviter
     * @param uid
     * @param timeStamp
     * @param token
     * @param listener
     */
    public static void kickGroup(long gid, String inviter, String uid, long timeStamp, String token, NetActionListener listener) {
        doAction(ActionType.KickGroup, listener, String.valueOf(gid), inviter, uid, String.valueOf(timeStamp), token);
    }

    /**
     * 修改群信息
     *
     * @param groupId
     * @param coScid
     * @param groupTeam
     * @param forbidJoin
     * @param listener
     */
    public static void modifyGroupInfo(long groupId, String coScid, String groupTeam, boolean forbidJoin, NetActionListener listener) {
        doAction(ActionType.ModifyGroupInfo, listener, String.valueOf(groupId), coScid, groupTeam, String.valueOf(CommonUtils.bool2int(forbidJoin)));
    }

    /**
     * 退群
     *
     * @param gid
     * @param timeStamp
     * @param token
     * @param listener
     */
    public static void quitGroup(long gid, long timeStamp, String token, NetActionListener listener) {
        doAction(ActionType.QuitGroup, listener, String.valueOf(gid), String.valueOf(timeStamp), token);
    }

    /**
     * 撤回消息
     *
     * @param gid
     * @param msgId
     * @param expire
     * @param sign
     * @param contentType
     * @param listener
     */
    public static void recall(long gid, String msgId, long expire, String sign, int contentType, NetActionListener listener) {
        doAction(ActionType.ReCall, listener, String.valueOf(gid), msgId, String.valueOf(expire), sign, String.valueOf(contentType));
    }


    /**
     * 撤销实时管理员权限
     *
     * @param adminId
     * @param listener
     */
    public static void recoverAdmin(long groupId, long adminId, NetActionListener listener) {
        doAction(ActionType.RECOVER_ADMIN, listener, String.valueOf(groupId), String.valueOf(adminId));
    }


    /**
     * 添加action方法
     *
     * @param actionType
     * @param action
     */
    public static void registAction(ActionType actionType, NetAction action) {
        mIsStopped = false;
        mActionMap.put(actionType, action);
    }

    /**
     * Drops only the calls waiting for this type; the registered action and any request in flight
     * are kept.
     */
    public static void removeAction(ActionType actionType) {
        if (mActionQueue != null) {
            mActionQueue.remove(actionType);
        }
    }

    /**
     * 申请加入群
     *
     * @param groupId
     * @param gid
     * @param remark
     * @param listener
     */
    public static void requestJoinGroup(long groupId, long gid, String remark, NetActionListener listener) {
        doAction(ActionType.RequestJoinGroup, listener, String.valueOf(groupId), String.valueOf(gid), remark);
    }

    /**
     * 抢红包
     *
     * @param bizType
     * @param contentType
     * @param platform
     * @param redPacketId
     * @param listener
     */
    public static void robRedBag(String bizType, int contentType, int platform, String redPacketId, NetActionListener listener) {
        doAction(ActionType.RobRedBag, listener, bizType, String.valueOf(contentType), String.valueOf(platform), redPacketId);
    }

    /**
     * 发送消息
     *
     * @param gid
     * @param content
     * @param device
     * @param sign
     * @param pub
     * @param token
     * @param remindUids
     * @param remindAll
     * @param listener
     */
    public static void sendMsg(long gid, String content, int device, String sign, String pub, String token, long remindUids, int remindAll, NetActionListener listener) {
        doAction(ActionType.SendGroupMsg, listener, String.valueOf(gid), content, String.valueOf(device), sign, pub, token, String.valueOf(remindUids), String.valueOf(remindAll));
    }


    /**
     * Arguments reach the action in this order; payPwd is passed along unchanged.
     */
    public static void sendRedBag(int contentType, String coScid, String content, String payPwd, String sign, int platform, int type, NetActionListener listener) {
        doAction(ActionType.SendRedBag, listener, String.valueOf(contentType), coScid, content, payPwd, sign, String.valueOf(platform), String.valueOf(type));
    }

    /**
     * 修改群头像
     *
     * @param groupId
     * @param fileId
     * @param sign
     * @param listener
     */
    public static void setGroupProfile(long groupId, String fileId, String sign, NetActionListener listener) {
        doAction(ActionType.SetGroupProfile, listener, String.valueOf(groupId), fileId, sign);
    }


    /**
     * do action参数封装
     */
    static class ActionObject {
        public String[] args;
        public NetActionListener listener;

        public ActionObject(NetActionListener listener, String[] args) {
            this.args = args;
            this.listener = listener;
        }
    }
}
